package cn.callalin.android.voyager.lib.business.nav.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.callalin.android.voyager.lib.business.nav.run.base.model.DeviationDirection;
import cn.callalin.android.voyager.lib.business.nav.run.base.model.NavState;
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.model.VygLocation;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.model.VygVoicePoint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The rules navigation along a route rests on: the route as navigation data, each position
 * matched against it (off the route, on which side, arrived), and which route is being navigated.
 */
@RunWith(RobolectricTestRunner.class)
public class NavRunCheckerTest {

    @After
    public void tearDown() {
        NavRunChecker.reset();
    }

    /** A straight route heading north: 0.001 degrees of latitude apart (about 111 m). */
    private static NavState northRoute(VygRoute route) {
        TrackModel.TrackItemModel item = new TrackModel.TrackItemModel();
        item.setTrace(new ArrayList<>());
        for (int i = 0; i <= 10; i++) {
            item.getTrace().add(new VygLatLng(30.0 + i * 0.001, 120.0));
        }
        TrackModel track = new TrackModel();
        track.setTraceList(new ArrayList<>(Collections.singletonList(item)));
        VygVoicePoint tip = new VygVoicePoint();
        tip.setLat(30.005);
        tip.setLng(120.0);
        tip.setText("前方路口");
        return NavRunChecker.convertNavData(route, track, Collections.singletonList(tip), false);
    }

    private static VygLocation at(double lat, double lng) {
        VygLocation location = new VygLocation();
        location.lat = lat;
        location.lng = lng;
        return location;
    }

    @Test
    public void positionsAreMatchedAgainstTheRoute() {
        VygRoute route = new VygRoute();
        VygPoint point = new VygPoint();
        point.lat = 30.008;
        point.lng = 120.0;
        route.points = new ArrayList<>(Collections.singletonList(point));
        NavState nav = northRoute(route);
        // Distances along the route add up: ten legs of about 111 m.
        assertEquals(1112f, nav.getGpsList().get(10).getDistance(), 5f);

        NavRunChecker.prepare(nav);
        assertEquals(8, nav.getPoints().get(0).getIndex());
        assertEquals(5, nav.getVoicePoints().get(0).getIndex());

        // On the route: no deviation.
        NavRunChecker.check(nav, at(30.0031, 120.0));
        assertEquals(3, nav.getCurrentIndex());
        assertFalse(nav.getDeviating());
        assertEquals(DeviationDirection.Default, nav.getDeviationDirection());

        // 0.002 degrees west of a north-heading route is about 190 m to its left.
        NavRunChecker.check(nav, at(30.003, 119.998));
        assertTrue(nav.getDeviating());
        assertEquals(DeviationDirection.Left, nav.getDeviationDirection());
        NavRunChecker.check(nav, at(30.003, 120.002));
        assertEquals(DeviationDirection.Right, nav.getDeviationDirection());
        assertFalse(nav.getArrived());

        // Within 25 m of the last point counts as arrived.
        NavRunChecker.check(nav, at(30.0099, 120.0));
        assertTrue(nav.getArrived());
    }

    @Test
    public void navigationIsTiedToTheRouteItRunsFor() {
        assertFalse(NavRunChecker.isNavigating());
        NavRunChecker.setRouteIds(12L, -1L);
        assertTrue(NavRunChecker.isNavigating());
        assertTrue(NavRunChecker.isRunning(12L, 0L));
        assertFalse(NavRunChecker.isRunning(13L, 0L));
        // Prepared data is available only while navigating.
        NavRunChecker.prepare(northRoute(new VygRoute()));
        assertTrue(NavRunChecker.isAvailable());
        NavRunChecker.reset();
        assertFalse(NavRunChecker.isNavigating());
        assertFalse(NavRunChecker.isAvailable());
    }
}
