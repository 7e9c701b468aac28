/*
 * Order list callbacks. isLoadMore defaults to false, so callers can omit it when reporting a
 * first-page result.
 */
package com.galrizo.mobile.mvp.view

import com.galrizo.mobile.bean.bill.OrderQueryResult
import com.galrizo.mobile.mvp.BaseAppView

interface OrderListView : BaseAppView {
    fun onQueryFinish(response: OrderQueryResult, isLoadMore: Boolean = false)
    fun onCloseOrderSuccess()
}
