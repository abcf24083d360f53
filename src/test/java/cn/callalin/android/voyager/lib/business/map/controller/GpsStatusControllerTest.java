package cn.callalin.android.voyager.lib.business.map.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import cn.callalin.android.voyager.lib.business.nav.run.NavRunChecker;
import cn.callalin.android.voyager.lib.framework.location.LocationService;
import cn.callalin.android.voyager.lib.framework.model.VygLocation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

/**
 * GPS signal level and voice warning: each fix becomes a level by its accuracy, and a weak or lost
 * signal is spoken while navigating (not while only looking at the map).
 */
@RunWith(RobolectricTestRunner.class)
public class GpsStatusControllerTest {

    @After
    public void tearDown() {
        NavRunChecker.reset();
    }

    private static void fix(float accuracy) {
        VygLocation location = new VygLocation();
        location.lat = 30.0;
        location.lng = 120.0;
        location.accuracy = accuracy;
        location.time = System.currentTimeMillis();
        LocationService.getInstance().setLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void weakSignalIsShownAndSpokenWhileNavigating() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        List<GpsStatusController.GpsSignalStatus> levels = new ArrayList<>();
        GpsStatusController.getInstance().addListener(levels::add);

        fix(20f);
        assertEquals(GpsStatusController.GpsSignalStatus.HIGHEST, levels.get(levels.size() - 1));
        fix(60f);
        assertEquals(GpsStatusController.GpsSignalStatus.LOWEST, levels.get(levels.size() - 1));
        // Not navigating or recording: nothing is spoken.
        assertNull(lastSpoken());

        NavRunChecker.setRouteIds(-1L, -1L);
        fix(65f);
        assertEquals("GPS信号弱", lastSpoken());
    }

    private static String lastSpoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return tts == null ? null : shadowOf(tts).getLastSpokenText();
    }
}
