package com.galrizo.mobile.mvp.view

import com.galrizo.mobile.bean.ChartSaleData
import com.galrizo.mobile.bean.Goods
import com.galrizo.mobile.mvp.BaseAppView

/**
 * Ranking callbacks return the sort direction and type along with the list.
 */
interface MainDataView : BaseAppView {
    //加载热销商品/活销商品
    fun onQueryProductRank(orderByAsc: Boolean, sortType: Int, list: List<Goods>)

    //加载门店排行
    fun onQueryStoreRank(orderByAsc: Boolean, sortType: Int, list: List<Goods>)

    //加载折线图
    fun onQueryLineData(list: List<ChartSaleData>)

    fun setViewSummarize(amount: Long, count: Int, stock: Int)
}
