package cn.callalin.android.voyager.lib.business.record2.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.callalin.android.voyager.lib.business.record2.model.RecordStartInfo;
import cn.callalin.android.voyager.lib.business.record2.model.StartReason;
import cn.callalin.android.voyager.lib.business.record2.ui.TrackLinkType;
import cn.callalin.android.voyager.lib.framework.db.dao.PointDao;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import com.amap.api.location.AMapLocation;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The GPS recording engine: fixes become the trace file and the figures the recording screen
 * shows (distance, speed, altitude); the recording rules drop fixes that are too close for the
 * speed or have no coordinates.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordEngineTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        RecordEngine.getInstance().stop();
    }

    private static AMapLocation fix(double lat, double lng, float speed, double altitude) {
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed(speed);
        location.setAltitude(altitude);
        location.setAccuracy(5f);
        location.setSatellites(12);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void fixesBecomeTraceAndFigures() throws Exception {
        VygRoute route = new VygRoute();
        route.startTime = System.currentTimeMillis();
        route.routeTrace = folder.newFolder("trace").getAbsolutePath();
        final AtomicLong distance = new AtomicLong();
        final float[] position = new float[2];
        RecordEngine engine = RecordEngine.getInstance();
        RecordStartInfo info = new RecordStartInfo();
        info.startReason = StartReason.DEFAULT;
        // A new process: no resume from an earlier recording is pending.
        engine.newSegment = false;
        engine.start(route, null, info);
        // The engine holds its listener weakly, as the recording screen does.
        RecordEngine.RecordListener listener = new RecordEngine.RecordListener() {
            @Override
            public void onTick() {
            }

            @Override
            public void onTrackLinkChanged(TrackLinkType status, AMapLocation location) {
            }

            @Override
            public void onPositionUpdate(float speed, double altitude) {
                position[0] = speed;
                position[1] = (float) altitude;
            }

            @Override
            public void onDistanceChanged(long meters) {
                distance.set(meters);
            }

            @Override
            public void onTimeChanged(long time) {
            }
        };
        engine.setListener(listener);

        // Three fixes about 55 m apart heading north at 5 m/s (18 km/h).
        for (int i = 0; i < 3; i++) {
            engine.onLocation(fix(30.0 + i * 0.0005, 120.0, 5f, 100 + i));
        }
        long deadline = System.currentTimeMillis() + 5000;
        while (distance.get() < 100 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(111, distance.get(), 2);
        assertEquals(18f, position[0], 0.01f);
        assertEquals(102f, position[1], 0.01f);
        File[] files = new File(route.routeTrace).listFiles();
        assertTrue(files != null && files.length == 1 && files[0].length() > 0);
    }

    @Test
    public void aPauseAndResumeWithinASecondKeepCountingOneSecondATick() throws Exception {
        VygRoute route = new VygRoute();
        route.startTime = System.currentTimeMillis();
        route.routeTrace = folder.newFolder("trace").getAbsolutePath();
        RecordEngine engine = RecordEngine.getInstance();
        engine.start(route, null, null);
        engine.pause();
        engine.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // The tick at the start and one each second after it.
        assertEquals(4, route.recordTime);
    }

    @Test
    public void aPointEditedWhileRecordingIsStoredWithTheEdit() throws Exception {
        VygRoute route = new VygRoute();
        route.routeTrace = folder.newFolder("trace").getAbsolutePath();
        RecordEngine engine = RecordEngine.getInstance();
        engine.start(route, null, null);
        VygPoint point = new VygPoint();
        point.description = "垭口";
        engine.addPoint(point);
        for (int i = 0; i < 250 && PointDao.getInstance().findById(point.localId) == null; i++) {
            Thread.sleep(20);
        }
        point.description = "山顶垭口";
        engine.updatePoint(point);
        VygPoint stored = null;
        for (int i = 0; i < 250 && (stored == null || !"山顶垭口".equals(stored.description)); i++) {
            Thread.sleep(20);
            stored = PointDao.getInstance().findById(point.localId);
        }
        assertEquals("山顶垭口", stored == null ? null : stored.description);
    }

    @Test
    public void aResumedRouteKeepsItsSavedAltitudesInTheAverage() {
        VygRoute route = new VygRoute();
        route.gpsCount = 3;
        route.avgAlt = 100;
        TrackRecorder recorder = new TrackRecorder(route, null);
        recorder.classify(fix(30.0, 120.0, 0f, 140));
        // Three saved fixes at 100 m and a new one at 140 m.
        assertEquals(110, recorder.stats.avgAlt, 0.01);
    }

    @Test
    public void aResumedRouteKeepsItsSavedStandingTime() throws Exception {
        VygRoute route = new VygRoute();
        route.routeTrace = folder.newFolder("trace").getAbsolutePath();
        route.speed0Duration = 60000;
        RecordEngine engine = RecordEngine.getInstance();
        engine.start(route, null, null);
        engine.onLocation(fix(30.0, 120.0, 0f, 100));
        for (int i = 0; i < 250 && route.gpsCount == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(60000, route.speed0Duration);
    }

    @Test
    public void fixesTooCloseForTheSpeedOrWithoutCoordinatesAreDropped() {
        RecordChecker checker = new RecordChecker();
        assertEquals(RecordCheckResult.INVALID_COORDINATE_0, checker.check(fix(0, 120.0, 1f, 0)));
        assertEquals(RecordCheckResult.VALID, checker.check(fix(30.0, 120.0, 1f, 0)));
        // Below 50 km/h points are kept 10 m apart: 5.5 m is dropped, 11 m is kept.
        assertEquals(RecordCheckResult.INVALID_SPEED_GAP_NOT_MATCH, checker.check(fix(30.00005, 120.0, 5f, 0)));
        assertEquals(RecordCheckResult.VALID, checker.check(fix(30.0001, 120.0, 5f, 0)));
        // At 90 km/h (25 m/s) they must be 50 m apart.
        assertEquals(RecordCheckResult.INVALID_SPEED_GAP_NOT_MATCH, checker.check(fix(30.0004, 120.0, 25f, 0)));
        assertEquals(RecordCheckResult.VALID, checker.check(fix(30.0006, 120.0, 25f, 0)));
    }
}
