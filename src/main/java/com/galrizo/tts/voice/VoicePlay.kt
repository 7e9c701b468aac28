/*
 * Builds fixed Chinese phrases for payment amounts, notices and counts, and speaks them through
 * BaiduTtsUtils. The engine is initialised first whenever it is not yet.
 */
package com.galrizo.tts.voice

import android.content.Context
import com.galrizo.tts.BaiduTtsUtils

/**
 * 语音播报: 收款金额, 提示消息与清点数量, 经 BaiduTtsUtils 读出
 */
class VoicePlay private constructor(private val context: Context) {

    companion object {
        /**
         * Keeps only the application context, so a held VoicePlay does not hold an activity.
         */
        fun with(context: Context) = VoicePlay(context.applicationContext)
    }

    /**
     * @param type 1 微信, 2 支付宝, 其它 0
     */
    fun play(amount: String, type: Int) {
        // Unknown types leave the channel empty, so only the amount phrase is spoken.
        val channel = when (type) {
            1 -> "微信"
            2 -> "支付宝"
            else -> ""
        }
        speak("${channel}收款${amount}元")
    }

    /**
     * @param code 1 语音已开启, 2 语音已关闭, 3 没有找到商品
     */
    fun playMsg(code: Int) {
        // Any other code speaks nothing.
        when (code) {
            1 -> speak("语音提示已开启")
            2 -> speak("语音已关闭")
            3 -> speak("没有找到商品")
        }
    }

    fun playRecord(text: String) = speak(text)

    private fun speak(text: String) {
        if (!BaiduTtsUtils.isInit) BaiduTtsUtils.initTTS(context)
        BaiduTtsUtils.speak(text)
    }
}
