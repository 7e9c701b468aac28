package com.galrizo.mobile.mvp.view

import com.galrizo.mobile.mvp.BaseAppView

interface RefundView : BaseAppView {
    fun onOrderApplied()
    fun onOnlineRefundFinish(it: String)
}
