/*
 * Checks for and downloads a newer package of an embedded mini-program for a main view.
 * getUniAppInfo fetches version metadata with a plain GET, adding "/dev" to the key when
 * Api.IS_DEBUG is set. It hands the parsed AppVersion and the caller's cookie to the view.
 * updateUniApp then downloads the package from av.url into filePath, reporting progress as a
 * percentage, and passes control to releaseUniAppWgt when the download completes.
 */
package com.galrizo.mobile.mvp.presenter

import com.galrizo.mobile.bean.AppVersion
import com.galrizo.mobile.mvp.view.MainView
import com.galrizo.mobile.request.Api
import com.galrizo.mobile.utils.HttpResultUtil
import com.hannesdorfmann.mosby3.mvp.MvpNullObjectBasePresenter
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.DownloadProgressCallBack
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import java.io.File

class MainPresenter : MvpNullObjectBasePresenter<MainView>() {
    var mHost: String = ""
    var mToken: String = ""
    var mCookie: String = ""

    /**
     * Converts byte counts to a whole percentage: 512 of 2048 gives 25, and a zero or unknown
     * total gives 0 instead of dividing by zero.
     */
    val getPercent: (Long, Long) -> Int = { currentSize: Long, totalSize: Long ->
        if (totalSize > 0) (currentSize.toFloat() / totalSize * 100).toInt() else 0
    }

    fun init(host: String, cookie: String, token: String) {
        mHost = host
        mToken = token
        mCookie = cookie
    }

    fun getUniAppInfo(cookie:String){
        //获取最新小程序的信息
        val resUrl:String="https://api.shop-helper.example/Faas/JsonDB/Api/GET?key=ddbSys/Config/Miniprogram/version"
            .plus(if (Api.IS_DEBUG) "/dev" else "")
        EasyHttp.get(resUrl)
            .execute(object : SimpleCallBack<String>() {
            // On a network failure the view gets a warning and onGetUniAppInfoFail(cookie), so it
            // can carry on without an update.
            override fun onError(e: ApiException?) {
                view.showWarningDialog("资源获取失败")
                view.onGetUniAppInfoFail(cookie)
            }

            override fun onSuccess(t: String?) {
                view.hideLoading()
                val result = HttpResultUtil.getResult(t.toString(), AppVersion::class.java)
                if (result.isOk) {
                    // A successful response with null data shows the same warning as a network
                    // failure.
                    result.data?.let{
                        view.onGetUniAppInfo(it,cookie)
                    }?:view.showWarningDialog("资源获取失败")
                } else {
                    view.showWarningDialog(result.msg)
                }
            }
        })
        view.showLoading("资源加载中...")
    }


    fun updateUniApp(av:AppVersion,filePath:String,cookie:String) {
        val url=av.url
        view.showLoading("资源加载中...")
        // The file is named from the version, so versionName "1.2.0" is saved as "1.2.0.wgt" under
        // filePath.
        EasyHttp.downLoad(url).savePath(filePath).saveName(av.versionName.plus(".wgt")).execute(object : DownloadProgressCallBack<File>(){
            override fun onError(e: ApiException?) {
                view.showWarningDialog("资源加载失败"+e?.message)
                view.hideLoading()
            }

            // Called repeatedly during the transfer, and each call's byte counts are turned into a
            // percentage for the progress display.
            override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
                val percent = getPercent(bytesRead, contentLength)
                view.setLoadingProgress(percent)
            }

            // Loading is hidden before the hand-off, which receives the same version, directory
            // and cookie that this download was started with.
            override fun onComplete(path: String?) {
                view.hideLoading()
                releaseUniAppWgt(av,filePath,cookie)
            }

            override fun onStart() {
            }

        })
    }

    private fun releaseUniAppWgt(av:AppVersion,filePath:String,cookie:String) {

    }
}
