/*
 * Checks the voice service end to end over MQTT. startAfterLogIn opens the main screen, runs the
 * service that the log-in queued and waits for its subscription notice. The tests then publish
 * payment messages to the broker and check the notification and the spoken text for each one. The
 * MQTT service is bound by the inherited setup before any test runs.
 */
package com.galrizo.mobile.service

import com.galrizo.mobile.host.MqttAppTest
import com.galrizo.mobile.ui.home.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class VoicePlayServiceTest : MqttAppTest() {

    /** Logs in and runs the service the log-in started, as the system would; returns once it has subscribed. */
    private fun startAfterLogIn(): VoicePlayService {
        openMain()
        val service = runVoicePlayService()
        // The client connects and subscribes on its own threads, so this waits for the notice
        // rather than publishing straight away, while nothing may be subscribed yet.
        waitFor("the subscription") { notifications().any { it.title() == "推送服务3001" && it.text() == "订阅成功" } }
        return service
    }

    private fun paid(price: String) = notifications().firstOrNull { it.title() == "收款成功:${price}元" }

    @Test
    fun aPaymentPushedForTheStaffIsNotifiedAndAnnounced() {
        val service = startAfterLogIn()
        assertEquals("语音播报|后台同步服务", shadowOf(service).lastForegroundNotification.title())

        // This message goes to another staff member's topic, and the single entry in spoken()
        // below shows it was not announced.
        publish("ddbIoT/AppNotice/3002", """{"price":"99.00","type":"2"}""")
        publish("ddbIoT/AppNotice/3001", """{"price":"12.50","type":"2"}""")
        waitFor("the payment notification") { paid("12.50") != null }
        assertEquals("微信支付", paid("12.50")?.text())
        assertEquals(listOf("微信收款12.50元"), spoken())

        // back on the login screen the service is stopped (as it was on the first one)
        generateSequence { shadowOf(app).nextStoppedService }.count()
        // The queue of stopped services is drained just above, so the next stop seen can only come
        // from this new login screen.
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        assertEquals(VoicePlayService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
    }

    @Test
    fun thePayTypeNamesTheChannel() {
        startAfterLogIn()
        val names = listOf("2" to "微信", "3" to "支付宝", "4" to "POS机", "5" to "银联", "6" to "现金", "7" to "礼品卡", "1" to "其它")
        names.forEachIndexed { i, (type, name) ->
            publish("ddbIoT/AppNotice/3001", """{"price":"$i.00","type":"$type"}""")
            waitFor("the notification of type $type") { paid("$i.00") != null }
            assertEquals("${name}支付", paid("$i.00")?.text())
        }
        // Only types 2 and 3 get a channel word in speech, while every other type is spoken as a
        // bare amount. For example, index 2 has type "4" and is spoken as "收款2.00元", even though
        // its notification names POS机.
        assertEquals(listOf("微信收款0.00元", "支付宝收款1.00元", "收款2.00元", "收款3.00元", "收款4.00元", "收款5.00元", "收款6.00元"), spoken())
    }
}
