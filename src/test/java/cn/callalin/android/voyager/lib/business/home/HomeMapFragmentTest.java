package cn.callalin.android.voyager.lib.business.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.home.measure.MeasureDistanceFragment;
import cn.callalin.android.voyager.lib.business.nav.run.NavRunChecker;
import cn.callalin.android.voyager.lib.business.nav.run.base.model.NavState;
import cn.callalin.android.voyager.lib.business.nav.run.route.RouteNavState;
import cn.callalin.android.voyager.lib.business.nav.run.route2.NavParam;
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel;
import cn.callalin.android.voyager.lib.framework.event.ImageLoaderEvent;
import cn.callalin.android.voyager.lib.framework.location.LocationService;
import cn.callalin.android.voyager.lib.framework.model.VygLocation;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import com.amap.api.navi.model.NaviLatLng;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The home map as the program shows it: the default mode with its record / point / continue
 * actions, the action panel's tools dialog, and turn-by-turn navigation started by the route
 * guide's event.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMapFragmentTest {

    private ActivityController<FragmentContainerActivity> controller;
    private FragmentContainerActivity activity;

    @Before
    public void setUp() {
        Intent intent = FragmentContainerActivity.createIntent(RuntimeEnvironment.getApplication(),
                new FragmentContainerActivity.PageParam().fragmentClass(HomeMapFragment.class.getName()));
        controller = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup();
        activity = controller.get();
        idle(1200);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        NavRunChecker.reset();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void defaultModeOffersRecordPointAndContinue() {
        assertNotNull(activity.findViewById(R.id.tv_start_record));
        assertNotNull(activity.findViewById(R.id.tvMakePoint));
        assertNotNull(activity.findViewById(R.id.tvContinue));
    }

    @Test
    public void toolsButtonOpensTheToolsDialog() {
        activity.findViewById(R.id.toolsLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.hand_paint_ll));
        // The compass entry closes the dialog and shows the compass over the map.
        dialog.findViewById(R.id.compass).performClick();
        assertTrue(!dialog.isShowing());
        assertNotNull(activity.findViewById(R.id.tvDirection));

        // The distance measure opens its own map page.
        activity.findViewById(R.id.toolsLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.measure_distance).performClick();
        Intent measure = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MeasureDistanceFragment.class.getName(), measure.getStringExtra("key_fragment_class"));
    }

    @Test
    public void guideEventStartsNavigationOnTheMap() {
        TrackModel.TrackItemModel item = new TrackModel.TrackItemModel();
        item.setTrace(new ArrayList<>());
        for (int i = 0; i <= 5; i++) {
            item.getTrace().add(new VygLatLng(30.0 + i * 0.001, 120.0));
        }
        TrackModel track = new TrackModel();
        track.setTraceList(new ArrayList<>(Collections.singletonList(item)));
        VygRoute route = new VygRoute();
        route.localId = 7;
        NavState navData = NavRunChecker.convertNavData(route, track, new ArrayList<>(), false);

        EventBus.getDefault().post(new ImageLoaderEvent(new RouteNavState(navData)));
        idle(600);

        assertTrue(NavRunChecker.isNavigating());
        assertTrue(NavRunChecker.isRunning(7L, 0L));
        View exit = activity.findViewById(R.id.exitLayout);
        assertNotNull(exit);
        assertEquals(View.VISIBLE, exit.getVisibility());
    }

    @Test
    public void plannedDriveIsNavigatedUntilArrival() {
        NaviLatLng start = new NaviLatLng(30.0, 120.0);
        NaviLatLng end = new NaviLatLng(30.01, 120.0);
        EventBus.getDefault().post(new ImageLoaderEvent(new NavParam(start, end)));
        idle(600);
        assertTrue(NavRunChecker.isNavigating());
        assertNotNull(activity.findViewById(R.id.exitLayout));

        // The navigator follows the positions the app hands it; at the end it says so and the
        // navigation ends.
        VygLocation here = new VygLocation();
        here.lat = 30.01;
        here.lng = 120.0;
        here.time = System.currentTimeMillis();
        LocationService.getInstance().setLocation(here);
        idle(600);
        assertTrue(!NavRunChecker.isNavigating());
    }
}
