package com.galrizo.mobile.mvp.view

import com.galrizo.mobile.mvp.BaseAppView

interface PayDetailView:BaseAppView {
    /**
     * refundTid is nullable, so the view must cope without an id.
     */
    fun onOrderApplied(refundTid: String?)
}
