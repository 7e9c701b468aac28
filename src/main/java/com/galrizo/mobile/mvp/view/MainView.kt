/*
 * Three main-screen callbacks, each carrying a cookie string; the two success callbacks also pass
 * an AppVersion.
 */
package com.galrizo.mobile.mvp.view

import com.galrizo.mobile.bean.AppVersion
import com.galrizo.mobile.mvp.BaseAppView

interface MainView : BaseAppView {
    fun onGetUniAppInfo(av: AppVersion, cookie: String)
    fun onGetUniAppInfoFail(cookie: String)
    fun onReleaseUniAppWgt(av: AppVersion, cookie: String)
}
