/*
 * Callbacks for a record task screen, covering product search, barcode lookup, item list changes,
 * upload status and submission. Only onSubmitTaskSuccess, onTaskUploading and onTaskUploadError
 * lack default bodies, so an implementer must provide those three. The submission info may arrive
 * null.
 */
package com.galrizo.mobile.mvp.view

import com.galrizo.mobile.bean.InventoryDetail
import com.galrizo.mobile.bean.Product
import com.galrizo.mobile.bean.RecordItem
import com.galrizo.mobile.bean.RecordSubmitInfo
import com.galrizo.mobile.mvp.BaseAppView

interface RecordTaskView : BaseAppView {
    fun onSubmitTaskSuccess(info: RecordSubmitInfo?)
    fun onSearchSuccess(list: List<Product>) {}
    fun onCreateNewTaskFailed() {}
    fun onTaskUploading(uniqueId: String)
    fun onTaskUploadError(msg: String)
    fun onItemListChanged(list: List<RecordItem>) {}
    fun onQuerySuccess(inventoryDetail: InventoryDetail, showModifyCountDialog: Boolean) {}
    fun onSearchPrdWithBarcodeFailed(barcode: String, msg: String) {}
    fun onCheckUploadStatusSuccess() {}
}
