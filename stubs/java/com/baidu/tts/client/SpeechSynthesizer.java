// Stand-in for Baidu TTS's SpeechSynthesizer (a speech service: stand-in): speaks through Android's own
// TextToSpeech; text the engine refuses before it is ready is spoken once it is.
package com.baidu.tts.client;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "spk";
    public static final int ERROR_NOT_INITIALIZED = -1;

    private static SpeechSynthesizer instance;

    private final List<String> pending = new ArrayList<>();
    private Context context;
    private TextToSpeech tts;
    private boolean ready;
    private int utterance;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) instance = new SpeechSynthesizer();
        return instance;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Baidu's credentials and voice parameters mean nothing to Android's engine: accepted and not used. */
    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public int setParam(String key, String value) {
        return 0;
    }

    /**
     * The mode argument is ignored: Android's TextToSpeech starts whatever it is, unlike Baidu's
     * initTts, where the mode chooses the synthesis mode.
     */
    public synchronized int initTts(TtsMode mode) {
        if (context == null) return ERROR_NOT_INITIALIZED;
        if (tts != null) tts.shutdown();
        ready = false;
        tts = new TextToSpeech(context, status -> onEngineReady(status == TextToSpeech.SUCCESS));
        return 0;
    }

    public synchronized int speak(String text) {
        if (tts == null) return ERROR_NOT_INITIALIZED;
        int result = tts.speak(text, TextToSpeech.QUEUE_ADD, null, "utterance-" + (++utterance));
        if (result != TextToSpeech.SUCCESS && !ready) {
            pending.add(text);
            return 0;
        }
        return result;
    }

    private synchronized void onEngineReady(boolean success) {
        ready = success;
        if (success) {
            for (String text : pending) tts.speak(text, TextToSpeech.QUEUE_ADD, null, "utterance-" + (++utterance));
        }
        pending.clear();
    }
}
