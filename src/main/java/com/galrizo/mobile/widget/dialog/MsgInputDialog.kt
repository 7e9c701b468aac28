/*
 * Shows a centered input dialog with a title, a clearable text field and two buttons, all of whose
 * texts come from the constructor. onCreate removes the title bar, sizes the window, inflates the
 * layout and then binds the views. The positive button passes the field's text to the callback
 * from setOnPositiveBtnClicked and closes the dialog, except that with checkEmpty an empty field
 * keeps it open. The negative button runs its own callback and then closes.
 */
package com.galrizo.mobile.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.galrizo.mobile.R
import com.galrizo.mobile.utils.ScreenUtils
import com.galrizo.mobile.widget.ClearAbleEditText

class MsgInputDialog(
    context: Context,
    private val title: String = "提示",
    private val hint: String = "请输入...",
    private val defaultInput: String = "",
    private val checkEmpty: Boolean = false,
    private val negText: String = "取消",
    private val posText: String = "确定",
) : Dialog(context) {

    /**
     * Both callbacks default to no-ops, so the buttons still close the dialog when no listener is
     * set. They are read at click time, so a listener set after show still takes effect.
     */
    private var onPositiveBtnClicked: (String) -> Unit = {}
    private var onNegativeBtnClicked: () -> Unit = {}

    /**
     * 正向按钮监听
     */
    fun setOnPositiveBtnClicked(callback: (String) -> Unit): MsgInputDialog {
        onPositiveBtnClicked = callback
        return this
    }

    /**
     * 负向按钮监听
     */
    fun onNegativeBtnClicked(callback: () -> Unit) {
        onNegativeBtnClicked = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because the platform rejects window feature requests
        // made after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setWindowWH()
        setContentView(R.layout.dialog_msg_input)
        initView()
    }

    private fun setWindowWH() {
        // The width is 85% of the screen width, truncated by toInt, so a 1080 px screen gives 918
        // px; the height wraps the content.
        val width = ScreenUtils.getScreenWidth(context) * 0.85f
        val windowManager = window?.attributes
        windowManager?.gravity = Gravity.CENTER
        windowManager?.width = width.toInt()
        windowManager?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setBackgroundDrawableResource(R.color.c_alpha)
        // The attributes read from the window are edited and then written back, which applies the
        // gravity and size.
        window?.attributes = windowManager
    }

    private fun initView() {
        val etCode = findViewById<ClearAbleEditText>(R.id.et_code)
        val btnNeg = findViewById<Button>(R.id.btn_negative)
        val btnPos = findViewById<Button>(R.id.btn_positive)
        val tvTitle = findViewById<TextView>(R.id.tv_title)

        tvTitle.text = title
        btnNeg.text = negText
        btnPos.text = posText
        etCode.hint = hint

        // Only a non-empty default is written, so the hint stays visible otherwise.
        if (!TextUtils.isEmpty(defaultInput)) {
            etCode.setText(defaultInput)
        }

        btnNeg.setOnClickListener {
            // The click work is posted to the button's queue, so the callback and dismiss run
            // after the click handler returns.
            it.post {
                onNegativeBtnClicked()
                dismiss()
            }
        }
        btnPos.setOnClickListener {
            it.post {
                val code = etCode.text.toString()
                // With checkEmpty an empty field only shows a toast. Text made only of spaces
                // counts as not empty here.
                if (checkEmpty) {
                    if (TextUtils.isEmpty(code)) {
                        Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show()
                    } else {
                        onPositiveBtnClicked(code)
                        dismiss()
                    }
                } else {
                    onPositiveBtnClicked(code)
                    dismiss()
                }
            }
        }
    }

    override fun show() {
        super.show()
    }
}
