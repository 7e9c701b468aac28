/*
 * Loads dashboard figures for a view: today's summary totals, a sales line chart and two ranking
 * lists. Each query is a POST to mHost plus an endpoint path, with mToken appended as a query
 * parameter and mCookie sent as a cookie header, so init must run first. queryHeaderData starts
 * its own request and then starts the chart, store-rank and product-rank queries without waiting
 * for the header response. Each request shows and hides the loading indicator on its own. Each
 * callback either passes parsed data to the view or shows a toast with the server message or the
 * exception message.
 */
package com.galrizo.mobile.mvp.presenter

import com.galrizo.mobile.bean.ChartSaleData
import com.galrizo.mobile.bean.Goods
import com.galrizo.mobile.bean.HeaderData
import com.galrizo.mobile.bean.HttpResult
import com.galrizo.mobile.bean.SalesDataRequest
import com.galrizo.mobile.mvp.view.MainDataView
import com.galrizo.mobile.request.Api
import com.galrizo.mobile.request.ReqUtils
import com.galrizo.mobile.utils.DateUtils
import com.galrizo.mobile.utils.HttpResultUtil
import com.hannesdorfmann.mosby3.mvp.MvpNullObjectBasePresenter
import com.zhouyou.http.EasyHttp
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import com.zhouyou.http.model.HttpParams

/**
 * Extends the null-object presenter, so view calls made in callbacks that arrive after the view
 * detaches go to a no-op view rather than to null.
 */
class MainDataPresenter : MvpNullObjectBasePresenter<MainDataView>() {

    /**
     * The three connection fields are read each time a request URL and header are built, so later
     * changes to them affect only requests started afterwards.
     */
    var mHost: String = ""
    var mToken: String = ""
    var mCookie: String = ""

    fun init(host: String, cookie: String, token: String) {
        mHost = host
        mToken = token
        mCookie = cookie
    }

    //查询头部数据
    fun queryHeaderData() {
        val params: HttpParams = ReqUtils.buildQueryTodayHeaderDataReq()
        view.showLoading("查询中...")
        EasyHttp.post(mHost + Api.QUERY_HEADER_DATA + "?token=" + mToken).apply {
            headers("cookie", mCookie)
        }.params(params).execute(object : SimpleCallBack<String>() {
            override fun onError(e: ApiException?) {
                view.hideLoading()
                view.showToast("查询失败:" + e?.message)
            }

            override fun onSuccess(t: String?) {

                view.hideLoading()
                // t.toString() turns a null body into the text "null" rather than throwing before
                // parsing into HttpResult<HeaderData>.
                val result = HttpResultUtil.getResult(t.toString(), HeaderData::class.java)
                if (result.isOk()) {
                    // When data or any of its fields is null, that summary figure falls back to 0.
                    view.setViewSummarize(
                        result.data?.realAmount ?: 0,
                        result.data?.saleCount ?: 0,
                        result.data?.leftStock ?: 0
                    )
                } else {
                    view.showToast("查询失败:" + result.msg)
                }
            }
        })

        //联动查询折现数据
        queryLineChartData(1)
        //联动查询Rank数据
        queryStoreRank(false, 1)
        // Both ranks start with orderBy false, which becomes a sort sign of -1, and with sortType
        // 1.
        queryProductRank(false, 1)
    }

    //查询分析数据
    fun queryLineChartData(dateType: Int) {
        val params: HttpParams = ReqUtils.buildQueryLineChartDataReq(dateType)
        view.showLoading("查询中...")
        EasyHttp.post(mHost + Api.QUERY_LINE_CHART_DATA + "?token=" + mToken).apply {
            headers("cookie", mCookie)
        }.params(params).execute(object : SimpleCallBack<String>() {
            override fun onError(e: ApiException?) {
                view.hideLoading()
                view.showToast("查询失败:" + e?.message)
            }

            override fun onSuccess(t: String?) {

                view.hideLoading()
                val result = HttpResultUtil.getLineDataResult(t.toString())
                if (result.isOk()) {
                    // The parsed data is handed to the view as a list of chart points.
                    view.onQueryLineData(result.data as List<ChartSaleData>)
                } else {
                    view.showToast("查询失败:" + result.msg)
                }
            }
        })
    }

    /**
     * Product rank sends group type 1, and its query type 1 routes the result to
     * onQueryProductRank.
     */
    fun queryProductRank(orderBy: Boolean, sortType: Int) {
        queryRank(1, 1, sortType, orderBy)
    }

    /**
     * Store rank sends group type 6, and its query type 2 routes the result to onQueryStoreRank.
     */
    fun queryStoreRank(orderBy: Boolean, sortType: Int) {
        queryRank(6, 2, sortType, orderBy)
    }

    // queryType: 1 = product rank, 2 = store rank
    private fun queryRank(
        groupType: Int,
        queryType: Int,
        sortType: Int,
        orderBy: Boolean
    ) {
        // For example, queryStoreRank(false, 1) produces sortSig -1, and orderBy true produces 1.
        val sortSig: Int = if (orderBy) {
            1
        } else {
            -1
        }

        // trade_type is fixed at 1, and the time window runs between the two DateUtils values.
        val request = SalesDataRequest().apply {
            this.group_type = groupType
            this.trade_type = 1
            this.sort_type = sortType
            this.sort_sing = sortSig
            this.start_time = DateUtils.getWeekAgoTime()
            this.end_time = DateUtils.getYesterdayEndLong()
        }
        val params: HttpParams = ReqUtils.buildQuerySalesDataList(request)
        view.showLoading("查询中...")
        EasyHttp.post(mHost + Api.QUERY_DATA_RANK_LIST + "?token=" + mToken).apply {
            headers("cookie", mCookie)
        }.params(params).execute(object : SimpleCallBack<String>() {
            override fun onError(e: ApiException?) {
                view.hideLoading()
                view.showToast("查询失败:" + e?.message)
            }

            override fun onSuccess(t: String?) {

                view.hideLoading()
                // The parser delivers its result through this lambda instead of returning it.
                HttpResultUtil.getDataRankResult(t.toString()) { result: HttpResult<List<Goods>> ->

                    if (result.isOk()) {
                        // Null data becomes an empty list, so the view never receives null.
                        val goodList: List<Goods> = result.data ?: ArrayList<Goods>()
                        // orderBy and sortType are passed back so the view can tell which sort
                        // this list answers; a queryType other than 1 or 2 matches no branch and
                        // the list is dropped.
                        when (queryType) {
                            2 -> {
                                view.onQueryStoreRank(orderBy, sortType, goodList)
                            }
                            1 -> {
                                view.onQueryProductRank(orderBy, sortType, goodList)
                            }
                        }
                    } else {
                        view.showToast("查询失败:" + result.msg)
                    }
                }
            }
        })
    }
}
