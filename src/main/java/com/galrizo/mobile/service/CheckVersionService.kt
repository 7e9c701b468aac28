/*
 * Checks for a newer app build in the background. Each start downloads a version JSON and compares
 * its version number with BuildConfig.VERSION_CODE. If the server's number is higher, it downloads
 * the APK, checks its MD5 and posts an UPDATE_APP bus event with the file path and the version.
 * Each step reports through a (Boolean, String) callback that carries a success flag and a file
 * path. The service stops itself when the version file is missing or unreadable, when no newer
 * build exists, and after posting the event. It joins the bus in onCreate and leaves it in
 * onDestroy.
 */
package com.galrizo.mobile.service

import android.app.Service
import android.content.Intent
import android.os.Environment
import android.os.IBinder
import com.galrizo.mobile.BuildConfig
import com.galrizo.mobile.bean.AppVersion
import com.galrizo.mobile.bus.Bus
import com.galrizo.mobile.bus.BusEvent
import com.galrizo.mobile.bus.EventCode
import com.galrizo.mobile.utils.FileUUIDUtils
import com.galrizo.mobile.utils.JsonUtil
import com.galrizo.mobile.utils.LogUtils
import com.galrizo.mobile.utils.UiUtils
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.DownloadProgressCallBack
import com.zhouyou.http.exception.ApiException
import org.greenrobot.eventbus.Subscribe
import java.io.File

class CheckVersionService : Service(){

    override fun onCreate() {
        // Registration is needed for the @Subscribe handler and is paired with unReg in onDestroy.
        Bus.reg(this)
        super.onCreate()
    }

    override fun onDestroy() {

        LogUtils.e("onDestroy", true)

        Bus.unReg(this)
        super.onDestroy()
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // Each start command runs a fresh check, so repeated starts trigger repeated downloads.
        checkVersion()

        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    @Subscribe
    fun onBusEvent(e: BusEvent){
    }


    private fun checkVersion(){

        // Receives the downloaded JSON path; a false result, an unparsable file or a version not
        // above the installed one all end the service.
        val onVersionInfo: (Boolean, String)->Unit = onVersionInfo@{ result: Boolean, path: String ->
            if (result){
                val version = JsonUtil.readJsonFile(File(path), AppVersion::class.java)

                version?: run {
                    stopSelf()
                    return@onVersionInfo
                }

                if (BuildConfig.VERSION_CODE < version.version){
                    needUpdate(version)
                }else{
                    stopSelf()
                }

            }else{
                stopSelf()
            }
        }

        // POS devices read a different version file path from other devices.
        val name_suffix = if (UiUtils.isPosMachine()) "ddb-mobile-pos" else "ddb-mobile"
        // The current time is added as a query value, so each request URL differs.
        downloadVersionInfo("https://downloads.example/apps/$name_suffix/version_server.json?v=${System.currentTimeMillis()}",onVersionInfo)
    }

    private fun needUpdate(av:AppVersion){

        // Only a successful download posts the event and stops the service.
        val func:(Boolean, String)->Unit = { result: Boolean, path: String ->
            if (result) {
                LogUtils.e("post: av", true)
                Bus.post(BusEvent(EventCode.UPDATE_APP, path, av))
                stopSelf()
            }
        }

        downloadApk(av, func)
    }

    private fun downloadVersionInfo(url: String,func: (Boolean, String) -> Unit){
        val downloadProgressCallBack = object: DownloadProgressCallBack<File>(){
            override fun onStart() {
                LogUtils.e("onStart")
            }

            override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {

            }

            override fun onError(e: ApiException?) {
                LogUtils.e("onError ${e?.message}")
                func(false, "")
            }

            override fun onComplete(path: String?) {
                LogUtils.e("onComplete $path")
                // A null path calls nothing, so the caller is not notified.
                path?.let {
                    func(true,it)
                }
            }
        }

        // Saved under a fixed name in the app's external downloads directory.
        EasyHttp.downLoad(url)
            .savePath(applicationContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath)
            .saveName("version_server.json")
            .execute(downloadProgressCallBack)
    }

    private fun downloadApk(av: AppVersion,func: (Boolean, String) -> Unit){

        val version = av.version
        val type = ".apk"
        // The APK is named by its version number, so version 42 gives 42.apk and each version gets
        // its own cached file.
        val apkName = "$version$type"

        val url = av.url
        val md5 = av.md5

        fun apkFile(): File {
            return File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apkName)
        }

        val file: File = apkFile()
        // A cached APK whose MD5 matches the server's value is reused without a new download.
        if (file.exists() && md5 == FileUUIDUtils.getFileMD5(file)){

            LogUtils.e("本地apk已经存在")

            func(true, file.absolutePath)
            return
        }

        // Percentage of bytes received: 512 of 2048 gives 25. Float division means a contentLength
        // of zero throws no exception.
        val getPercent: (Long, Long) -> Int = { bytesRead, contentLength ->
            (bytesRead.toFloat() / contentLength * 100).toInt()
        }

        val downloadProgressCallBack = object: DownloadProgressCallBack<File>(){
            override fun onStart() {
                LogUtils.e("apk下载开始")
            }

            override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {

                val percent = getPercent(bytesRead, contentLength)

                LogUtils.e("apk下载中 -> $percent%")
            }

            override fun onError(e: ApiException?) {
                LogUtils.e("apk下载异常-> ${e?.message}")
                func(false, "")
            }

            override fun onComplete(path: String?) {
                LogUtils.e("apk下载完成 $path")
                // Checks the file at the expected name, not the path reported by the downloader.
                // On an MD5 mismatch only a log line is written and func is not called.
                val file = apkFile()

                val md5_remote = md5
                val md5_local = FileUUIDUtils.getFileMD5(file)

                if (md5_remote == md5_local){
                    func(true, file.absolutePath)
                }else{
                    LogUtils.e("apk校验MD5不通过 \n remote : $md5_remote \t local : $md5_local")
                }
            }
        }

        EasyHttp.downLoad(url)
            .savePath(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath)
            .saveName(apkName)
            .execute(downloadProgressCallBack)
    }
}
