/*
 * Keeps a long-lived service (foreground on Android O and later) that holds an MQTT connection
 * subscribed to two topics built from the staff id, and uploads pending inventory detail rows one
 * at a time. Payment messages become a notification plus a spoken amount; messages on the other
 * topic go to onReceiveMsg. Bus events drive the sync: START fills mSyncQueue,
 * syncNextInventoryItem walks it, and each upload callback saves the result through the DAO, posts
 * SYNC_INVENTORY_RESULT, then continues with the next id. onCreate starts a looping silent clip,
 * and onDestroy unregisters from the bus and releases the player and the MQTT client on a
 * background coroutine.
 */
package com.galrizo.mobile.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat

import com.galrizo.mobile.App
import com.galrizo.mobile.R
import com.galrizo.mobile.bean.InventoryDetail
import com.galrizo.mobile.bus.Bus
import com.galrizo.mobile.bus.BusEvent
import com.galrizo.mobile.bus.EventCode
import com.galrizo.mobile.db.dao.InventoryDetailDao
import com.galrizo.mobile.request.Api
import com.galrizo.mobile.request.ReqUtils
import com.galrizo.mobile.ui.start.SplashActivity
import com.galrizo.mobile.utils.HttpResultUtil
import com.galrizo.mobile.utils.JsonUtil
import com.galrizo.mobile.utils.LogUtils
import com.galrizo.mobile.utils.MkvUtils
import com.galrizo.mobile.utils.getValue
import com.galrizo.mobile.utils.noneNullStringValue
import com.galrizo.mobile.utils.notNull
import com.galrizo.tts.voice.VoicePlay
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.eclipse.paho.android.service.MqttAndroidClient
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.greenrobot.eventbus.Subscribe

/**
 * 推送服务
 *
 * 功能：
 * 1、监听支付消息，通知并语音播报收款
 * 2、监听其他消息...业务扩展；
 *
 */
class VoicePlayService : Service() {

    /**
     * Created in initMQTT, which onCreate calls; null before that, so every use goes through safe
     * calls.
     */
    private var mClient: MqttAndroidClient? = null
    private var mMediaPlayer: MediaPlayer? = null
    private var mStaffId = ""
    // 待上传的盘点详情id,逐条上传
    private val mSyncQueue = mutableListOf<Long>()
    /**
     * True while an upload chain runs, so a second START event only adds ids to the queue instead
     * of starting a parallel chain.
     */
    private var mSyncing = false
    /**
     * A getter, so each access reads the DAO from the App's session again.
     */
    private val mInventoryDao get() = (application as App).mDaoSession.inventoryDetailDao


