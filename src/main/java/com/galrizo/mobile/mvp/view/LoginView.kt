/*
 * Login screen callbacks: a successful login delivers an AppConfig, while stored credentials and a
 * Staff list arrive separately. None of them has a default body.
 */
package com.galrizo.mobile.mvp.view

import com.galrizo.mobile.bean.Staff
import com.galrizo.mobile.bean.login.AppConfig
import com.galrizo.mobile.mvp.BaseAppView

interface LoginView:BaseAppView {
    fun onLoginSuccess(appConfig: AppConfig)
    fun onLoginByWxCodeBack(result: String)
    fun onLoadDefaultAccount(email: String, pwd: String)
    fun onAccountListLoad(list: List<Staff>)
}
