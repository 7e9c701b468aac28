/*
 * Callbacks a place-order screen receives when a guide order, item change or cart addition
 * succeeds.
 */
package com.galrizo.mobile.ui.home.guide

import com.galrizo.mobile.mvp.BaseAppView

interface PlaceOrderView : BaseAppView {
    fun onCreateGuideOrderSuccess(tempId: String)
    fun onModifyItemSuccess(position: Int)
    fun onAddToCarSuccess()
}
