/*
 * One callback that delivers a RecordHistory list to the screen.
 */
package com.galrizo.mobile.mvp.view

import com.galrizo.mobile.bean.RecordHistory
import com.galrizo.mobile.mvp.BaseAppView

interface RecordHistoryView : BaseAppView {
    fun onItemListChanged(list: List<RecordHistory>)
}
