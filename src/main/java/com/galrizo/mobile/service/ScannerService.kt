package com.galrizo.mobile.service

import android.accessibilityservice.AccessibilityService
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.accessibility.AccessibilityEvent
import com.galrizo.mobile.bus.Bus
import com.galrizo.mobile.bus.BusEvent
import com.galrizo.mobile.bus.EventCode
import com.galrizo.mobile.utils.LogUtils
import org.greenrobot.eventbus.Subscribe

class ScannerService : AccessibilityService() {
    private var enable = false
    private var fromWhichPage: String = ""

    private val mHandler: Handler = Handler()
    private val mResult = StringBuilder()
    private var mCaps = false
    private val MESSAGE_DELAY = 500L

    override fun onCreate() {
        super.onCreate()
        Bus.reg(this)
    }

    override fun onInterrupt() {

    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {

    }

    private fun performScanSuccess() {
        //扫描结果
        var barCode = mResult.toString()
        if (!TextUtils.isEmpty(fromWhichPage)) {
            Bus.post(
                BusEvent(
                    EventCode.SCAN_BARCODE_FROM_SERVICE,
                    fromWhichPage,
                    barCode
                )
            )
        }
        // The buffer is cleared even when no page is registered, so old input never joins the next
        // scan.
        mResult.setLength(0)
    }

    private val mScanningEndRunnable = Runnable { performScanSuccess() }

    @Subscribe
    fun onBusEvent(event: BusEvent) {
        when (event.type) {
            EventCode.SCANNER_START -> {
                fromWhichPage = event.fromActivityName
                enable = true
            }
            EventCode.SCANNER_STOP -> {
                enable = false
                fromWhichPage = ""
            }
        }
    }

    override fun onKeyEvent(event: KeyEvent): Boolean {
        if (enable && !event.isSystem) {
            resolveKeyEvent(event)
            // Returning true consumes the key, so while enabled no scanner keystroke reaches the
            // focused view. System keys (back, home, volume...) are left to the system.
            return true
        }
        return super.onKeyEvent(event)
    }

    private fun resolveKeyEvent(keyEvent: KeyEvent) {
        val keyCode = keyEvent.keyCode
        checkLetterStatus(keyEvent)
        LogUtils.w("keyEvent:" + keyEvent + "keyCode: " + keyCode + "char: " + KeyEvent.keyCodeToString(keyCode))
        if (keyEvent.action == KeyEvent.ACTION_DOWN) {
            val charKey = getInputCode(keyEvent)
            // Unmapped keys, Enter included, return char 0 and are dropped.
            if (charKey.code != 0) {
                mResult.append(charKey)
            }
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Enter ends a scan at once; any other key restarts a 500 ms idle timer, so a scan
                // with no Enter suffix is flushed after a 500 ms pause. Removing the callback
                // first keeps only one flush pending.
                mHandler.removeCallbacks(mScanningEndRunnable)
                mHandler.post(mScanningEndRunnable)
            } else {
                mHandler.removeCallbacks(mScanningEndRunnable)
                mHandler.postDelayed(mScanningEndRunnable, MESSAGE_DELAY)
            }
        }
    }

    /**
     * 检查字母大小写状态
     */
    private fun checkLetterStatus(keyEvent: KeyEvent) {
        val keyCode = keyEvent.keyCode
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
            // Shift down sets caps and Shift up clears it, so only characters typed while Shift is
            // held are shifted.
            mCaps = keyEvent.action == KeyEvent.ACTION_DOWN
        }
    }

    /**
     * 获取按键 Code
     */
    private fun getInputCode(keyEvent: KeyEvent):Char{
        val keyCode = keyEvent.keyCode
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            val a = if (mCaps) 'A' else 'a'
            // Offset from the first letter, e.g. KEYCODE_C with Shift held gives 'A' + 2 = 'C'.
            return a + (keyCode - KeyEvent.KEYCODE_A)
        } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            return '0' + (keyCode - KeyEvent.KEYCODE_0)
        } else {
            return when (keyCode) {
                KeyEvent.KEYCODE_MINUS -> {
                    (if (mCaps) '_' else '-')
                }
                KeyEvent.KEYCODE_PERIOD -> '.'
                KeyEvent.KEYCODE_SLASH -> '/'
                KeyEvent.KEYCODE_BACKSLASH -> if (mCaps) '|' else '\\'
                else -> 0.toChar()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Bus.unReg(this)
        mHandler.removeCallbacksAndMessages(null)
    }
}
