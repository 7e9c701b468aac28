package com.galrizo.mobile.mvp.view

import com.galrizo.mobile.bean.Inventory
import com.galrizo.mobile.mvp.BaseAppView

interface InventoryConfirmView: BaseAppView {
    /**
     * The loaded list may be null, so implementations must handle that.
     */
    fun onLoadDataFromDBSuccess(list: List<Inventory>?)
    fun onRevokeSuccess(inventoryId: Long)
    fun onFinishInventorySuccess()
}
