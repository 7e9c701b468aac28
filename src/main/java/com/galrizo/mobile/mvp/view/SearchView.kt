package com.galrizo.mobile.mvp.view

import com.galrizo.mobile.bean.InventoryDetail
import com.galrizo.mobile.mvp.BaseAppView

interface SearchView : BaseAppView {
    /**
     * Both the list and each of its elements may be null.
     */
    fun onSearchSuccess(list: List<InventoryDetail?>?)
}
