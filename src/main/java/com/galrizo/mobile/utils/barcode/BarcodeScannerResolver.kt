package com.galrizo.mobile.utils.barcode

import android.os.Handler
import android.os.Looper
import android.view.KeyEvent

/**
 * Turns a scanner's key-down events into a barcode: Enter ends a code at once, and a code with no
 * Enter suffix ends after a 500 ms pause. Shift applies to the next key only, and other keys are
 * read in lower case, as in transformBarCodeKeyEvent.
 */
class BarcodeScannerResolver {
    private val mHandler = Handler(Looper.getMainLooper())
    private val mResult = StringBuilder()
    private var mCaps = false
    private var mListener: ((String) -> Unit)? = null
    private val mScanningEndRunnable = Runnable { performScanSuccess() }

    fun setScanSuccessListener(listener: (String) -> Unit) {
        mListener = listener
    }

    fun removeScanSuccessListener() {
        mHandler.removeCallbacks(mScanningEndRunnable)
        mListener = null
    }

    fun resolveKeyEvent(event: KeyEvent) {
        if (event.action != KeyEvent.ACTION_DOWN || event.repeatCount != 0) return
        mHandler.removeCallbacks(mScanningEndRunnable)
        when (event.keyCode) {
            KeyEvent.KEYCODE_ENTER -> {
                performScanSuccess()
                return
            }
            KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_SHIFT_RIGHT -> mCaps = true
            else -> {
                val key = if (mCaps) KeyMaps.SHIFT_KEY_MAP.get(event.keyCode) else event.displayLabel.lowercaseChar().toString()
                if (key != null && key != "\u0000") mResult.append(key)
                mCaps = false
            }
        }
        mHandler.postDelayed(mScanningEndRunnable, MESSAGE_DELAY)
    }

    private fun performScanSuccess() {
        val barcode = mResult.toString()
        mResult.setLength(0)
        mCaps = false
        if (barcode.isNotEmpty()) mListener?.invoke(barcode)
    }

    companion object {
        private const val MESSAGE_DELAY = 500L
    }
}
