/*
 * Drives the test page's three buttons against the broker that MqttAppTest provides. Voice and
 * notify must speak the typed amount and post a notification, and both are logged in the info
 * text. The MQTT button must connect, subscribe and log a message published on the topic it
 * listens to.
 */
package com.galrizo.mobile.ui.start

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.galrizo.mobile.R
import com.galrizo.mobile.host.MqttAppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class TestActivityTest : MqttAppTest() {

    @Test
    fun itsButtonsAnnounceNotifyAndListenToTheBroker() {
        val page = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        val info = page.findViewById<TextView>(R.id.tv_info)

        // The amount typed here shows up inside the spoken text, so "8.80" becomes 微信收款8.80元.
        page.findViewById<EditText>(R.id.et_voice).setText("8.80")
        page.findViewById<View>(R.id.btn_test_voice).performClick()
        page.findViewById<View>(R.id.btn_test_notify).performClick()
        idleFor(100)
        assertEquals(listOf("微信收款8.80元"), spoken())
        assertEquals("测试通知" to "this is a msg", notifications().single().let { it.title() to it.text() })
        assertTrue(info.text.contains("播放语音:8.80元,微信\n创建通知:this is a msg\n"))

        page.findViewById<View>(R.id.btn_test_mqtt).performClick()
        waitFor("the connection") { info.text.contains(" 开始订阅消息 ") }
        // the page's subscription reports nothing: publish again until it has taken hold
        val payload = """{"price":"1.00","type":"3"}"""
        var tries = 0
        waitFor("the message") {
            // Publishes on the first pass and then on every 50th (0, 50, 100, …), so the polling
            // loop does not flood the broker with one publish per check.
            if (tries++ % 50 == 0) publish("ddbIoT/AppNotice/3001", payload)
            // Matches the page's log line exactly, including its double space before the payload.
            info.text.contains("Mqtt 收到消息: ddbIoT/AppNotice/3001 :  $payload ")
        }
    }
}
