package com.galrizo.mobile.host

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import com.galrizo.mobile.service.VoicePlayService
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowTextToSpeech
import java.util.UUID

/**
 * The host's part for what talks to the MQTT broker (stubs/mosquitto) and speaks: on a device, binding paho's
 * MqttService creates the service the manifest declares and hands its binder to the app, and every run starts in a
 * fresh process, so no speech engine and no running service is left over from an earlier test.
 */
abstract class MqttAppTest : AppTest() {

    private lateinit var mqttService: ServiceController<out Service>
    private var voicePlayService: ServiceController<VoicePlayService>? = null

    @Before
    fun bindMqttService() {
        val intent = Intent().setClassName(app, "org.eclipse.paho.android.service.MqttService")
        val info = app.packageManager.resolveService(intent, 0)?.serviceInfo ?: throw AssertionError("no $intent in the manifest")
        @Suppress("UNCHECKED_CAST")
        mqttService = Robolectric.buildService(Class.forName(info.name) as Class<Service>, intent).create()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(info.packageName, info.name), mqttService.get().onBind(intent))
    }

    @After
    fun destroyServices() {
        voicePlayService?.destroy()
        mqttService.destroy()
        // paho closes each connection on a thread of its own, which unregisters its ping alarm from this test's
        // context: on a device the process outlives it, here the test waits for it
        val end = System.currentTimeMillis() + 10_000
        while (Thread.getAllStackTraces().keys.any { it.isAlive && it.name.startsWith("MQTT Disc") } && System.currentTimeMillis() < end) {
            Thread.sleep(20)
        }
    }

    /** Runs the background service the log-in started, as the system would. */
    fun runVoicePlayService(): VoicePlayService {
        val intent = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == VoicePlayService::class.java.name }
        return Robolectric.buildService(VoicePlayService::class.java, intent).create().startCommand(0, 1)
            .also { voicePlayService = it }.get()
    }

    /** Publishes [payload] to [topic] from outside the app, as the app's server does. */
    fun publish(topic: String, payload: String) = MqttClient(BROKER, UUID.randomUUID().toString(), MemoryPersistence()).run {
        connect(MqttConnectOptions().apply {
            userName = "mqtt_user@mail.example"
            password = "YOUR_MQTT_PASSWORD".toCharArray()
        })
        publish(topic, payload.toByteArray(), 1, false)
        disconnect()
        close()
    }

    fun notifications(): List<Notification> = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    fun Notification.title() = shadowOf(this).contentTitle?.toString()

    fun Notification.text() = shadowOf(this).contentText?.toString()

    /** What the app's speech engine was asked to say. */
    fun spoken(): List<String> = ShadowTextToSpeech.getLastTextToSpeechInstance()?.let { shadowOf(it).spokenTextList }.orEmpty()

    companion object {
        const val BROKER = "tcp://mqtt1.broker.example:1888"
    }
}
