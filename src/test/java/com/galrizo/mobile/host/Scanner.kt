package com.galrizo.mobile.host

import android.app.Activity
import android.view.KeyEvent
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowInputDevice

/** The device name of a USB barcode scanner; the phone's own keyboard is named "Virtual". */
const val SCANNER = "USB Adapter USB Device"

fun digits(code: String) = code.map { KeyEvent.KEYCODE_0 + (it - '0') }

/** The device's part: [keys] pressed and released on the input device named [device], sent to [page]. */
fun type(page: Activity, device: String, keys: List<Int>) {
    val input = ShadowInputDevice.makeInputDeviceNamed(device)
    keys.forEach { key ->
        listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach {
            val event = KeyEvent(it, key)
            shadowOf(event).setDevice(input)
            page.dispatchKeyEvent(event)
        }
    }
}

/** A hardware scanner types [code] and Enter. */
fun scanCode(page: Activity, code: String) = type(page, SCANNER, digits(code) + KeyEvent.KEYCODE_ENTER)
