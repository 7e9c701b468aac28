package com.galrizo.mobile.mvp.view

import com.galrizo.mobile.mvp.BaseAppView

interface RefundView : BaseAppView {
    fun onOrderApplied()
    /**
     * The argument is nullable, so the view must accept a missing value.
     */
    fun onOnlineRefundFinish(it: String?)
}
