package cn.callalin.android.voyager.lib.business.home.measure;

import static cn.callalin.android.voyager.lib.business.home.HomeMapTestSupport.idle;
import static cn.callalin.android.voyager.lib.business.home.HomeMapTestSupport.map;
import static cn.callalin.android.voyager.lib.business.home.HomeMapTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.map.ShadowAMap;
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar;

import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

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

    @Test
    public void tapsAddLegsAndUndoTakesTheLastBack() {
        Activity main = open();
        main.findViewById(R.id.toolsLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.measure_distance).performClick();
        Activity page = Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle(1000);
        MeasureDistanceFragment fragment = (MeasureDistanceFragment) ((FragmentActivity) page).getSupportFragmentManager().getFragments().get(0);
        TextView title = ((CommonToolBar) fragment.getView().findViewById(R.id.common_toolbar)).getTitleView();
        ShadowAMap map = Shadow.extract(map(page));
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
