/*
 * Single callback that hands the loaded OrderSummary to the screen.
 */
package com.galrizo.mobile.mvp.view

import com.galrizo.mobile.bean.order.OrderSummary
import com.galrizo.mobile.mvp.BaseAppView

interface OrderSummaryView : BaseAppView {
    fun onLoadSummary(orderSummary: OrderSummary)
}
