/*
 * Full-screen camera scanner that sends the first non-empty code it reads to the page named in its
 * launch extras, posts it on the app bus and then closes. The preview gets this activity as its
 * scan callback only after camera permission is granted. Scanning and the sweeping scan-line
 * animation first start on window focus; after that, onResume restarts them and onPause stops
 * them. Back presses are swallowed.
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
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.galrizo.mobile.R
import com.galrizo.mobile.bus.Bus
import com.galrizo.mobile.bus.BusEvent
import com.galrizo.mobile.bus.EventCode
import com.galrizo.mobile.ui.init.Router
import com.galrizo.mobile.ui.scan.camera.CameraPreview
import com.galrizo.mobile.ui.scan.camera.ScanCallback
import com.galrizo.mobile.utils.noneNullStringValue
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission

class ScanActivity: AppCompatActivity(), ScanCallback {

    companion object {
        /**
         * Name of the page that opened the scanner; sent back with the scan result.
         */
        const val ARG_FROM = "arg_from"

        /**
         * Launches with a plain intent and puts the caller's page name under ARG_FROM, which
         * onCreate reads back.
         */
        fun startPage(context: Activity, fromActivityName: String) {
            val intent = Intent(context, ScanActivity::class.java)
            intent.putExtra(ARG_FROM, fromActivityName)
            context.startActivity(intent)
        }

        const val PAGE = "/scan/ScanActivity"
    }

    /**
     * Null until the first window focus, so a non-null value also tells onResume that scanning may
     * be restarted.
     */
    private var mScanAnimator: ValueAnimator? = null

    @Autowired(name = ARG_FROM)
    @JvmField var mFromActivity: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ARouter fills mFromActivity from the arg_from extra. The read below replaces that value
        // in every case, which also covers launches through startPage.
        Router.inject(this)
        setContentView(R.layout.activity_scan)
        checkPermission()
        noneNullStringValue(intent.getStringExtra(ARG_FROM)).let {
            mFromActivity = it
        }
    }

    /**
     * If permission is denied, a toast is shown and the activity closes. If it is granted,
     * initView wires the preview callback and the torch toggle.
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
        // Empty reads are ignored and scanning goes on. The first non-empty read stops the camera
        // and the animation before the result is posted.
        if (result.isNotEmpty()) {
            stopScan()
            setBackResult(0, codeType, result)
        }
    }

    override fun onResume() {
        super.onResume()
        // 开启动画
        if (mScanAnimator != null) {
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
        // The event carries the caller's page name next to the code so that a listener can match
        // the result to the page that asked for it.
        Bus.post(BusEvent(EventCode.SCAN_BARCODE, mFromActivity, scanResult))
        finish()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Runs once. Window focus arrives after the first layout pass, so the crop view's
        // measuredHeight is already set here.
        if (mScanAnimator == null) {
            val paddingLength = 25
            val totalHeight = findViewById<RelativeLayout>(R.id.capture_crop_view).measuredHeight
            // Example: with a crop view 600 px high, targetY is 575, so the line moves from 0 to
            // 575 px in 3 s, back again, and repeats forever.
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
