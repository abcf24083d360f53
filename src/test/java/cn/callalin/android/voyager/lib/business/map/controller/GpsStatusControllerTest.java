package cn.callalin.android.voyager.lib.business.map.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import cn.callalin.android.voyager.lib.business.nav.run.NavRunChecker;
import cn.callalin.android.voyager.lib.framework.location.LocationService;
import cn.callalin.android.voyager.lib.framework.speech.VoicePromptManager;
import cn.callalin.android.voyager.lib.framework.model.VygLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import cn.callalin.android.core.config.CallalinConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * GPS signal level and voice warning: each fix becomes a level by its accuracy, and a weak or lost
 * signal is spoken while navigating (not while only looking at the map).
 */
@RunWith(RobolectricTestRunner.class)
public class GpsStatusControllerTest {

    @Before
    public void setUp() {
        // A new process: the speech engine is made for this test's application.
        ReflectionHelpers.setField(VoicePromptManager.getInstance(), "tts", null);
        ReflectionHelpers.setField(VoicePromptManager.getInstance(), "ready", false);
    }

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
        Context context = CallalinConfig.getContext();
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        List<GpsStatusController.GpsSignalStatus> levels = new ArrayList<>();
        GpsStatusController.getInstance().addListener(levels::add);

        fix(20f);
        assertEquals(GpsStatusController.GpsSignalStatus.HIGHEST, levels.get(levels.size() - 1));
        fix(60f);
        assertEquals(GpsStatusController.GpsSignalStatus.LOWEST, levels.get(levels.size() - 1));
        // Not navigating or recording: nothing is spoken.
        assertNotEquals("GPS信号弱", lastSpoken());

        NavRunChecker.setRouteIds(-1L, -1L);
        fix(65f);
        assertEquals("GPS信号弱", lastSpoken());
    }

    /** What the app's speech engine (VoicePromptManager's) said, once the engine is up. */
    private static String lastSpoken() {
        TextToSpeech tts = ReflectionHelpers.getField(VoicePromptManager.getInstance(), "tts");
        if (tts == null) {
            return null;
        }
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(tts).getLastSpokenText();
    }
}
