/*
 * Application subclass that, when the process starts, sets up crash reporting with auto-upgrade
 * checks, HTTP defaults, routing, analytics, WeChat keys and MMKV storage. It then registers a
 * process-wide observer that plays a sound and shows a toast when the app goes to the background.
 * The GreenDao session is not opened in onCreate: initDaoSession must run before mDaoSession is
 * read.
 */
package com.galrizo.mobile

import android.app.Application
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.alibaba.android.arouter.launcher.ARouter
import com.galrizo.mobile.db.dao.DaoMaster
import com.galrizo.mobile.db.dao.DaoSession
import com.galrizo.mobile.db.helper.UpgradableOpenHelper
import com.galrizo.mobile.utils.FileUtils
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.cache.model.CacheMode
import java.io.File
import org.greenrobot.greendao.identityscope.IdentityScopeType

class App : Application() {
    /**
     * Only initDaoSession assigns this, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mDaoSession: DaoSession // GreenDao

    override fun onCreate() {
        super.onCreate()
        val context = this
        Bugly.init(context, "YOUR_BUGLY_APP_ID", false)

        // init beta
        Beta.enableNotification = true
        Beta.autoCheckUpgrade = true
        Beta.autoDownloadOnWifi = true

        initHttp()

        ARouter.init(this)
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "")
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET")
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)

        MMKV.initialize(context)

        initUniApp()

        listenerRunning()
    }

    /**
     * 应用进入后台时播放提示音并弹出提示
     */
    private fun listenerRunning(){
        val pool = SoundPool.Builder().apply {
            setMaxStreams(5)
            setAudioAttributes(AudioAttributes.Builder().apply {
                setLegacyStreamType(AudioManager.STREAM_SYSTEM)
            }.build())
        }.build()
        // SoundPool.load works asynchronously and returns an id at once; -1 is the fallback id,
        // which onStop checks before playing.
        val soundId = pool?.load(this, R.raw.background_status, 1) ?: -1

        // ProcessLifecycleOwner sends ON_STOP once when the last visible activity stops, not on
        // each activity change, so the sound and toast come once per trip to the background.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : LifecycleObserver{
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            fun onStart(){

            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            fun onStop(){
                if(soundId != -1){
                    // Both channels play at full volume, with priority 0, no loop (0) and normal
                    // rate (1F).
                    pool?.play(soundId, 1F, 1F, 0, 0, 1F)
                }
                Toast.makeText(this@App, "应用已进入后台,可能会听单异常", Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun initHttp(){
        EasyHttp.init(this)
        EasyHttp.getInstance()
            .debug("EasyHttp", false)
            .setCacheMode(CacheMode.NO_CACHE)
            .setRetryCount(0)
            .setReadTimeOut(30L * 1000)
            .setWriteTimeOut(10L * 60 * 1000)
            .setConnectTimeout(20L * 1000)
    }

    private fun initUniApp(){

    }

    /**
     * 初始化GreenDao
     */
    fun initDaoSession(context: Context) {
        val dbPath = FileUtils.getDbPath(this)
        // The file sits in the FileUtils.getDbPath directory, so with package com.galrizo.mobile
        // it is named com.galrizo.mobile_334.db.
        val dbFile =
            File(dbPath, context.packageName + "_334.db")
        val devOpenHelper =
            UpgradableOpenHelper(context, dbFile.absolutePath, null)
        val writableDatabase = devOpenHelper.writableDb
        val daoMaster = DaoMaster(writableDatabase)
        // IdentityScopeType.None turns off entity caching, so each load builds new objects instead
        // of reusing ones already in memory.
        mDaoSession = daoMaster.newSession(IdentityScopeType.None)
    }
}
