package cn.callalin.android.voyager.lib.business.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.home.MainActivity;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.map.ShadowAMap;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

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

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static MapView mapView(View view) {
        if (view instanceof MapView) {
            return (MapView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MapView found = mapView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void drawnPointsAreSavedAsAHandDrawnRoute() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("key_index", 2);
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(2000);
        AMap map = mapView(main.getWindow().getDecorView()).getMap();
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
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        Intent save = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity page = Robolectric.buildActivity(FragmentContainerActivity.class, save).setup().get();
        ((EditText) page.findViewById(R.id.routeNameEt)).setText("断桥手绘");
        View saveView = ((FragmentActivity) page).getSupportFragmentManager().getFragments().get(0).getView();
        ((CommonToolBar) saveView.findViewById(R.id.common_toolbar)).getRightTextView().performClick();
        shadowOf(main).receiveResult(save, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        for (int i = 0; i < 200 && !"保存成功~".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            idle(100);
        }
        assertEquals("保存成功~", ShadowToast.getTextOfLatestToast());
        VygRoute route = RouteDao.getInstance().getAllRoutes().get(0);
        assertEquals("断桥手绘", route.title);
        assertEquals(3, route.type);
        assertEquals(2L, route.gpsCount);
        assertTrue(route.distance > 1400 && route.distance < 1550);
    }
}
