package cn.callalin.android.voyager.lib.business.home;

import static cn.callalin.android.voyager.lib.business.home.HomeMapTestSupport.map;
import static cn.callalin.android.voyager.lib.business.home.HomeMapTestSupport.open;
import static cn.callalin.android.voyager.lib.business.home.HomeMapTestSupport.saveRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.map.ShadowAMap;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A hand-drawn route from the home map's tools: each point is the map centre under the cross-hair
 * as the map is moved, and finishing saves the drawn legs as a route of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAMap.class, instrumentedPackages = "com.amap.api.maps.AMap")
public class HandDrawTest {

    static {
        try {
            System.setProperty("callalin.api.base", Server.start(0).baseUrl());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void drawnPointsAreSavedAsAHandDrawnRoute() throws Exception {
        Activity main = open();
        AMap map = map(main);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.25, 120.15), 14));

        main.findViewById(R.id.toolsLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.hand_paint_ll).performClick();
        main.findViewById(R.id.anchorIv).performClick();
        main.findViewById(R.id.anchorIv).performClick();
        assertEquals("请不要重复打点", ShadowToast.getTextOfLatestToast());
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(30.26, 120.16)));
        main.findViewById(R.id.tvAddPoint).performClick();
        // About 1.5 km from the first point to the second, none pending after it.
        assertEquals("0.0 | 1.5km", ((TextView) main.findViewById(R.id.distanceTv)).getText().toString());

        main.findViewById(R.id.tvFinish).performClick();
        saveRoute(main, "断桥手绘");
        assertEquals("保存成功~", ShadowToast.getTextOfLatestToast());
        VygRoute route = RouteDao.getInstance().getAllRoutes().get(0);
        assertEquals("断桥手绘", route.title);
        assertEquals(3, route.type);
        assertEquals(2L, route.gpsCount);
        assertTrue(route.distance > 1400 && route.distance < 1550);
    }
}
