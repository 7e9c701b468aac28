/*
 * Holds one shared Baidu SpeechSynthesizer and speaks text through it in online mode. initTTS sets
 * the context, credentials and speaker, then sets isInit. speak passes text straight to the
 * synthesizer, so initTTS must run first.
 */
package com.galrizo.tts

import android.content.Context
import com.baidu.tts.client.SpeechSynthesizer
import com.baidu.tts.client.TtsMode

/**
 * 百度语音文字播报工具类
 */
object BaiduTtsUtils{
    //语音播放对象
    private val mSpeechSynthesizer=SpeechSynthesizer.getInstance()
    //是否已初始化
    var isInit = false
        private set

    //初始化语音播报相关信息
    fun initTTS(context:Context){
        mSpeechSynthesizer.setContext(context)
        mSpeechSynthesizer.setAppId("YOUR_APP_ID")
        mSpeechSynthesizer.setApiKey("YOUR_API_KEY","YOUR_SECRET_KEY")
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER,"0")
        mSpeechSynthesizer.initTts(TtsMode.ONLINE)
        isInit = true
    }

    //执行语音播报
    fun speak(text:String){
        mSpeechSynthesizer.speak(text)
    }
}
