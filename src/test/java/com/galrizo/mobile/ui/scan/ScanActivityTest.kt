package com.galrizo.mobile.ui.scan

import android.hardware.Camera
import android.view.View
import com.galrizo.mobile.R
import com.galrizo.mobile.host.AppTest
import com.galrizo.mobile.ui.home.MainActivity
import com.galrizo.mobile.ui.scan.camera.CameraPreview
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class ScanActivityTest : AppTest() {

    /** Opens the scanner [main] started; its window gets the focus, which starts the camera. */
    private fun openScanner(main: MainActivity): ScanActivity {
        val intent = nextStarted(main)!!
        assertEquals(ScanActivity::class.java.name, intent.component?.className)
        val scan = Robolectric.buildActivity(ScanActivity::class.java, intent).setup().windowFocusChanged(true).get()
        waitFor("camera permission") { scan.findViewById<View>(R.id.back).hasOnClickListeners() }
        return scan
    }

    /** The camera's part: one 640x480 NV21 preview frame, white, with [text] as a QR code in its middle. */
    private fun film(scan: ScanActivity, text: String?) {
        val w = 640
        val h = 480
        val frame = ByteArray(w * h * 3 / 2) { if (it < w * h) -1 else -128 }
        if (text != null) {
            val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
            for (y in 0 until 300) for (x in 0 until 300) if (code[x, y]) frame[(90 + y) * w + 170 + x] = 0
        }
        val preview = scan.findViewById<CameraPreview>(R.id.scan_capture_preview)
        val camera = CameraPreview::class.java.getDeclaredField("mCamera").apply { isAccessible = true }.get(preview)
        shadowOf(camera as Camera).invokePreviewCallback(frame)
    }

    @Test
    fun aCodeScannedForThePageReachesItsCallback() {
        val main = openMain()
        // the page calls MDTAndroidSDK.execute("nativeScan", data, callback)
        val sdk = shadowOf(main.mWebView).getJavascriptInterface("MDTAndroidSDK")
        sdk.javaClass.getMethod("execute", String::class.java, String::class.java, String::class.java)
            .invoke(sdk, "nativeScan", "{}", "window.onScanned")
        val scan = openScanner(main)

        film(scan, null)
        assertFalse(scan.isFinishing)
        film(scan, "DDB1001")
        assertTrue(scan.isFinishing)
        waitFor("the page's callback") { shadowOf(main.mWebView).lastEvaluatedJavascript == "window.onScanned(\"DDB1001\")" }
    }

    @Test
    fun aSecondScanLinkWithinASecondIsRefused() {
        val main = openMain()
        openLink(main, "scan://")
        openLink(main, "scan://")
        assertEquals("请勿重复点击", ShadowToast.getTextOfLatestToast())
        openScanner(main)
        assertEquals(null, nextStarted(main))
    }
}
