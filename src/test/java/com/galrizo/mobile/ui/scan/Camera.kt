package com.galrizo.mobile.ui.scan

import android.app.Activity
import android.hardware.Camera
import com.galrizo.mobile.R
import com.galrizo.mobile.ui.scan.camera.CameraPreview
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import org.robolectric.Shadows.shadowOf

/**
 * The device's part of a camera scan: the scan page's window gains focus (the page starts its camera), then the
 * camera hands the preview one frame (NV21, luminance first), white, showing [text] as a [format] code in its middle,
 * or nothing when [text] is null.
 */
@Suppress("DEPRECATION")
fun showToCamera(page: Activity, text: String?, format: BarcodeFormat = BarcodeFormat.QR_CODE) {
    page.onWindowFocusChanged(true)
    val preview = page.findViewById<CameraPreview>(R.id.scan_capture_preview)
    val camera = CameraPreview::class.java.getDeclaredField("mCamera").apply { isAccessible = true }.get(preview) as Camera
    val size = camera.parameters.previewSize
    val frame = ByteArray(size.width * size.height * 3 / 2) { if (it < size.width * size.height) -1 else -128 }
    if (text != null) {
        val code = MultiFormatWriter().encode(text, format, size.width * 5 / 8, size.height * 5 / 8)
        val left = (size.width - code.width) / 2
        val top = (size.height - code.height) / 2
        for (y in 0 until code.height) for (x in 0 until code.width) {
            if (code[x, y]) frame[(top + y) * size.width + left + x] = 0
        }
    }
    shadowOf(camera).invokePreviewCallback(frame)
}
