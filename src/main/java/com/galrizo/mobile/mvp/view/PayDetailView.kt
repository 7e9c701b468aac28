/*
 * One callback that receives refundTid after an order is applied.
 */
package com.galrizo.mobile.mvp.view

import com.galrizo.mobile.mvp.BaseAppView

interface PayDetailView:BaseAppView {
    fun onOrderApplied(refundTid: String)
}
