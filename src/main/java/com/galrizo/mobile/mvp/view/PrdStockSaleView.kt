/*
 * Single callback for a product stock or sales query; its response may be null.
 */
package com.galrizo.mobile.mvp.view

import com.galrizo.mobile.bean.PrdStockSaleResponse
import com.galrizo.mobile.mvp.BaseAppView

interface PrdStockSaleView : BaseAppView {
    fun onQuerySuccess(data: PrdStockSaleResponse?)
}
