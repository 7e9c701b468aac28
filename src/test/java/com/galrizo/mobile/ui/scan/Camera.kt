package com.galrizo.mobile.ui.scan

import android.app.Activity
import android.hardware.Camera
import com.galrizo.mobile.R
import com.galrizo.mobile.ui.scan.camera.CameraPreview
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter

/**
 * The device's part of a camera scan: the scan page's window gains focus (the page starts its camera), then the
 * camera hands the preview one frame (NV21, luminance first) showing [text] as a [format] code.
 */
@Suppress("DEPRECATION")
fun showToCamera(page: Activity, text: String, format: BarcodeFormat) {
    page.onWindowFocusChanged(true)
    val matrix = MultiFormatWriter().encode(text, format, 400, 200)
    val frame = ByteArray(matrix.width * matrix.height * 3 / 2) { 128.toByte() }
    for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
        frame[y * matrix.width + x] = if (matrix[x, y]) 0 else 255.toByte()
    }
    val camera = Camera.open()
    camera.parameters = camera.parameters.apply { setPreviewSize(matrix.width, matrix.height) }
    page.findViewById<CameraPreview>(R.id.scan_capture_preview).onPreviewFrame(frame, camera)
    camera.release()
}
