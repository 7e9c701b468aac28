package com.galrizo.mobile.mvp.view

import com.galrizo.mobile.bean.InventoryDetail
import com.galrizo.mobile.mvp.BaseAppView

interface SearchView : BaseAppView {
    fun onSearchSuccess(list: MutableList<InventoryDetail>)
}
