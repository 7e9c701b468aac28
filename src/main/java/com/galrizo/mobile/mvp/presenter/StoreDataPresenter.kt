/*
 * Loads sales figures for one store and passes them to a StoreDataView. queryHeaderData posts a
 * summary request and then, without waiting, starts a ranked-list request through queryData. Both
 * use the host, token, cookie and store id saved by init, so init must run first; until then every
 * field is an empty string. Each callback hides the loading indicator, then either hands parsed
 * data to the view or shows a toast with the error text. The view comes from Mosby's null-object
 * presenter, so these calls do nothing once the view is detached.
 */
package com.galrizo.mobile.mvp.presenter

import com.galrizo.mobile.bean.HeaderData
import com.galrizo.mobile.bean.SalesDataRequest
import com.galrizo.mobile.mvp.view.StoreDataView
import com.galrizo.mobile.request.Api
import com.galrizo.mobile.request.ReqUtils
import com.galrizo.mobile.utils.HttpResultUtil
import com.hannesdorfmann.mosby3.mvp.MvpNullObjectBasePresenter
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException

class StoreDataPresenter : MvpNullObjectBasePresenter<StoreDataView>(){

    /**
     * Settings shared by both queries: the host is the URL prefix, the token goes in the query
     * string, the cookie goes in a header and the store id filters the data.
     */
    var mHost = ""
    var mToken = ""
    var mStoreId = ""
    var mCookie=""

    fun init(host: String, token:String, cookie:String, storeId:String) {
        mHost = host
        mToken = token
        mCookie = cookie
        mStoreId = storeId
    }

    /**
     * When no range is given, the default of -1 for each bound is passed unchanged to both request
     * builders.
     */
    fun queryHeaderData(startTime:Long = -1, endTime:Long = -1) {

        // The store filter comes from mStoreId; the second filter argument is always empty here.
        val params = ReqUtils.buildQueryTodayHeaderDataReq(mStoreId, "",startTime, endTime)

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
                            // A null data object or any missing field becomes 0, so the view
                            // always gets six values.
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

        // This starts as soon as the summary request is queued, not when it finishes. Both
        // requests run together, and each shows and hides loading on its own. The fixed 1, 1 and
        // -1 fill saleType, sortBy and orderBy.
        queryData(1,1,-1, startTime, endTime)
    }

    fun queryData(saleType:Int, sortBy:Int, orderBy:Int, startTime:Long = -1, endTime:Long = -1) {

        val request = SalesDataRequest()
        request.store_id = mStoreId
        request.trade_type = saleType
        request.sort_type = sortBy
        request.sort_sing = orderBy
        // saleType, sortBy and orderBy are copied into trade_type, sort_type and sort_sing, but
        // group_type is fixed at 6 on every call.
        request.group_type = 6
        request.start_time = startTime
        request.end_time = endTime

        val params = ReqUtils.buildQuerySalesDataList(request)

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
                        // The rank parser returns its result through the lambda.
                        HttpResultUtil.getDataRankResult(str.toString(),
                                { result ->
                                    if (result.isOk) {
                                        val data = result.data
                                        // A null list becomes an empty ArrayList, so
                                        // onQuerySuccess never receives null.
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
