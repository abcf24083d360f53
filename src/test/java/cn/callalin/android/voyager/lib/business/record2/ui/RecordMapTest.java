package cn.callalin.android.voyager.lib.business.record2.ui;

import static cn.callalin.android.voyager.lib.business.home.HomeMapTestSupport.saveRoute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.home.MainActivity;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.keepalive.wake.KeepAliveManager;
import cn.callalin.android.voyager.lib.business.map.ShadowAMap;
import cn.callalin.android.voyager.lib.business.record2.engine.RecordEngine;
import cn.callalin.android.voyager.lib.business.record2.engine.RecordService;
import cn.callalin.android.voyager.lib.framework.db.dao.PointDao;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.util.PrefsUtils;

import com.amap.api.location.AMapLocation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * Recording mode on the home map: start recording (keep-alive already set up, GPS on), the
 * recording service runs the engine, fixes become the figures on the panel, pause and resume;
 * finishing saves the recording as a new route with its cover and the map goes back to its default
 * mode, from which that route can be continued.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAMap.class, instrumentedPackages = "com.amap.api.maps.AMap")
public class RecordMapTest {

    static {
        try {
            System.setProperty("callalin.api.base", Server.start(0).baseUrl());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void tearDown() {
        KeepAliveManager.getInstance().stopKeepAlive("BUSINESS_NAME_RECORD");
        RecordEngine.getInstance().stop();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void waitForRecording() throws Exception {
        for (int i = 0; i < 250 && !RecordEngine.getInstance().isRecording(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertTrue(RecordEngine.getInstance().isRecording());
    }

    /** The home map in recording mode, after three GPS fixes about 55 m apart at 5 m/s. */
    private static Activity startRecording() throws Exception {
        for (Application app : new Application[]{RuntimeEnvironment.getApplication(), CallalinConfig.getContext()}) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        }
        PrefsUtils.putBoolean("key_keep_alive_already_set", true);
        Application app = RuntimeEnvironment.getApplication();
        RecordService service = Robolectric.buildService(RecordService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecordService.class), service.onBind(new Intent()));

        Intent intent = new Intent(app, MainActivity.class).putExtra("key_index", 2);
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(1500);
        main.findViewById(R.id.tv_start_record).performClick();
        waitForRecording();
        for (int i = 0; i < 3; i++) {
            fix(i, 5f, System.currentTimeMillis());
        }
        awaitDistance(main, "0.11");
        return main;
    }

    /** The i-th GPS fix, about 55 m north of the one before. */
    private static void fix(int i, float speed, long time) {
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(30.0 + i * 0.0005);
        fix.setLongitude(120.0);
        fix.setSpeed(speed);
        fix.setAltitude(100);
        fix.setAccuracy(5f);
        fix.setSatellites(12);
        fix.setTime(time);
        RecordEngine.getInstance().onLocation(fix);
    }

    private static void awaitDistance(Activity main, String km) throws Exception {
        TextView distance = main.findViewById(R.id.tv_distance);
        for (int i = 0; i < 250 && !km.equals(distance.getText().toString()); i++) {
            Thread.sleep(20);
            idle(20);
        }
    }

    @Test
    public void recordingShowsFiguresPausesAndResumes() throws Exception {
        Activity main = startRecording();
        assertEquals("0.11", ((TextView) main.findViewById(R.id.tv_distance)).getText().toString());
        assertEquals("18", ((TextView) main.findViewById(R.id.tv_speed)).getText().toString());

        main.findViewById(R.id.tv_record_pause).performClick();
        idle(500);
        assertTrue(RecordEngine.getInstance().isPaused());
        assertTrue(main.findViewById(R.id.layoutContentPause).isShown());
        main.findViewById(R.id.tv_record_resume).performClick();
        idle(500);
        assertTrue(!RecordEngine.getInstance().isPaused());
        assertTrue(main.findViewById(R.id.layoutContentRecord).isShown());
    }

    @Test
    public void finishedRecordingIsSavedAndThenContinued() throws Exception {
        Activity main = startRecording();
        // Then ten minutes standing still (two fixes at speed 0): moving time leaves them out.
        long now = System.currentTimeMillis();
        fix(3, 0f, now + 600000);
        fix(4, 0f, now + 1200000);
        awaitDistance(main, "0.22");
        main.findViewById(R.id.tv_record_finish).performClick();
        idle(500);
        saveRoute(main, "西湖夜骑");
        assertEquals("保存成功~", ShadowToast.getTextOfLatestToast());
        VygRoute saved = RouteDao.getInstance().getLocalRoutes(1).get(0);
        assertEquals("西湖夜骑", saved.title);
        assertEquals(saved.recordTime - 600, saved.moveTime);
        assertTrue(new File(saved.cover).length() > 0);
        assertTrue(!RecordEngine.getInstance().isRecording());
        assertTrue(main.findViewById(R.id.tv_start_record).isShown());

        continueLatestRoute(main);
        assertEquals("西湖夜骑", RecordEngine.getInstance().getContinueRoute().title);
    }

    /** Continues the latest route (the button lights up once one exists): recording goes on onto it. */
    private static void continueLatestRoute(Activity main) throws Exception {
        View continueTv = main.findViewById(R.id.tvContinue);
        for (int i = 0; i < 250 && continueTv.getAlpha() < 1f; i++) {
            Thread.sleep(20);
            idle(20);
        }
        continueTv.performClick();
        PopupWindow chooser = null;
        for (int i = 0; i < 250 && (chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) == null; i++) {
            Thread.sleep(20);
            idle(20);
        }
        chooser.getContentView().findViewById(R.id.tv_continue).performClick();
        waitForRecording();
    }

    @Test
    public void aPointMarkedWhileContinuingMovesToTheRouteItIsMergedInto() throws Exception {
        Activity main = startRecording();
        main.findViewById(R.id.tv_record_finish).performClick();
        idle(500);
        saveRoute(main, "西湖夜骑");
        VygRoute saved = RouteDao.getInstance().getLocalRoutes(1).get(0);
        // That save page is done with, and the map is in front again.
        shadowOf(main).getNextStartedActivityForResult();
        ReflectionHelpers.callStaticMethod(CallalinConfig.class, "setCurrentActivity", ReflectionHelpers.ClassParameter.from(Activity.class, main));
        continueLatestRoute(main);
        VygPoint point = new VygPoint();
        point.description = "断桥";
        RecordEngine.getInstance().addPoint(point);
        long now = System.currentTimeMillis();
        for (int i = 3; i < 6; i++) {
            fix(i, 5f, now + i * 1000);
        }
        awaitDistance(main, "0.22");
        main.findViewById(R.id.tv_record_finish).performClick();
        idle(500);
        ShadowToast.reset();
        saveRoute(main, "西湖夜骑");
        assertEquals("保存成功~", ShadowToast.getTextOfLatestToast());
        VygPoint moved = PointDao.getInstance().findById(point.localId);
        assertEquals(saved.localId, moved == null ? 0 : moved.rid);
    }

    @Test
    public void anUnfinishedRecordingIsOfferedAtTheNextLaunch() throws Exception {
        startRecording();
        // As the next process finds it: the engine records nothing, the route is still in record.
        RecordEngine.getInstance().clearListener();
        ReflectionHelpers.setStaticField(RecordEngine.class, "instance", ReflectionHelpers.callConstructor(RecordEngine.class));
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = null;
        for (int i = 0; i < 250 && !((dialog = (AlertDialog) ShadowDialog.getLatestDialog()) != null && dialog.isShowing()); i++) {
            Thread.sleep(20);
            idle(20);
        }
        // Continuing re-enters the map's recording mode, which the map library can't show here.
        assertTrue(dialog.isShowing());
    }
}
