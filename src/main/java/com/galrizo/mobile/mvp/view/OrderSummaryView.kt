package com.galrizo.mobile.mvp.view

import com.galrizo.mobile.bean.order.OrderSummary
import com.galrizo.mobile.mvp.BaseAppView

interface OrderSummaryView : BaseAppView {
    /**
     * The summary may be null, and the view must handle that case.
     */
    fun onLoadSummary(orderSummary: OrderSummary?)
}
