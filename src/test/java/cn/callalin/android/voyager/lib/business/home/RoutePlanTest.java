package cn.callalin.android.voyager.lib.business.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.home.MainActivity;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.map.ShadowAMap;
import cn.callalin.android.voyager.lib.business.map.ShadowRouteSearch;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.model.VoicePointsJson;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.model.VygVoicePoint;
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar;

import com.alibaba.fastjson.JSON;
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

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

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
    public void plannedLegsAreSavedAsAPlannedRoute() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("key_index", 2);
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(2000);
        AMap map = mapView(main.getWindow().getDecorView()).getMap();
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
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        Intent save = shadowOf(main).peekNextStartedActivityForResult().intent;
        Activity page = Robolectric.buildActivity(FragmentContainerActivity.class, save).setup().get();
        ((EditText) page.findViewById(R.id.routeNameEt)).setText("西湖规划");
        View saveView = ((FragmentActivity) page).getSupportFragmentManager().getFragments().get(0).getView();
        ((CommonToolBar) saveView.findViewById(R.id.common_toolbar)).getRightTextView().performClick();
        shadowOf(main).receiveResult(save, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        for (int i = 0; i < 200 && !"保存成功~".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            idle(100);
        }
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
