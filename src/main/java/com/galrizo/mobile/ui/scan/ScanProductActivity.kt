/*
 * Product scanner with the same camera flow as ScanActivity, built on BaseActivity with a
 * BaseAppPresenter and with no caller page. The first non-empty code is posted as a
 * SCAN_PRODUCT_BARCODE bus event, and then the screen closes. Camera permission gates the scan
 * callback. The first window focus creates the scan-line animator and starts scanning, onResume
 * and onPause restart and stop it, and back presses are swallowed.
 */
package com.galrizo.mobile.ui.scan

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import com.galrizo.mobile.R
import com.galrizo.mobile.base.BaseActivity
import com.galrizo.mobile.bus.Bus
import com.galrizo.mobile.bus.BusEvent
import com.galrizo.mobile.bus.EventCode
import com.galrizo.mobile.mvp.BaseAppPresenter
import com.galrizo.mobile.mvp.BaseAppView
import com.galrizo.mobile.ui.scan.camera.CameraPreview
import com.galrizo.mobile.ui.scan.camera.ScanCallback
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission

class ScanProductActivity :
    BaseActivity<BaseAppView, BaseAppPresenter>(),
    ScanCallback {

    companion object {
        const val ARG_STATUS = "arg_status"

        const val ARG_CODE_TYPE = "arg_code_type"

        const val ARG_RESULT = "arg_result"

        /**
         * Launches with no extras, because the result goes out over the bus and is not returned to
         * the caller.
         */
        fun startPage(context: Activity) {
            val intent = Intent(context, ScanProductActivity::class.java)
            context.startActivity(intent)
        }
    }

    private var mScanAnimator: ValueAnimator? = null

    /**
     * Supplies the presenter that BaseActivity asks for.
     */
    override fun createPresenter() = BaseAppPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)
        checkPermission()
    }

    /**
     * If permission is denied, a toast is shown and the screen closes. If it is granted, the
     * preview gets this activity as its scan callback and the torch toggle is wired.
     */
    private fun checkPermission() {
        AndPermission.with(this)
            .runtime()
            .permission(Permission.Group.CAMERA)
            .onGranted {
                initView()
            }
            .onDenied {
                Toast.makeText(this, "请允许使用相机权限", Toast.LENGTH_SHORT).show()
                finish()
            }
            .start()
    }

    private fun initView() {
        findViewById<CameraPreview>(R.id.scan_capture_preview).setScanCallback(this)
        findViewById<View>(R.id.back).setOnClickListener { finish() }
        findViewById<CheckBox>(R.id.cb_light)
            .setOnCheckedChangeListener { _, isChecked ->
                findViewById<CheckBox>(R.id.cb_light).setText(if (isChecked) R.string.light_off else R.string.light_on)
                // A torch failure is reported with a toast instead of crashing, although the
                // checkbox label has already switched.
                try {
                    findViewById<CameraPreview>(R.id.scan_capture_preview).lightFlash(isChecked)
                } catch (e: Exception) {
                    Toast.makeText(this, "打开/关闭 闪光灯失败", Toast.LENGTH_SHORT).show()
                }
            }
    }

    override fun onScanResult(codeType: Int, result: String) {
        // Empty reads are ignored. The first non-empty read stops the camera and the animation so
        // that no second result is posted.
        if (result.isNotEmpty()) {
            stopScan()
            setBackResult(0, codeType, result)
        }
    }

    override fun onResume() {
        super.onResume()
        // 开启动画
        if (mScanAnimator != null) {
            // This is skipped until the first window focus has created the animator, so the
            // initial start comes from onWindowFocusChanged.
            startScanWithPermission()
        }
    }

    override fun onPause() {
        stopScan()
        super.onPause()
    }

    private fun startScanWithPermission() {
        val scanCaptureView = findViewById<CameraPreview>(R.id.scan_capture_preview)
        // The scan line is animated only when the camera preview reports a successful start.
        if (scanCaptureView.start()) {
            if (mScanAnimator != null) {
                mScanAnimator?.start()
            }
        }
    }

    private fun stopScan() {
        if (mScanAnimator != null) {
            mScanAnimator?.cancel()
        }
        val scanCaptureView = findViewById<CameraPreview>(R.id.scan_capture_preview)
        scanCaptureView.stop()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when(keyCode) {
            // Consuming the back key, together with the empty onBackPressed, keeps the scanner
            // open until a result arrives, the back view is tapped or permission is denied.
            KeyEvent.KEYCODE_BACK -> return true
            else -> {
                // do nothing
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onBackPressed() {
        /* Do not operate backPressed */
    }

    private fun setBackResult(
        status: Int = -1,
        codeType: Int = -1,
        scanResult: String = ""
    ) {
        // The event carries only the scanned code, with no caller page, so any listener for
        // SCAN_PRODUCT_BARCODE receives it.
        Bus.post(BusEvent(EventCode.SCAN_PRODUCT_BARCODE, scanResult))
        finish()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Runs once. Window focus arrives after the first layout pass, so the crop view's
        // measuredHeight is already set here.
        if (mScanAnimator == null) {
            val paddingLength = 25
            val totalHeight = findViewById<RelativeLayout>(R.id.capture_crop_view).measuredHeight
            // Example: with a crop view 400 px high, targetY is 375, so the line moves from 0 to
            // 375 px over 3 s, back again, and repeats forever.
            val targetY = totalHeight - paddingLength
            mScanAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.capture_scan_line), "translationY", 0f, targetY.toFloat()).apply {
                duration = 3000
                interpolator = LinearInterpolator()
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
            }
            startScanWithPermission()
        }
    }
}
