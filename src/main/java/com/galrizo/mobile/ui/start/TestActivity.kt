/*
 * Debug screen whose buttons test voice playback, a local notification and an MQTT subscription,
 * writing each step into a scrolling log view. initView wires the buttons to these actions.
 * notificationAmount builds a notification that, when tapped, reopens SplashActivity through a
 * rebuilt back stack. testMqtt creates a new client with a random id on every press, connects
 * asynchronously and subscribes to two topics once the connection succeeds. All output goes
 * through logMsg, which posts to the view so messages from MQTT callbacks are appended on the UI
 * thread.
 */
package com.galrizo.mobile.ui.start

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import com.galrizo.mobile.R
import com.galrizo.tts.voice.VoicePlay
import java.util.UUID
import kotlinx.android.synthetic.main.activity_test.*
import org.eclipse.paho.android.service.MqttAndroidClient
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage

/**
 * 调试用，播放语音和通知测试
 */

class TestActivity : AppCompatActivity() {

    companion object {

        private const val SERVER_URI = "tcp://mqtt1.vendor.example:1888"

        /**
         * The pay topic gets the staff id appended, while the message topic always gets the
         * literal 1, giving ddbposrefund/AppNotice/1.
         */
        private const val TOPIC_PAY = "ddbIoT/AppNotice/"
        private const val TOPIC_MSG = "ddbposrefund/AppNotice/"
        private const val NOTIFICATION_ID = 20191017
        private const val CHANNEL_ID = "com.galrizo.notification.channel"


        /**
         * FLAG_ACTIVITY_NEW_TASK allows this to be started from a context that is not an Activity.
         */
        fun startPage(context: Context) {
            val intent = Intent(context, TestActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        initView()
    }

    private fun initView() {
        logMsg("${Build.BOARD}-${Build.BRAND}-${Build.DEVICE}:${Build.VERSION.SDK_INT}")
        this.toolbar.setNavigationOnClickListener {
            finish()
        }
        //播放语音
        this.btn_test_voice.setOnClickListener {
            // Type is 1 when rb_wx is checked, otherwise 2. The log line labels each type with its
            // own string.
            val type = if (rb_wx.isChecked) 1 else 2
            val input = et_voice.text.toString()
            var amount = input
            // An empty field plays "0", but the log prints the raw input, so it shows an empty
            // amount.
            if (amount.isEmpty()) {
                amount = "0"
            }
            VoicePlay.with(this).play(amount, type)
            logMsg("播放语音:${input}元,${if (type == 1) "微信" else "支付宝"}")
        }
        //弹出通知
        this.btn_test_notify.setOnClickListener {
            var msg = et_notify.text.toString()
            if (msg.isEmpty()) {
                msg = "this is a msg"
            }
            notificationAmount(msg)
        }
        //测试MQTT支付通知
        this.btn_test_mqtt.setOnClickListener {
            val staffId = et_staff_id.text.toString()
            // With no staff id, the default "#" is the MQTT multi-level wildcard, so the pay
            // subscription becomes ddbIoT/AppNotice/# and matches every staff subtopic.
            if (staffId.isEmpty()) {
                testMqtt()
            } else {
                testMqtt(staffId)
            }

        }
    }

    /**
     * 显示收款通知
     */
    private fun notificationAmount(testMsg: String) {
        val manager = NotificationManagerCompat.from(this)
        // Notification channels exist only on API 26 and later. Creating the "default" channel
        // again on later presses does not duplicate it, and the builder below posts to that same
        // id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("default", "收款通知", NotificationManager.IMPORTANCE_HIGH)
            manager.createNotificationChannel(channel)
        }
        val targetIntent = Intent(this, SplashActivity::class.java)
        val taskStackBuilder = TaskStackBuilder.create(this)
        // Adding the parent stack means that pressing back after opening SplashActivity from the
        // notification follows the activities declared as its parents.
        taskStackBuilder.addNextIntentWithParentStack(targetIntent)
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, which is updated rather than recreated.
        val pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        // The cast requires the logo mipmap to resolve to a BitmapDrawable.
        val bitmap = (getDrawable(R.mipmap.icon_logo) as BitmapDrawable).bitmap
        val notification = NotificationCompat.Builder(this, "default")
                .setTicker(testMsg)
                .setLargeIcon(bitmap)
                .setSmallIcon(R.drawable.ic_alert)
                .setContentTitle("测试通知")
                .setContentText(testMsg)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true).build()
        logMsg("创建通知:$testMsg")
        // The id is the current millisecond count truncated to Int, so each press adds a separate
        // notification instead of replacing the last one.
        manager.notify(System.currentTimeMillis().toInt(), notification)
    }

