package com.galrizo.mobile.mvp.view

import com.galrizo.mobile.bean.Staff
import com.galrizo.mobile.bean.login.AppConfig
import com.galrizo.mobile.mvp.BaseAppView

interface LoginView:BaseAppView {
    /**
     * appConfig is nullable, so a success without configuration must be handled.
     */
    fun onLoginSuccess(appConfig: AppConfig?)
    fun onLoginByWxCodeBack(result: String)
    fun onLoadDefaultAccount(email: String, pwd: String)
    fun onAccountListLoad(list: MutableList<Staff>?)
}
