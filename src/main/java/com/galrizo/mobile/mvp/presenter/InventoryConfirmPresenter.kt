/*
 * Presenter for InventoryConfirmView, with no logic beyond Mosby's null-object view handling.
 */
package com.galrizo.mobile.mvp.presenter

import com.galrizo.mobile.mvp.view.InventoryConfirmView
import com.hannesdorfmann.mosby3.mvp.MvpNullObjectBasePresenter

class InventoryConfirmPresenter :MvpNullObjectBasePresenter<InventoryConfirmView>(){

}
