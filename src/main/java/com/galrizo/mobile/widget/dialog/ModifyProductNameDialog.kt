/*
 * Lets the user edit a product name in a centered dialog 85% of the screen wide. The current name
 * appears both as a label and as the editable field's starting text. Handlers set through
 * setOnNegClickListener and setOnPosClickListener default to no-ops. Cancel posts its work, runs
 * its handler and dismisses. Confirm also posts; it rejects an empty field with a short toast and
 * keeps the dialog open, and otherwise passes the text to its handler and dismisses.
 */
package com.galrizo.mobile.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.galrizo.mobile.R
import com.galrizo.mobile.utils.ScreenUtils

class ModifyProductNameDialog(context: Context, private val name: String) : Dialog(context) {


    private var mOnNegClickListener: () -> Unit = {}
    private var mOnPosClickListener: (name: String) -> Unit = {}

    fun setOnNegClickListener(l: () -> Unit) {
        mOnNegClickListener = l
    }

    fun setOnPosClickListener(l: (name: String) -> Unit) {
        mOnPosClickListener = l
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_modify_product_name, null)
        this.initView(mContentView)
        setContentView(mContentView)
        val params = window?.attributes
        params?.gravity = Gravity.CENTER
        val mScreenWidth = ScreenUtils.getScreenWidth(context)
        val dialogWidth = mScreenWidth * 0.85f
        params?.width = dialogWidth.toInt()
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setBackgroundDrawableResource(R.color.c_alpha)
        window?.attributes = params
    }

    private fun initView(contentView: View) {
        val tvName = contentView.findViewById<TextView>(R.id.tv_name)
        val etName = contentView.findViewById<EditText>(R.id.et_name)
        val btnNegative = contentView.findViewById<View>(R.id.btn_negative)
        val btnPositive = contentView.findViewById<View>(R.id.btn_positive)
        tvName.text = name
        // Because the field is prefilled, confirming without edits returns the original name.
        etName.setText(name)
        btnNegative.setOnClickListener {
            btnNegative.post {
                mOnNegClickListener.invoke()
                dismiss()
            }
        }
        btnPositive.setOnClickListener {
            btnPositive.post {
                val txt = etName.text.toString()
                // TextUtils.isEmpty only catches zero length, so a name made of spaces, such as "
                // ", is accepted and handed on.
                if (TextUtils.isEmpty(txt)) {
                    // The dialog stays open here, so the user can type a name and confirm again.
                    showMsg(context, "请输入商品名称")
                } else {
                    mOnPosClickListener.invoke(txt)
                    dismiss()
                }
            }
        }
    }

    private fun showMsg(content: Context, msg: String) {
        Toast.makeText(content, msg, Toast.LENGTH_SHORT).show()
    }
}