    companion object {
        private const val CHANNEL_ID = "com.galrizo.notification.channel"
        private const val NOTIFICATION_ID = 20191017

        private const val TOPIC_PAY = "ddbIoT/AppNotice/"       // 支付
        private const val TOPIC_MSG = "ddbposrefund/AppNotice/" // 自定义消息
        private const val SERVER_URI = "tcp://mqtt1.broker.example:1888"
        /**
         * Lives in the companion, so it is shared by all instances; initMQTT fills index 0 with
         * the pay topic and index 1 with the message topic, and subscribe and unsubscribe both use
         * the whole array.
         */
        private val SUBSCRIBE_TOPICS by lazy { arrayOfNulls<String>(2) }

        /**
         * On O and later, startForegroundService requires the service to call startForeground soon
         * after starting; onCreate does this through setForegroundService under the same version
         * check.
         */
        fun start(context: Context) {
            with(Intent(context, VoicePlayService::class.java)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(this)
                else context.startService(this)
            }
        }

        fun stop(context: Context) {
            with(Intent(context, VoicePlayService::class.java)) {
                context.stopService(this)
            }
        }

    }

    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setForegroundService()
        }
        Bus.reg(this)
        initMQTT()

        // 循环播放静音音频
        playNoSoundMp3()
    }

    /**
     * The player is kept in mMediaPlayer so onDestroy can stop and release it.
     */
    private fun playNoSoundMp3() = MediaPlayer.create(applicationContext, R.raw.no_voice_notice).apply {
        mMediaPlayer = this
        mMediaPlayer?.setAudioAttributes(
            AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build()
        )
        mMediaPlayer?.isLooping = true // 循环播放
        mMediaPlayer?.start()
    }

    private fun initMQTT() {
        // 订阅的topic
        mStaffId = notNull(MkvUtils.getAppConfig()?.userInfo?.staffId)
        SUBSCRIBE_TOPICS.let {
            it[0] = TOPIC_PAY + mStaffId
            it[1] = TOPIC_MSG + mStaffId
        }

        // MQ客户端连接
        val clientId = UUID.randomUUID().toString()
        mClient = MqttAndroidClient(this, SERVER_URI, clientId)
        mClient?.setCallback(MQCallback())

        // connect options
        val connectOptions = MqttConnectOptions().apply {
            userName = "mqtt_user@mail.example"
            password = "YOUR_MQTT_PASSWORD".toCharArray()
            // Automatic reconnect makes MQCallback.connectComplete fire with reconnect = true;
            // because the session is clean, the subscriptions are lost and must be made again
            // there.
            isAutomaticReconnect = true
            isCleanSession = true
            mqttVersion = MqttConnectOptions.MQTT_VERSION_3_1_1
        }

        // runCatching only catches exceptions thrown synchronously by connect; asynchronous
        // connection errors arrive in onFailure and are shown as a notification.
        runCatching {
            mClient?.connect(connectOptions, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    val disconnectedBufferOptions = DisconnectedBufferOptions().apply {
                        isBufferEnabled = true
                        bufferSize = 100
                        isPersistBuffer = false
                        isDeleteOldestMessages = false
                    }
                    // The first subscription happens only after a successful connect; later ones
                    // happen in MQCallback.connectComplete.
                    subscribeAllTopics()
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    notificationMqtt("推送服务" + mStaffId, "连接出错:${exception?.message}")
                }
            })
        }
    }

    private fun subscribeAllTopics() = runCatching {
        // Requests QoS 2 for both topics; the QoS array must match SUBSCRIBE_TOPICS in length and
        // order.
        mClient?.subscribe(SUBSCRIBE_TOPICS, intArrayOf(2, 2), null, object : IMqttActionListener {

            override fun onSuccess(asyncActionToken: IMqttToken?) = notificationMqtt("推送服务$mStaffId", "订阅成功")

            override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) = notificationMqtt("推送服务$mStaffId", "订阅失败")
        })
    }


    /**
     * Creates a low-importance channel and posts an ongoing notification through startForeground.
     * NotificationChannel needs API 26, which is why onCreate calls this only on O and later.
     */
    fun setForegroundService() {
        val channelName = getString(R.string.app_name)
        val importance: Int =
                NotificationManager.IMPORTANCE_LOW
        val notificationChannel =
                NotificationChannel(CHANNEL_ID, channelName, importance)
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
        val icon = (ContextCompat.getDrawable(this, R.mipmap.icon_logo) as BitmapDrawable).bitmap
        builder.setSmallIcon(R.drawable.ic_alert).setLargeIcon(icon).setContentTitle("语音播报|后台同步服务").setContentText("请勿关闭,否则有可能收不到语音提醒").setAutoCancel(false)
                .setOngoing(true)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(notificationChannel)

        startForeground(NOTIFICATION_ID, builder.build())
    }

    /**
     * START_SYNC_INVENTORY queues the unsynced rows of the current submit id. STOP_SYNC_INVENTORY
     * clears the queue, but an upload already running still finishes; its next step removes
     * nothing, finds the queue empty and sets mSyncing to false. SYNC_INVENTORY_ITEM_NOW reloads
     * the row and uploads it outside the queue with an empty completion, so mSyncing is not
     * changed.
     */
    @Subscribe
    fun onBusEvent(e: BusEvent) {
        when (e.type) {
            EventCode.START_SYNC_INVENTORY -> {
                val list = mInventoryDao.queryBuilder().where(
                    InventoryDetailDao.Properties.SubmitId.eq(MkvUtils.generateSubmitId(this)),
                    InventoryDetailDao.Properties.IsSync.eq(false)
                ).list()
                // Ids already queued are skipped, so repeated START events do not upload the same
                // row twice.
                list.forEach { if (it.id !in mSyncQueue) mSyncQueue.add(it.id) }
                if (!mSyncing) syncNextInventoryItem()
            }
            EventCode.STOP_SYNC_INVENTORY -> mSyncQueue.clear()
            EventCode.SYNC_INVENTORY_ITEM_NOW -> mInventoryDao.load((e.data as InventoryDetail).id)?.let { syncInventoryItem(it) {} }
        }
    }

    /**
     * The head id stays in the queue until its upload finishes; the next lambda then removes it
     * and recurses. Rows that are gone from the database or already synced are skipped at once.
     * For example, with queue [5, 7] where 5 is already synced, 5 is removed, 7 is uploaded, and
     * after its callback the empty queue sets mSyncing to false.
     */
    private fun syncNextInventoryItem() {
        val id = mSyncQueue.firstOrNull()
        mSyncing = id != null
        if (id == null) return
        val next = { mSyncQueue.remove(id); syncNextInventoryItem() }
        val detail = mInventoryDao.load(id)
        if (detail == null || detail.isSync) next() else syncInventoryItem(detail, next)
    }

    /**
     * 上传一条盘点详情,已删除的提交作废;结果保存到数据库并以SYNC_INVENTORY_RESULT通知
     */
    private fun syncInventoryItem(detail: InventoryDetail, onDone: () -> Unit) {
        val posInfo = MkvUtils.getPosInfo(this)
        val storeId = noneNullStringValue(posInfo?.storeId)
        // The upload body is a list with one row using short keys; stock is sent as a string, and
        // the list is encoded by JsonUtil.toJsonWithBase64.
        val row = mapOf(
            "b" to detail.barcode, "gid" to detail.goodsId, "num" to detail.stock.toString(),
            "gn" to detail.name, "mc" to detail.mnemonicCode, "oid" to detail.outerId
        )
        val goodsInfo = JsonUtil.toJsonWithBase64(listOf(row))
        // Rows marked deleted go out as a revoke request and all others as a submit request, both
        // to the same URL.
        val params = if (detail.isDelete) ReqUtils.buildInventoryRevokeReq(detail.submitId, storeId, goodsInfo)
        else ReqUtils.buildInventorySubmitReq(detail.submitId, storeId, goodsInfo, "")
        val url = "${noneNullStringValue(posInfo?.jxcHost)}${Api.INVENTORY_DEPRECATED}?token=${noneNullStringValue(posInfo?.token)}"
        EasyHttp.post(url).params(params).execute(object : SimpleCallBack<String>() {
            override fun onSuccess(t: String?) {
                // onSuccess only means an HTTP response arrived; whether the upload succeeded
                // comes from result.isOk.
                val result = HttpResultUtil.getResultString(t.toString())
                onSyncResult(detail, result.isOk, result.msg)
                onDone()
            }

            override fun onError(e: ApiException?) {
                // Network and API errors count as a failed attempt, with a fixed message.
                onSyncResult(detail, false, "上传失败")
                onDone()
            }
        })
    }

    /**
     * On success the row is marked synced; on failure syncTimes is increased (2 becomes 3) and the
     * message is stored. Either way the whole entity is written back. Database errors are
     * swallowed, so the result event is still posted and the caller's onDone still runs.
     */
    private fun onSyncResult(detail: InventoryDetail, ok: Boolean, msg: String) {
        if (ok) {
            detail.isSync = true
        } else {
            detail.syncTimes = detail.syncTimes + 1
            detail.syncErrorMsg = msg
        }
        runCatching { mInventoryDao.insertOrReplace(detail) }
        Bus.post(BusEvent(EventCode.SYNC_INVENTORY_RESULT, msg, detail))
    }

    // 处理MQTT消息
    private fun dealMqttMsg(topic: String?, message: MqttMessage?) {
        // Falls back to -1 when there is no message; the id is only used for logging.
        val msgId = getValue(message?.id, -1)
        // The payload is decoded with the platform default charset; a null message gives an empty
        // string.
        val result = String(message?.payload ?: ByteArray(0))
        LogUtils.e("收到消息 -> msgId: $msgId , topic :  $topic , msg :  $result ")

        val topicValue = noneNullStringValue(topic)
        // Routing is by topic prefix, so the staff-id suffix does not matter; topics that match
        // neither prefix are ignored.
        when {
            topicValue.startsWith(TOPIC_PAY) -> onReceivePayMsg(result)
            topicValue.startsWith(TOPIC_MSG) -> onReceiveMsg(result)
        }
    }

    /**
     * 自定义消息
     */
    private fun onReceiveMsg(result: String) {


    }

    /**
     * 支付消息
     */
    private fun onReceivePayMsg(result: String) {
        // If the payload does not parse, an empty map is used, so the notification and the voice
        // still run with the fields missing.
        val resultMap = JsonUtil.jsonToMap(result) ?: mapOf()
        notificationAmount(resultMap)
        playVoiceAmount(resultMap)
    }

    private fun playVoiceAmount(resultMap: Map<String, String>) {
        val price = noneNullStringValue(resultMap["price"])
        val type = noneNullStringValue(resultMap["type"])
        // Maps the same payment type codes that notificationAmount labels: "2" plays voice type 1,
        // "3" plays type 2, and any other value plays type 0.
        val voiceType = when (type) {
            "2" -> 1
            "3" -> 2
            else -> 0
        }
        VoicePlay.with(this).play(price, voiceType)
    }

    private fun notificationAmount(
        resultMap: Map<String, String>
    ) {
        val context = this
        val manager = NotificationManagerCompat.from(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel("default", "收款通知", NotificationManager.IMPORTANCE_HIGH))
        }
        val intent = Intent(context, SplashActivity::class.java)
        // Opens SplashActivity with its parent stack. Request code 0 with FLAG_UPDATE_CURRENT
        // means every payment notification shares and refreshes one PendingIntent.
        val pendingIntent = TaskStackBuilder.create(context).run {
            addNextIntentWithParentStack(intent)
            getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        }
        val paymentType = noneNullStringValue(resultMap["type"])
        val paymentTypeString = when (paymentType) {
            "2" -> "微信"
            "3" -> "支付宝"
            "4" -> "POS机"
            "5" -> "银联"
            "6" -> "现金"
            "7" -> "礼品卡"
            else -> "其它"
        }
        val price = noneNullStringValue(resultMap["price"])

        val ticker = "收款成功\t:\t${price}元[$paymentTypeString]"
        val icon = (ContextCompat.getDrawable(context, R.mipmap.icon_logo) as BitmapDrawable).bitmap

        val notification = NotificationCompat.Builder(context, "default")
                .setTicker(ticker)
                .setLargeIcon(icon)
                .setSmallIcon(R.drawable.ic_alert)
                .setContentTitle("收款成功:${price}元")
                .setContentText("${paymentTypeString}支付")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build()
        // The id comes from the current milliseconds truncated to Int, so each payment normally
        // gets a new id and its notification is added rather than replacing the last one.
        val notificationID = System.currentTimeMillis().toInt()
        manager.notify(notificationID, notification)
    }

    override fun onDestroy() {
        Bus.unReg(this)

        // Cleanup runs on a Default-dispatcher coroutine, so onDestroy returns without waiting. It
        // unsubscribes before unregistering resources and waits 100 ms before disconnecting. If
        // any step throws, runCatching skips the steps after it without reporting.
        CoroutineScope(Dispatchers.Default).launch {
            runCatching {
                mMediaPlayer?.stop()
                mMediaPlayer?.release()
                mClient?.unsubscribe(SUBSCRIBE_TOPICS)
                mClient?.unregisterResources()
                delay(100)
                mClient?.disconnect()
            }
        }
        super.onDestroy()
    }


    /**
     * An inner class, so the callbacks can read mStaffId and call dealMqttMsg and notificationMqtt
     * of this service.
     */
    inner class MQCallback : MqttCallbackExtended {
        override fun connectionLost(cause: Throwable?) {
            notificationMqtt("推送服务" + mStaffId, "连接丢失")
        }

        override fun messageArrived(topic: String?, message: MqttMessage?) {
            LogUtils.e("MQTT 收到消息 ->  " + String(message?.payload ?: byteArrayOf()))
            dealMqttMsg(topic, message)
        }

        override fun deliveryComplete(token: IMqttDeliveryToken?) {
        }

        /**
         * Runs after the first connect and after each reconnect. Only reconnects subscribe again
         * here, because the first subscription is made in the connect onSuccess listener.
         */
        override fun connectComplete(reconnect: Boolean, serverURI: String?) {
            notificationMqtt("推送服务" + mStaffId, "${if (reconnect) "重新" else ""}连接成功")
            if (reconnect) subscribeAllTopics()
        }
    }

    /**
     * Uses one fixed notification id, so each new connection or subscription status replaces the
     * one shown before.
     */
    private fun notificationMqtt(title: String, content: String) {
        val context = this
        val manager = NotificationManagerCompat.from(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel("mqtt_channel", "MQ推送", NotificationManager.IMPORTANCE_HIGH))
        }
        val icon = (ContextCompat.getDrawable(context, R.mipmap.icon_logo) as BitmapDrawable).bitmap

        val notification = NotificationCompat.Builder(context, "mqtt_channel")
                .setTicker("推送通知")
                .setLargeIcon(icon)
                .setSmallIcon(R.drawable.ic_alert)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .build()
        val notificationID = 8193
        manager.notify(notificationID, notification)
    }


}
