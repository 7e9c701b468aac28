/*
 * Loads the summary and the ranked list of sales data with no store filter. The caller supplies
 * the time range and list options in a SalesDataRequest. init saves the host, token and cookie and
 * must run before either query. queryHeaderData and queryRankData are separate calls: each posts
 * one request, hides loading when it returns, and gives the TodayDataView either parsed data or an
 * error toast. Once the view is detached, Mosby's null object makes late callbacks do nothing.
 */
package com.galrizo.mobile.mvp.presenter

import com.galrizo.mobile.bean.HeaderData
import com.galrizo.mobile.bean.SalesDataRequest
import com.galrizo.mobile.mvp.view.TodayDataView
import com.galrizo.mobile.request.Api
import com.galrizo.mobile.request.ReqUtils
import com.galrizo.mobile.utils.HttpResultUtil
import com.hannesdorfmann.mosby3.mvp.MvpNullObjectBasePresenter
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

class TodayDataPresenter : MvpNullObjectBasePresenter<TodayDataView>() {

    var mHost = ""
    var mToken = ""
    var mCookie=""

    fun init(host: String, token:String, cookie:String) {
        mHost = host
        mToken = token
        mCookie = cookie
    }

    fun queryHeaderData(req:SalesDataRequest) {

        // The store and second filter are both empty, so only req.start_time and req.end_time
        // narrow the summary; every other field of req is ignored here.
        val params = ReqUtils.buildQueryTodayHeaderDataReq("", "",req.start_time, req.end_time)

        view.showLoading("查询中...")
        EasyHttp.post(mHost + Api.QUERY_HEADER_DATA + "?token=" + mToken)
                .headers("cookie", mCookie)
                .params(params)
                .execute(object : SimpleCallBack<String>() {
                    override fun onError(e: ApiException?) {
                        view.hideLoading()
                        view.showToast("查询失败:" + e?.message)
                    }
                    override fun onSuccess(str: String?) {
                        view.hideLoading()
                        val result = HttpResultUtil.getResult(
                                str.toString(),
                                HeaderData::class.java
                        )
                        if (result.isOk) {
                            val data = result.data
                            // Null data or null fields default to 0. For example, a response with
                            // only saleCount 3 reaches the view as 0, 3, 0, 0, 0, 0, in the order
                            // realAmount, saleCount, saleAmount, returnCount, returnAmount,
                            // leftStock.
                            val saleAmount = data?.saleAmount ?: 0
                            val saleCount = data?.saleCount ?: 0
                            val realAmount = data?.realAmount ?: 0
                            val returnCount = data?.returnCount ?: 0
                            val returnAmount = data?.returnAmount ?: 0
                            val leftStock = data?.leftStock ?: 0

                            view.setCardViewData(realAmount, saleCount, saleAmount, returnCount, returnAmount, leftStock)
                        } else {
                            view.showToast("查询失败:" + result.msg)
                        }
                    }
                })
    }

    fun queryRankData(req:SalesDataRequest) {

        // req is passed as it is, so the caller must set store_id, trade_type, the sort fields,
        // group_type and the times; nothing is filled in here.
        val params = ReqUtils.buildQuerySalesDataList(req)

        view.showLoading("查询中...")

        EasyHttp.post(mHost + Api.QUERY_DATA_RANK_LIST + "?token=" + mToken)
                .headers("cookie", mCookie)
                .params(params)
                .execute(object : SimpleCallBack<String>() {
                    override fun onError(e: ApiException?) {
                        view.hideLoading()
                        view.showToast("查询失败:" + e?.message)
                    }
                    override fun onSuccess(str: String?) {
                        view.hideLoading()
                        HttpResultUtil.getDataRankResult(str.toString(),
                                { result ->
                                    if (result.isOk) {
                                        val data = result.data
                                        // A null list becomes an empty ArrayList, so
                                        // onQuerySuccess always receives a list.
                                        val list = if (data == null) ArrayList() else data
                                        view.onQuerySuccess(list)
                                    } else {
                                        view.showToast("查询失败:" + result.msg)
                                    }
                                })
                    }
                })
    }
}
