// Stand-in for Baidu TTS's TtsMode.
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE
}
