/*
 * Collects a typed barcode in a centered dialog 85% of the screen wide and reports it through
 * caller-supplied callbacks. Callers register handlers with setOnPositiveBtnClicked, which can be
 * chained, and onNegativeBtnClicked; both default to no-ops. onCreate inflates the layout,
 * initView caches the input and button views and wires their clicks, and setWindowWH sizes the
 * window once the content is set. Each button click posts its work to the view's message queue,
 * calls its handler, then dismisses.
 */
package com.galrizo.mobile.widget.dialog

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.galrizo.mobile.R
import com.galrizo.mobile.utils.ScreenUtils

class ManualBarCodeDialog(context: Context) : Dialog(context) {

    /**
     * Both handlers start as no-ops, so tapping a button before any handler is set only dismisses
     * the dialog.
     */
    private var onPositiveBtnClicked: (barcode: String) -> Unit = {}
    private var onNegativeBtnClicked: () -> Unit = {}

    private var etCode: EditText? = null
    private var btnNegative: TextView? = null
    private var btnPositive: TextView? = null

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    fun setOnPositiveBtnClicked(callback: (String) -> Unit): ManualBarCodeDialog {
        this.onPositiveBtnClicked = callback
        return this
    }

    /**
     * This setter returns Unit, unlike the positive one, so it cannot be chained.
     */
    fun onNegativeBtnClicked(callback: () -> Unit) {
        this.onNegativeBtnClicked = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_manual_code, null)
        this.initView(mContentView)
        setContentView(mContentView)
        // Runs after setContentView so the window attributes apply to the dialog that has just
        // been laid out.
        setWindowWH()
    }

    private fun setWindowWH() {
        val dialogWidth = ScreenUtils.getScreenWidth(context) * 0.85f
        val params = window?.attributes
        params?.gravity = Gravity.CENTER
        params?.width = dialogWidth.toInt()
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setBackgroundDrawableResource(R.color.c_alpha)
        window?.attributes = params
    }

    private fun initView(contentView: View) {
        etCode = contentView.findViewById(R.id.et_code)
        btnNegative = contentView.findViewById(R.id.btn_negative)
        btnPositive = contentView.findViewById(R.id.btn_positive)
        btnNegative?.text = "取消"
        btnPositive?.text = "确定"
        btnNegative?.setOnClickListener {
            // Posting defers the handler and the dismiss to a later pass of the UI message queue,
            // after the current click dispatch finishes.
            it.post {
                this.onNegativeBtnClicked()
                dismiss()
            }
        }
        btnPositive?.setOnClickListener {
            it.post {
                // The text is passed exactly as typed, with no trimming or empty check, so a blank
                // field yields an empty string.
                this.onPositiveBtnClicked(etCode?.text.toString())
                dismiss()
            }
        }
    }

    /**
     * Reads the first clipboard item and, only if it starts with "#MDT#", returns it with every
     * occurrence of that marker removed. Otherwise it returns "", including for an empty clipboard
     * or on any exception. If the item has no text, toString gives "null", which lacks the marker
     * and also yields "".
     */
    private fun getClipText(context: Context): String {
        return try {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            var text = ""
            val clipData = clipboard.primaryClip
            if (clipData != null && clipData.itemCount > 0) {
                val data = clipData.getItemAt(0).text.toString()
                if (data.startsWith("#MDT#")) {
                    text = data.replace("#MDT#", "")
                }
            }
            text
        } catch (e: Exception) {
            ""
        }
    }
}
