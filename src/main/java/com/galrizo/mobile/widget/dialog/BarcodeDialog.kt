/*
 * Shows the given string as a barcode image in a centered dialog 85% of the screen wide, with the
 * raw string printed below it and a close button. onCreate inflates the layout, wires it through
 * initView, then sizes the window. initView starts a coroutine that encodes the bitmap off the
 * main thread, shows it and hides the progress bar. dismiss cancels that coroutine and releases
 * the bitmap, so the encode path and the teardown path share mJob and mBitmap.
 */
package com.galrizo.mobile.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.galrizo.mobile.R
import com.galrizo.mobile.utils.ScreenUtils
import com.galrizo.mobile.utils.UiUtils
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Description: Barcode
 */

class BarcodeDialog(context: Context, val barcode: String) : Dialog(context) {

    /**
     * Holds the encoded image until dismiss recycles it; it is null before encoding finishes and
     * again after dismiss.
     */
    private var mBitmap: Bitmap? = null
    private val mComposite = CompositeDisposable()
    /**
     * Handle to the encode coroutine, kept so dismiss can cancel it.
     */
    private var mJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_barcode, null)
        this.initView(mContentView)
        setContentView(mContentView)
        val params = window?.attributes
        params?.gravity = Gravity.CENTER
        val mScreenWidth = ScreenUtils.getScreenWidth(context)
        // For example, a 1080-pixel-wide screen gives 1080 * 0.85 = 918.0, which toInt truncates
        // to 918 px.
        val dialogWidth = mScreenWidth * 0.85f
        params?.width = dialogWidth.toInt()
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setBackgroundDrawableResource(R.color.c_alpha)
        window?.attributes = params
    }

    private fun initView(contentView: View) {
        val pbLoading = contentView.findViewById<ProgressBar>(R.id.pb_loading)
        val ivBarcode = contentView.findViewById<ImageView>(R.id.iv_barcode)
        val tvNo = contentView.findViewById<TextView>(R.id.tv_no)
        tvNo.text = barcode
        // The main dispatcher makes the view updates after withContext run on the UI thread. The
        // scope is not tied to any lifecycle, so only the cancel in dismiss stops it.
        mJob = CoroutineScope(Dispatchers.Main).launch {
            val width = UiUtils.dp2px(context, 300)
            val height = UiUtils.dp2px(context, 150)
            // The encode runs on the IO pool, and the coroutine resumes on the main thread with
            // the result; the width and height are pixel values converted from 300 by 150 dp.
            mBitmap = withContext(Dispatchers.IO) { QRCodeEncoder.syncEncodeBarcode(barcode, width, height, 0) }
            ivBarcode.setImageBitmap(mBitmap)
            pbLoading.visibility = View.GONE
        }
        contentView.findViewById<View>(R.id.btn_close).setOnClickListener { dismiss() }
    }

    override fun show() {
        super.show()
        // The key listener is installed on each show. Returning false for Back lets the dialog
        // handle Back as usual, while returning true consumes every other key.
        this.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return@setOnKeyListener false
            }
            true
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Stops an encode still running, then frees the bitmap's pixel memory once the dialog is
        // closed. A recycled bitmap must not be drawn again.
        mJob?.cancel()
        mBitmap?.recycle()
        mBitmap = null
        mComposite.dispose()
    }
}
