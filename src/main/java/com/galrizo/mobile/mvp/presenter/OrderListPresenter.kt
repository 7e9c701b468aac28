/*
 * Drives the order list screen: init stores the app config, and the seller id, staff id, store id
 * and signing key that each request needs are read from it, so init must run before the other
 * calls. closeOrder and queryOrders each build a signed parameter string with SignRequestBuilder
 * and send it through NetworkManager. Both show loading first, and hide it in the failure and
 * success callbacks before updating the view. Query responses are parsed from JSON off the main
 * thread in parseData, then passed to the view along with the isLoadMore flag. The Mosby
 * null-object base class makes view calls do nothing while no view is attached.
 */
package com.galrizo.mobile.mvp.presenter

import com.galrizo.mobile.bean.bill.OrderQueryResult
import com.galrizo.mobile.bean.login.AppConfig
import com.galrizo.mobile.bean.request.GetOrderListRequest
import com.galrizo.mobile.bean.request.SignRequestBuilder
import com.galrizo.mobile.mvp.view.OrderListView
import com.galrizo.mobile.request.Api
import com.galrizo.mobile.request.NetworkManager
import com.galrizo.mobile.utils.Checker
import com.galrizo.mobile.utils.JsonUtil
import com.galrizo.mobile.utils.notNull
import com.galrizo.mobile.utils.toDate
import com.hannesdorfmann.mosby3.mvp.MvpNullObjectBasePresenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OrderListPresenter : MvpNullObjectBasePresenter<OrderListView>() {
    private var config: AppConfig? = null

    private var mEncryptKey = ""
    /**
     * Must be called before closeOrder or queryOrders, which read their ids and key from the
     * stored config rather than from their parameters.
     */
    fun init(appConfig: AppConfig?) {
        notNull(appConfig?.cookieStr)
        this.mEncryptKey = notNull(appConfig?.encryptSignKey)
        this.config = appConfig
    }

    /**关闭订单*/
    fun closeOrder(tid: String) {
        view.showLoading("关闭中...")
        val sellerId = notNull(config?.userInfo?.sellerId)
        val staffId = notNull(config?.userInfo?.staffId)
        val encryptKey = notNull(config?.encryptSignKey)
        val params = SignRequestBuilder().init(sellerId, staffId, encryptKey)
                .addParam("service", "unified.newRetail.closedOrder")
                .addParam("tid", tid)
                .build()
        // The first lambda receives the error text and the second runs on success; both hide the
        // loading shown above before updating the view.
        NetworkManager.request(NetworkManager.create(Api.URL_CLOSE_ORDER, params), {
            view.hideLoading()
            view.showWarningDialog("关闭失败:$it")
        }) {
            view.hideLoading()
            view.onCloseOrderSuccess()
        }
    }

    /**订单查询*/
    fun queryOrders(request: GetOrderListRequest, isLoadMore: Boolean = false) {
        request.storeId = notNull(config?.userInfo?.storeId)
        // Any query but a load-more replaces the list, so it starts again from the first page.
        if (!isLoadMore) request.page = 1
        val sellerId = notNull(config?.userInfo?.sellerId)
        val staffId = notNull(config?.userInfo?.staffId)
        // The trade type is passed as vpos here, which replaces the builder's cashier default.
        val params = buildGetStoreOrderListReq(sellerId, staffId, notNull(config?.encryptSignKey), request, "vpos")
        view.showLoading("加载中...")
        NetworkManager.request(NetworkManager.create(Api.STORE_ORDER_LIST, params), {
            view.hideLoading()
            view.showToast(it)
        }) {
            view.hideLoading()
            // Loading is hidden before parsing starts, so the view shows no indicator while the
            // JSON is read.
            parseData(it) {
                view.onQueryFinish(it, isLoadMore)
            }
        }
    }

    /**获取门店订单列表*/
    private fun buildGetStoreOrderListReq(sellerId: String, staffId: String, key: String, req: GetOrderListRequest, tradeType: String = "cashier"): String {
        val builder = SignRequestBuilder().init(sellerId, staffId, key)
        builder.params["range_time"] = "creat_time"
        builder.params["trade_type"] = tradeType//vpos,cashier
        // The status filter is sent as a single comma-separated string.
        builder.params["status"] = notNull(req.orderStatus, "TRADE_FINISHED,REFUND_PENDING,REFUND_SUCCESS")
        // Both time bounds are formatted to whole seconds; the order-number and phone cases below
        // blank them again.
        builder.params["start_time"] = req.start_time.toDate("yyyy-MM-dd HH:mm:ss")
        builder.params["end_time"] = req.end_time.toDate("yyyy-MM-dd HH:mm:ss")
        builder.params["page"] = req.page.toString()
        builder.params["page_size"] = req.page_size.toString()
        builder.params["staff_id"] = ""
        // The staff id is sent as user_id, while staff_id stays empty in every branch.
        builder.params["user_id"] = staffId
        // With empty query text, or a queryType other than 0 to 3, only the status, time and
        // paging filters apply.
        if (Checker.isNotEmpty(req.queryText)) {
            when (req.queryType) {
                // 按订单号查询
                0 -> {
                    builder.params["tid"] = notNull(req.queryText)
                    builder.params["start_time"] = ""
                    builder.params["end_time"] = ""
                    builder.params["staff_id"] = ""
                }
                // 按会员手机号查询
                1 -> {
                    builder.params["member_phone"] = notNull(req.queryText)
                    builder.params["start_time"] = ""
                    builder.params["end_time"] = ""
                    builder.params["staff_id"] = ""
                }
                // 按商品查询
                2, 3 -> {
                    // Goods searches keep the start and end times, so matches stay limited to the
                    // chosen dates.
                    builder.params["query_goods_val"] = notNull(req.queryText)
                }
            }
        }
        return builder.build()
    }

    private fun parseData(data: String, func: (OrderQueryResult) -> Unit) {
        // JSON parsing runs on the IO dispatcher, and the result or the failure toast is delivered
        // on Main because both touch the view.
        CoroutineScope(Dispatchers.IO).launch {
            val result = JsonUtil.parseByFastJson(data, OrderQueryResult::class.java)
            withContext(Dispatchers.Main) {
                // A null parse result leads to a toast instead of onQueryFinish, so the list is
                // left unchanged.
                if (result != null) {
                    func.invoke(result)
                } else {
                    view.showToast("加载失败:json解析失败")
                }
            }
        }
    }
}
