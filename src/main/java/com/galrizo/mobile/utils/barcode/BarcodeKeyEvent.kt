package com.galrizo.mobile.utils.barcode

import android.view.KeyEvent

// Function form of KeyEvent.isBarcodeKeyEvent() (kept apart from BarCodeHelper.kt: same JVM signature)
fun isBarcodeKeyEvent(event: KeyEvent) = event.isBarcodeKeyEvent()
