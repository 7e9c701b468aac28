/*
 * Fetches order totals for the configured store and staff over a time window and hands the typed
 * OrderSummary to the view. init must run first, because getSummary reads the store id, staff id
 * and cookie from the stored config.
 */
package com.galrizo.mobile.mvp.presenter

import com.galrizo.mobile.bean.login.AppConfig
import com.galrizo.mobile.bean.order.OrderSummary
import com.galrizo.mobile.mvp.view.OrderSummaryView
import com.galrizo.mobile.request.Api
import com.galrizo.mobile.request.NetworkManager
import com.galrizo.mobile.request.ReqUtils
import com.galrizo.mobile.utils.DateUtils
import com.galrizo.mobile.utils.notNull
import com.hannesdorfmann.mosby3.mvp.MvpNullObjectBasePresenter

class OrderSummaryPresenter : MvpNullObjectBasePresenter<OrderSummaryView>() {
    private var mAppConfig: AppConfig? = null

    private var mEncryptKey = ""
    fun init(appConfig: AppConfig?) {
        this.mEncryptKey = notNull(appConfig?.encryptSignKey)
        this.mAppConfig = appConfig
    }

    /**
     * Both bounds are Long values passed unchanged to ReqUtils; callers can omit either one to use
     * the DateUtils defaults.
     */
    fun getSummary(startTime: Long = DateUtils.getTodayStartLong(), endTime: Long = DateUtils.getCurTimeLong()) {
        val storeId = notNull(mAppConfig?.userInfo?.storeId)
        val staffId = notNull(mAppConfig?.userInfo?.staffId)
        val params = ReqUtils.buildGetOrderSummaryReq(startTime, endTime, storeId, staffId)
        view.showLoading("加载中请稍等...")
        // Unlike the order list requests, this one carries the cookie string, and NetworkManager
        // itself converts the response into an OrderSummary before the success lambda runs.
        NetworkManager.request(NetworkManager.create(Api.ORDER_SUMMARY, notNull(mAppConfig?.cookieStr), params), OrderSummary::class.java, {
            view.hideLoading()
            view.showToast("获取数据失败:$it")
        }) {
            view.hideLoading()
            view.onLoadSummary(it)
        }
    }
}
