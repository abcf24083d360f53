package cn.callalin.android.voyager.lib.business.home.measure;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.home.MainActivity;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.map.ShadowAMap;
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Distance measuring from the home map's tools: each tap on the map adds a point, the bubble at
 * the last one shows the sum of the legs, and 撤销 takes the last point back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAMap.class, instrumentedPackages = "com.amap.api.maps.AMap")
public class MeasureDistanceTest {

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
    public void tapsAddLegsAndUndoTakesTheLastBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("key_index", 2);
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(2000);
        main.findViewById(R.id.toolsLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.measure_distance).performClick();
        Activity page = Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle(1000);
        MeasureDistanceFragment fragment = (MeasureDistanceFragment) ((FragmentActivity) page).getSupportFragmentManager().getFragments().get(0);
        TextView title = ((CommonToolBar) fragment.getView().findViewById(R.id.common_toolbar)).getTitleView();
        ShadowAMap map = Shadow.extract(mapView(page.getWindow().getDecorView()).getMap());
        assertEquals("点击地图开始测距", title.getText().toString());

        map.tap(new LatLng(30.25, 120.15));
        map.tap(new LatLng(30.26, 120.15));
        map.tap(new LatLng(30.27, 120.15));
        assertEquals("选择下一个测距点", title.getText().toString());
        assertEquals("2.22km", distance(fragment));

        fragment.getView().findViewById(R.id.layout_back).performClick();
        assertEquals("1.11km", distance(fragment));
        fragment.getView().findViewById(R.id.layout_clear).performClick();
        assertEquals("点击地图开始测距", title.getText().toString());
    }

    private static String distance(MeasureDistanceFragment fragment) {
        Object overlay = ReflectionHelpers.getField(fragment, "measureDistanceOverlay");
        View label = ReflectionHelpers.getField(overlay, "distanceLabel");
        return ((TextView) label.findViewById(R.id.infoTv)).getText().toString();
    }
}
