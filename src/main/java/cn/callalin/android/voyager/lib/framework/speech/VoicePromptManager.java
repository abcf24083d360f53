package cn.callalin.android.voyager.lib.framework.speech;

import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Spoken prompts of navigation and recording, through the system text-to-speech engine. Urgent
 * prompts cut in; the others wait their turn. A point's hint counts as queued until it has been
 * spoken, so the same point is not queued twice.
 */
public class VoicePromptManager implements TextToSpeech.OnInitListener {
    private static final VoicePromptManager INSTANCE = new VoicePromptManager();

    private TextToSpeech tts;
    private boolean ready;
    private int nextId;
    /** Prompts asked for before the engine was ready, spoken in order once it is. */
    private final List<String> waiting = new ArrayList<>();
    /** The point of each waiting prompt, or null, at the same index as in waiting. */
    private final List<VygPoint> waitingPoints = new ArrayList<>();
    /** Queued point hints by utterance id. */
    private final Map<String, VygPoint> queuedPoints = new HashMap<>();

    public static VoicePromptManager getInstance() {
        return INSTANCE;
    }

    private VoicePromptManager() {
    }

    public synchronized void init(Context context) {
        if (tts == null) {
            tts = new TextToSpeech(context.getApplicationContext(), this);
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    removePoint(utteranceId);
                }

                @Override
                public void onError(String utteranceId) {
                    removePoint(utteranceId);
                }
            });
        }
    }

    @Override
    public synchronized void onInit(int status) {
        ready = status == TextToSpeech.SUCCESS;
        if (ready) {
            tts.setLanguage(Locale.CHINESE);
            for (int i = 0; i < waiting.size(); i++) {
                speak(waiting.get(i), TextToSpeech.QUEUE_ADD, waitingPoints.get(i));
            }
        }
        waiting.clear();
        waitingPoints.clear();
    }

    private synchronized void removePoint(String utteranceId) {
        queuedPoints.remove(utteranceId);
    }

    private synchronized String speak(String text, int queueMode, VygPoint point) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        init(CallalinConfig.getContext());
        if (queueMode == TextToSpeech.QUEUE_FLUSH) {
            queuedPoints.clear();
            waiting.clear();
            waitingPoints.clear();
        }
        if (!ready) {
            waiting.add(text);
            waitingPoints.add(point);
            return null;
        }
        String id = "prompt-" + (nextId++);
        if (point != null) {
            queuedPoints.put(id, point);
        }
        tts.speak(text, queueMode, null, id);
        return id;
    }

    /** urgent: drop what is queued and speak now; otherwise speak after the queued prompts. */
    public void enqueueSpeech(String text, boolean urgent) {
        speak(text, urgent ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null);
    }

    public void enqueueAlert(String text) {
        enqueueSpeech(text, false);
    }

    public void speakUrgent(String text) {
        enqueueSpeech(text, true);
    }

    /** "前方N米，<description>" for a point of the route, distance in metres. */
    public void enqueueNavigationHint(VygPoint point, long distance) {
        if (point == null) {
            return;
        }
        String what = point.description == null || point.description.isEmpty() ? "标记点" : point.description;
        speak("前方" + distance + "米，" + what, TextToSpeech.QUEUE_ADD, point);
    }

    public synchronized boolean containsPoint(VygPoint point) {
        return queuedPoints.containsValue(point) || (point != null && waitingPoints.contains(point));
    }

    public synchronized boolean isSpeaking() {
        return ready && tts.isSpeaking();
    }

    public synchronized void stop() {
        waiting.clear();
        waitingPoints.clear();
        queuedPoints.clear();
        if (tts != null) {
            tts.stop();
        }
    }

    /** Whether the engine runs and has a Chinese voice. */
    public synchronized boolean isOfflinePackageReady() {
        init(CallalinConfig.getContext());
        return ready && tts.isLanguageAvailable(Locale.CHINESE) >= TextToSpeech.LANG_AVAILABLE;
    }

    /** Opens the engine's own screen that installs its voice data. */
    public void downloadOfflinePackage() {
        Intent intent = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            CallalinConfig.getContext().startActivity(intent);
        } catch (Exception e) {
            // No engine offers its voice data here.
        }
    }
}
