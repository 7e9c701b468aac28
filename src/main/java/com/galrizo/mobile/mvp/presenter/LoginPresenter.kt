/*
 * Runs the login screen: it logs in with an account and password or with a WeChat code, turns the
 * returned token into a seller cookie, fetches the app config with it, saves that config and hands
 * it to the view. A password login first stores the account, then passes its token to
 * getAppConfig, so every successful login ends in the same config step. Saved accounts are read
 * from and written to the default MMKV store under the companion keys, on background coroutines
 * when the view is not involved.
 */
package com.galrizo.mobile.mvp.presenter

import com.galrizo.mobile.bean.Staff
import com.galrizo.mobile.bean.login.AppConfig
import com.galrizo.mobile.mvp.view.LoginView
import com.galrizo.mobile.request.Api
import com.galrizo.mobile.request.NetworkManager
import com.galrizo.mobile.utils.JsonUtil
import com.galrizo.mobile.utils.MkvUtils
import com.galrizo.mobile.utils.isPhoneNumber
import com.galrizo.mobile.utils.noneNullStringValue
import com.hannesdorfmann.mosby3.mvp.MvpNullObjectBasePresenter
import com.tencent.mmkv.MMKV
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginPresenter : MvpNullObjectBasePresenter<LoginView>() {
    companion object {
        private const val KEY_EMAIL = "STAFF_EMAIL"
        private const val KEY_PWD = "STAFF_PWD"
        private const val KEY_JSON = "STAFF_JSON_LIST"
    }


    /**
     * isPhoneNumber picks the field: a phone number goes in p_phone with email left blank, and
     * anything else goes in email with p_phone blank, so only one of the two fields is ever
     * filled.
     */
    fun login(account: String, pwd: String) {
        view.showLoading("登录中...", true, 0L)

        val request = NetworkManager.create(Api.LOGIN)
            .params("email", if (isPhoneNumber(account)) "" else account)
            .params("p_phone", if (isPhoneNumber(account)) account else "")
            .params("passwd", pwd)
            .params("loginService", "Pc")

        // The fail lambda comes first and the success lambda is trailing; both hide the loading
        // indicator before acting.
        NetworkManager.request(request, {
                view.hideLoading()
                view.showToast("登录失败 $it")
            }) {
                view.hideLoading()
                saveAccount(account, pwd)
                // The account is saved before the token is read, so it is kept even if the config
                // request that follows fails.
                val token = JsonUtil.getV(it, "token", "")
                getAppConfig(token)
            }
    }

    fun loadAccountList() {

        // Unlike loadAccount, this reads MMKV on the calling thread and parses the stored JSON
        // into a Staff list before handing it to the view.
        val mKV = MMKV.defaultMMKV()
        var jsonList = mKV.getString(KEY_JSON, "")
        jsonList = noneNullStringValue(jsonList)
        val staffList = JsonUtil.parseListByFastJson(jsonList, Staff::class.java)
        view.onAccountListLoad(staffList)
    }

    fun loginByWxCode(code: String) {

        val url = "https://mc.shop-login.example/Seller/PassPort/Front/login?" +
                "loginService=WxMobile&" +
                "code=$code"

        view.showLoading("请求登录中")

        EasyHttp.get(url).execute(object : SimpleCallBack<String>() {
            override fun onError(e: ApiException) {
                view.hideLoading()
                view.showToast("登录失败!")
            }

            override fun onSuccess(t: String?) {
                view.hideLoading()
                val errcode = JsonUtil.getV(t.toString(), "errcode", 0)
                val errmsg = JsonUtil.getV(t.toString(), "errmsg", "")
                val data = JsonUtil.getV(t.toString(), "data", "")
                // Only errcode 0 counts as success; the token then sits inside the nested data
                // object, not at the top level of the response.
                if (errcode == 0) {
                    val token = JsonUtil.getV(data, "token", "")
                    getAppConfig(token)

                } else {
                    view.showToast("登录失败:$errmsg")
                }

            }


        })


    }

    /**
     * 登录成功之后，获取配置信息 userFuncCash
     */
    fun getAppConfig(token: String) {
        // Normalises the token to cookie form: "abc" becomes "seller=abc", while "seller=abc" is
        // kept as is.
        val cookieToken = if (token.startsWith("seller=")) {
            token
        } else {
            "seller=$token"
        }

        val httpMap = mutableMapOf<String, String>()
        httpMap["service"] = "userFuncCash"
        val request = NetworkManager.create(Api.GET_APP_CONFIG, cookieToken, httpMap)

        NetworkManager.request(request, AppConfig::class.java,
                fail = {
                    view.showWarningDialog(it)
                    view.hideLoading()
                },
                success = {
                    view.hideLoading()
                    it.cookieStr = cookieToken
                    MkvUtils.saveAppConfig(it)
                    view.onLoginSuccess(it)

                })

        // Loading is shown after the request is issued, and both callbacks hide it.
        view.showLoading("获取配置中...")

    }


    /**
     * 加载默认账号
     */
    fun loadAccount() {

        // Storage is read on the Default dispatcher, and the result is posted back on Main so that
        // the view is only called there.
        CoroutineScope(Dispatchers.Default).launch {
            val mKV = MMKV.defaultMMKV()
            var defaultAccount = mKV.getString(KEY_EMAIL, "")
            var defaultPwd = mKV.getString(KEY_PWD, "")
            // getString may return null, so both values are made non-null before they reach the
            // view.
            defaultAccount = noneNullStringValue(defaultAccount)
            defaultPwd = noneNullStringValue(defaultPwd)
            withContext(Dispatchers.Main) {
                view.onLoadDefaultAccount(defaultAccount, defaultPwd)
            }

        }

    }

    /**
     * 保存用户账号; the password is not kept, and one saved by an earlier version is blanked
     */
    private fun saveAccount(email: String, pwd: String) {
        CoroutineScope(Dispatchers.Default).launch {
            val mKV = MMKV.defaultMMKV()
            mKV.putString(KEY_EMAIL, email)
            // The password key is overwritten with an empty string, so no password stays stored
            // after a login.
            mKV.putString(KEY_PWD, "")

        }

    }

    /**
     * 保存账号列表
     */
    private fun saveToDataBase(data: String) {
        CoroutineScope(Dispatchers.Default).launch {
            val mKV = MMKV.defaultMMKV()
            // Writes the raw JSON under the same key that loadAccountList reads and parses.
            mKV.putString(KEY_JSON, data)

        }

    }

    fun queryStaffFromServer(host: String, cookieStr: String, storeId: String) {
    }


}