    private fun testMqtt(staffId: String = "#") {
        // A random client id keeps each press from sharing an id with an earlier client. The
        // client lives only in this local variable and its callbacks, and nothing here disconnects
        // it.
        val clientId = UUID.randomUUID().toString()
        val mqttClient = MqttAndroidClient(this, SERVER_URI, clientId)
        mqttClient.setCallback(object : MqttCallback {
            override fun messageArrived(topic: String?, message: MqttMessage?) {
                // A null message gives an empty string, and the payload is decoded with the
                // platform default charset.
                val msg = String(message?.payload ?: byteArrayOf())
                logMsg("Mqtt 收到消息: $topic :  $msg ")
            }

            override fun connectionLost(cause: Throwable?) {
                logMsg("Mqtt  connectionLost: ${cause?.message}")
            }

            override fun deliveryComplete(token: IMqttDeliveryToken?) {
                logMsg("Mqtt  deliveryComplete: ${token?.message}")
            }
        })
        // A clean session keeps no subscriptions or queued messages between connections. The
        // timeout is 10 seconds and the keep-alive interval is 20 seconds.
        val options = MqttConnectOptions().apply {
            userName = "user@mail.example"
            password = "MQTT_PASSWORD".toCharArray()
            isCleanSession = true
            connectionTimeout = 10
            keepAliveInterval = 20
        }
        try {
            // The client was created just above, so on every call this check passes and a connect
            // is attempted.
            if (!mqttClient.isConnected) {
                logMsg("connectMqtt ")
                mqttClient.connect(options, null, object : IMqttActionListener {
                    override fun onSuccess(asyncActionToken: IMqttToken?) {
                        logMsg(" connect 连接成功 ")
                        // Subscribing happens only inside onSuccess, because the connection must
                        // be established before a subscribe can succeed.
                        val topic = TOPIC_PAY + staffId
                        val topics = arrayOf(topic, TOPIC_MSG + 1)
                        // Each QoS entry matches the topic at the same index, and both use level
                        // 2, exactly-once delivery.
                        val qos = intArrayOf(2, 2)
                        mqttClient.subscribe(topics, qos)
                        logMsg(" 开始订阅消息 ")

                    }

                    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                        logMsg("连接失败:${exception?.message} ")
                    }

                })
            }
        } catch (e: Exception) {
            // Only exceptions thrown synchronously by connect reach here. Asynchronous connection
            // failures arrive in onFailure instead.
            logMsg("connectMqtt error :  ${e.message}")

        }
    }

    private fun logMsg(msg: String) {
        // The scrolling movement method lets the TextView scroll its own text without a
        // ScrollView.
        tv_info.movementMethod = ScrollingMovementMethod.getInstance()
        // Posting defers the append until the view's message queue runs, so it happens on the UI
        // thread and the layout below includes the new line.
        tv_info.post {
            tv_info.append("$msg\n")
            // The scroll offset is the bottom of the last line minus the view height. With 30
            // lines of 40 px in an 800 px view, that is 1200 − 800 = 400, so the view scrolls down
            // 400 px. When the text fits, the value is not positive and the view stays at the top.
            val scrollAmount = tv_info.layout.getLineTop(tv_info.lineCount) - tv_info.height
            if (scrollAmount > 0) {
                tv_info.scrollTo(0, scrollAmount)
            } else {
                tv_info.scrollTo(0, 0)
            }
        }

    }

}
