package cn.callalin.android.voyager.lib.business.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.core.utils.FileUtils;
import cn.callalin.android.feedback.lib.TestSupport;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.record2.engine.EngineConfig;
import cn.callalin.android.voyager.lib.business.route.RouteTestSupport;
import cn.callalin.android.voyager.lib.framework.location.LocationService;
import cn.callalin.android.voyager.lib.framework.model.VygLocation;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.route.VoyagerDirs;
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Developer settings: a number that doesn't parse saves nothing; saved switches take effect when
 * they are next loaded (the app's start, the recording service). Route replay: the routes of the
 * database, one's detail, and its recorded fixes stepped through on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class DevModeSettingTest {

    @Test
    public void savedSwitchesApplyAtTheNextLoad() {
        DevModeSettingActivity page = Robolectric.buildActivity(DevModeSettingActivity.class).setup().get();
        CommonToolBar toolbar = page.findViewById(R.id.common_toolbar);
        ((CheckBox) page.findViewById(R.id.cb_nav_emulator)).setChecked(true);
        ((CheckBox) page.findViewById(R.id.r2_c)).setChecked(true);
        ((EditText) page.findViewById(R.id.r3_e)).setText("");
        toolbar.getRightTextView().performClick();
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        ((EditText) page.findViewById(R.id.r3_e)).setText("5");
        toolbar.getRightTextView().performClick();
        assertTrue(page.isFinishing());

        DevConfig.showNavEmulator = false;
        EngineConfig.minSatellitesCount = 0;
        DevConfig.loadSwitches();
        assertTrue(DevConfig.showNavEmulator);
        assertEquals(5, EngineConfig.minSatellitesCount);
    }

    @Test
    public void replayARecordedRoute() throws Exception {
        TestSupport.useThisTestsApplication();
        RouteTestSupport.storeLocalRoute("晨跑");
        DevModeSettingActivity settings = Robolectric.buildActivity(DevModeSettingActivity.class).setup().get();
        settings.findViewById(R.id.r10).performClick();
        DevAllRouteListActivity list = Robolectric.buildActivity(DevAllRouteListActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        TestSupport.await(() -> list.findViewById(R.id.tv_route_name) != null);
        assertEquals("晨跑", ((TextView) list.findViewById(R.id.tv_route_name)).getText().toString());

        ((View) list.findViewById(R.id.tv_route_name).getParent()).performClick();
        DevRouteDetailActivity detail = Robolectric.buildActivity(DevRouteDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        String point = showMapAndCompareTheNextPoint(detail);
        assertTrue(point, point.contains("lat=39.905"));
        CommonToolBar toolbar = detail.findViewById(R.id.common_toolbar);
        assertEquals("隐藏地图", toolbar.getRightTextView().getText().toString());
    }

    @Test
    public void comparingAPointPastTheEndOfItsTraceLogShowsThePoint() throws Exception {
        TestSupport.useThisTestsApplication();
        VygRoute route = RouteTestSupport.storeLocalRoute("晨跑");
        // The log holds fewer lines than the track has points.
        Files.write(new File(VoyagerDirs.getTraceLogDir(), new File(route.routeTrace).getName()).toPath(),
                "116.30,39.90\n".getBytes("utf-8"));
        DevRouteDetailActivity detail = Robolectric.buildActivity(DevRouteDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DevRouteDetailActivity.class).putExtra("entity", route)).setup().get();
        String point = showMapAndCompareTheNextPoint(detail);
        assertTrue(point, point.contains("lat=39.905"));
    }

    /** Shows the replay map, lets the route load, steps to the next point and compares it; gives the point's text. */
    private static String showMapAndCompareTheNextPoint(DevRouteDetailActivity detail) throws Exception {
        ((CommonToolBar) detail.findViewById(R.id.common_toolbar)).getRightTextView().performClick();
        TestSupport.await(() -> detail.getSupportFragmentManager().findFragmentById(R.id.map_frame_layout) != null
                && !ReflectionHelpers.<List<?>>getField(detail.getSupportFragmentManager().findFragmentById(R.id.map_frame_layout), "points").isEmpty());
        detail.findViewById(R.id.imgAdd).performClick();
        detail.findViewById(R.id.btnCompare).performClick();
        return ((TextView) detail.findViewById(R.id.tvPointInfo)).getText().toString();
    }

    @Test
    public void writeToStorageWritesItsDumpToAFile() throws Exception {
        TestSupport.useThisTestsApplication();
        VygLocation here = new VygLocation();
        here.lat = 30.25;
        here.lng = 120.15;
        LocationService.getInstance().setLocation(here);
        File dir = FileUtils.getExternalFile("probe").getParentFile();
        Robolectric.buildActivity(DevModeSettingActivity.class).setup().get().findViewById(R.id.writeEnoughSdcard).performClick();
        // The tap count, then a million "30.25,120.15 ".
        TestSupport.await(() -> Arrays.stream(dir.listFiles()).anyMatch(f -> f.length() == 1 + 13000000L));
    }
}
