/*
 * Record detail callbacks for upload progress, errors and resubmission. Only onItemListChanged has
 * a default body, so the others must be implemented.
 */
package com.galrizo.mobile.mvp.view

import com.galrizo.mobile.bean.RecordItem
import com.galrizo.mobile.mvp.BaseAppView

interface RecordDetailView : BaseAppView {
    fun onTaskUploading(uniqueId: String)
    fun onTaskUploadError(msg: String)
    fun onReSubmitSuccess()
    fun onItemListChanged(list: List<RecordItem>){}
    fun onGetTaskFail()
}
