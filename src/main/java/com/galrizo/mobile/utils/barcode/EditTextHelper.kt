/*
 * Makes an EditText consume every key event whose device name differs from INPUT_DEVICES (ignoring
 * case), so only that device types into it.
 */
package com.galrizo.mobile.utils.barcode

import android.widget.EditText

/**
 * 判断事件事件是否为外设输入
 *
 */
private fun String.isBarcodeKeyEvent() = !this.equals(INPUT_DEVICES, true)

/**
 * 清除外设输入的软键盘事件
 */
fun EditText.clearBarCodeEvent() {
    setOnKeyListener { _, _, event ->
        event.device.name.isBarcodeKeyEvent()
    }
}
