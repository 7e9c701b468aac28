/*
 * Presenter callbacks for an inventory screen. Every method has an empty default body, so an
 * implementer overrides only the events it handles. The deleted and delete callbacks take position
 * and detail in opposite orders.
 */
package com.galrizo.mobile.mvp.view

import com.galrizo.mobile.bean.InventoryDetail
import com.galrizo.mobile.mvp.BaseAppView

interface InventoryView : BaseAppView {
    fun onLoadDataFromDB(list: List<InventoryDetail>) {}
    fun onQuerySuccess(inventoryDetail: InventoryDetail, showModifyCountDialog: Boolean) {}
    fun onInventoryAddSuccess(list: MutableList<InventoryDetail>) {}
    fun onUpdateInventoryDetailSuccess(d: InventoryDetail) {}
    fun onInventoryDetailDeleted(detail: InventoryDetail, position: Int) {}

    fun onModifyInventoryCountSuccess(d: InventoryDetail, position: Int) {}

    fun onInventoryFinish() {}

    fun onInventoryDetailDelete(position: Int, detail: InventoryDetail) {}
}
