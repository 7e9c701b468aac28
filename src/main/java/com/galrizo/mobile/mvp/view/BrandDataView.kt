package com.galrizo.mobile.mvp.view

import com.galrizo.mobile.bean.Goods
import com.galrizo.mobile.mvp.BaseAppView

/**
 * Card totals and goods list for brand data.
 */
interface BrandDataView : BaseAppView {
    //设置卡片信息
    fun setCardViewData(
        realAmount: Long,
        saleCount: Int,
        saleAmount: Long,
        returnCount: Int,
        returnAmount: Long,
        stock: Int
    )

    fun onQuerySuccess(list: MutableList<Goods>)
}
