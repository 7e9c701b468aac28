/*
 * Reports today's card totals and a goods list to the screen.
 */
package com.galrizo.mobile.mvp.view

import com.galrizo.mobile.bean.Goods
import com.galrizo.mobile.mvp.BaseAppView

/**
 * Same card and list contract as BrandDataView.
 */
interface TodayDataView : BaseAppView {
    //设置卡片信息
    fun setCardViewData(
        realAmount: Long,
        saleCount: Int,
        saleAmount: Long,
        returnCount: Int,
        returnAmount: Long,
        stock: Int
    )

    /**
     * Takes a read-only List here; only BrandDataView asks for a MutableList.
     */
    fun onQuerySuccess(list: List<Goods>)
}
