package com.galrizo.mobile.ui.scan.camera

import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.galrizo.mobile.utils.LogUtils
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer

/**
 * Camera preview that decodes its frames with zxing. While started, each decoded text goes to
 * the ScanCallback, which stops the preview once it has a result.
 */
@Suppress("DEPRECATION")
class CameraPreview(context: Context, attrs: AttributeSet?) : SurfaceView(context, attrs),
    SurfaceHolder.Callback, Camera.PreviewCallback {

    private var mCamera: Camera? = null
    private var mCallback: ScanCallback? = null
    private var mScanning = false
    private val mReader = MultiFormatReader().apply {
        setHints(mapOf(DecodeHintType.TRY_HARDER to true))
    }

    init {
        holder.addCallback(this)
    }

    fun setScanCallback(callback: ScanCallback) {
        mCallback = callback
    }

    /**
     * Opens the camera and starts the preview; false when the camera cannot be opened.
     */
    fun start(): Boolean {
        mScanning = true
        if (mCamera != null) return true
        return try {
            mCamera = Camera.open()?.apply {
                setDisplayOrientation(90)
                setPreviewCallback(this@CameraPreview)
                if (holder.surface?.isValid == true) setPreviewDisplay(holder)
                startPreview()
            }
            mCamera != null
        } catch (e: Exception) {
            LogUtils.e("CameraPreview: ${e.message}")
            releaseCamera()
            false
        }
    }

    fun stop() {
        mScanning = false
        releaseCamera()
    }

    /**
     * Turns the torch on or off; throws when the camera is not open or has no torch.
     */
    fun lightFlash(on: Boolean) {
        val camera = mCamera ?: throw IllegalStateException("camera not started")
        camera.parameters = camera.parameters.apply {
            flashMode = if (on) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
        }
    }

    private fun releaseCamera() {
        mCamera?.apply {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        mCamera = null
    }

    /**
     * Decodes one preview frame (NV21: its first width * height bytes are the luminance).
     */
    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        val size = camera?.parameters?.previewSize ?: return
        if (data == null || !mScanning) return
        val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
        val result = try {
            mReader.decodeWithState(BinaryBitmap(HybridBinarizer(source)))
        } catch (e: ReaderException) {
            return
        } finally {
            mReader.reset()
        }
        mCallback?.onScanResult(result.barcodeFormat.ordinal, result.text)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        try {
            mCamera?.apply {
                setPreviewDisplay(holder)
                startPreview()
            }
        } catch (e: Exception) {
            LogUtils.e("CameraPreview: ${e.message}")
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        mCamera?.stopPreview()
    }
}
