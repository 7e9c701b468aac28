/*
 * Turns the stream of key events from a hardware barcode scanner into whole strings. Each
 * character key is added to a shared buffer, and Enter passes the buffer to the listener and
 * starts a new one. Shift is stored as a flag that changes only the next key, which is looked up
 * in KeyMaps.SHIFT_KEY_MAP. The buffer and flag are top-level state shared by every caller, so
 * events from two sources must not be interleaved.
 */
package com.galrizo.mobile.utils.barcode

import android.view.InputDevice
import android.view.KeyEvent

const val INPUT_DEVICES = "Virtual"
const val BARCODE_DEVICES = "USB Adapter USB Device"
var scannerResult: StringBuilder = StringBuilder()
var isCaps: Boolean = false

/**
 * 判断是否存在外设
 * @return 是否存在
 */
 fun hasBarcodeInputDeviceExist(): Boolean {
    return InputDevice.getDeviceIds().any {
        BARCODE_DEVICES == InputDevice.getDevice(it).name.trim()
    }
}

/**
 * 判断事件事件是否为外设输入
 *
 */
fun KeyEvent.isBarcodeKeyEvent() = this.device.name.trim() != INPUT_DEVICES

/**
 * 转化条形码输入事件，由于条形码扫描枪一般输入是一串快速的dispatchKeyEvent 事件，该事件不好识别事件来源，所以需要进行事件转换处理
 *
 * @param event 事件对象
 * @return 是否消费
 */
fun transformBarCodeKeyEvent(event: KeyEvent, listener: (String) -> Unit): Boolean {
    // Key-up events and auto-repeats are ignored but still reported as consumed by the final
    // return.
    if (event.action == KeyEvent.ACTION_DOWN) {
        if (event.repeatCount == 0) {
            // 条形码输入完结，顺便将字符串结果返回
            if (event.keyCode == KeyEvent.KEYCODE_ENTER) {
                listener.invoke(scannerResult.toString())
                // 这个是结尾，把sb也置空，重新装载
                scannerResult = StringBuilder()
            } else {
                if (event.keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || event.keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
                    isCaps = true
                } else {
                    if (isCaps) {
                        // 处理需要shift 键盘加实际字符的才能输入
                        val key = KeyMaps.SHIFT_KEY_MAP.get(event.keyCode)
                        if (key != null) {
                            scannerResult.append(key)
                        }
                    } else {
                        // Unshifted letters are always lowercase, so capitals can come only
                        // through the Shift path.
                        scannerResult.append(event.displayLabel.lowercaseChar()) // 全部小写
                    }
                    isCaps = false
                }
            }
        }
    }
    return true
}
