package com.galrizo.mobile.mvp.view

import com.galrizo.mobile.bean.RecordHistory
import com.galrizo.mobile.mvp.BaseAppView

interface RecordHistoryView : BaseAppView {
    /**
     * The history list is nullable, so check it before binding.
     */
    fun onItemListChanged(list: MutableList<RecordHistory>?)
}
