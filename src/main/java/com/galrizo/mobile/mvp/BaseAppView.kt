/*
 * Declares the UI callbacks that presenters invoke for loading indicators, toasts, session loss
 * and dialogs, which every implementing view must supply.
 */
package com.galrizo.mobile.mvp

import com.hannesdorfmann.mosby3.mvp.MvpView

interface BaseAppView : MvpView {
    /**
     * delayMillis defaults to 500 when callers omit it.
     */
    fun showLoading(msg: String, cancelable: Boolean, delayMillis: Long = 500)

    fun showLoading(msg: String)

    fun updateLoading(progress: Int, msg: String)

    fun setLoadingProgress(progress: Int)

    fun hideLoading()

    fun showToast(msg: String)

    fun onSessionInvalid(activityName: String)

    fun showMsgDialog(
        msg: String,
        title: String = "提示",
        btnNeg: String = "取消",
        btnPos: String = "确定"
    )

    fun showWarningDialog(msg: String)
}
