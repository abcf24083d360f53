package cn.callalin.android.voyager.lib.business.home;

import static cn.callalin.android.voyager.lib.business.home.HomeMapTestSupport.idle;
import static cn.callalin.android.voyager.lib.business.home.HomeMapTestSupport.map;
import static cn.callalin.android.voyager.lib.business.home.HomeMapTestSupport.open;
import static cn.callalin.android.voyager.lib.business.home.HomeMapTestSupport.saveRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.map.ShadowAMap;
import cn.callalin.android.voyager.lib.business.map.ShadowRouteSearch;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.model.VoicePointsJson;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.model.VygVoicePoint;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A planned route from the home map's tools: each point is the map centre under the cross-hair as
 * the map is moved, each leg is the drive route planned from the last point to it, and finishing
 * saves the planned legs as a route, with their driving time and the last leg's spoken prompt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAMap.class, ShadowRouteSearch.class},
        instrumentedPackages = {"com.amap.api.maps.AMap", "com.amap.api.services.route.RouteSearch"})
public class RoutePlanTest {

    static {
        try {
            System.setProperty("callalin.api.base", Server.start(0).baseUrl());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void plannedLegsAreSavedAsAPlannedRoute() throws Exception {
        Activity main = open();
        AMap map = map(main);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.25, 120.15), 14));

        main.findViewById(R.id.toolsLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.route_plan_ll).performClick();
        main.findViewById(R.id.anchorIv).performClick();
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(30.26, 120.16)));
        main.findViewById(R.id.tvAddPoint).performClick();
        idle(100);
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(30.27, 120.16)));
        main.findViewById(R.id.tvAddPoint).performClick();
        idle(100);
        // About 1.5 km to the second point and 1.1 km on to the third, each planned leg offered
        // to be joined by a straight line instead.
        assertEquals("0.0 | 2.6km", ((TextView) main.findViewById(R.id.distanceTv)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.connectLineTv).getVisibility());

        main.findViewById(R.id.tvFinish).performClick();
        saveRoute(main, "西湖规划");
        assertEquals("保存成功~", ShadowToast.getTextOfLatestToast());
        VygRoute route = RouteDao.getInstance().getLocalUnsyncedRoutes().get(0);
        assertEquals("西湖规划", route.title);
        assertEquals(2, route.type);
        assertTrue(route.distance > 2500 && route.distance < 2650);
        // The legs were planned at 60 km/h, so the route's time is its length at that speed.
        assertEquals(60, route.avgSpeed, 0.5);
        assertEquals(route.distance * 0.06, route.duration, 2);
        // The first leg's arrival prompt gives way to the next leg; the last leg's stays, without
        // its heading, where that leg starts (the second point, in GPS coordinates).
        VoicePointsJson voice = JSON.parseObject(new String(Files.readAllBytes(Paths.get(route.routeInfo)),
                StandardCharsets.UTF_8), VoicePointsJson.class);
        assertEquals(1, voice.getVoicePoints().size());
        VygVoicePoint prompt = voice.getVoicePoints().get(0);
        assertEquals("行驶1112米到达目的地", prompt.getText());
        assertEquals(30.2623, prompt.getLat(), 0.0002);
    }
}
