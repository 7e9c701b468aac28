/*
 * Open base presenter bound to BaseAppView, inheriting Mosby's null-object view handling.
 */
package com.galrizo.mobile.mvp

import com.hannesdorfmann.mosby3.mvp.MvpNullObjectBasePresenter

open class BaseAppPresenter :MvpNullObjectBasePresenter<BaseAppView>()
