/*
 * Presenter callbacks for confirming an inventory: a detail list that may be null, a revoked
 * inventory id, and completion.
 */
package com.galrizo.mobile.mvp.view

import com.galrizo.mobile.bean.InventoryDetail
import com.galrizo.mobile.mvp.BaseAppView

interface InventoryConfirmView: BaseAppView {
    fun onLoadDataFromDBSuccess(list: List<InventoryDetail>?)
    fun onRevokeSuccess(inventoryId: Long)
    fun onFinishInventorySuccess()
}
