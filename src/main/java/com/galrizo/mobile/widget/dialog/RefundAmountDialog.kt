/*
 * Asks for a numeric password before a refund of the given amount, which is shown in the title
 * line. The confirm button keeps the dialog open with a warning while the password is empty,
 * otherwise hands it to the positive callback and closes; cancel notifies its callback and always
 * closes. Callbacks are read at click time, so they may be set before or after show.
 */
package com.galrizo.mobile.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.Gravity
import android.widget.EditText
import android.widget.TextView

import com.galrizo.mobile.R
import com.galrizo.mobile.utils.Checker
import com.galrizo.mobile.utils.ScreenUtils
import com.galrizo.mobile.utils.UiUtils
import com.galrizo.mobile.utils.stringValue
import com.galrizo.mobile.utils.toAmount

/**
 * Describe：退款弹窗
 */
class RefundAmountDialog(context: Context, val amount: Long) : Dialog(context){

    private var mNegClickListener: (()->Unit)? = null
    private var mPosClickListener: ((String)->Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The no-title feature must be requested before setContentView, and initView needs the
        // content view in place for its findViewById calls.
        setContentView(R.layout.dialog_refund_amount)
        initView()
        initWindow()
    }

    private fun initWindow() {
        val window = window
        var params=window?.attributes
        params?.gravity= Gravity.CENTER
        // The window takes 85% of screen width, e.g. 918 px of 1080, except on devices matched by
        // isC9OrC10Machine, where 60% of screen height is used.
        var width = 0.85f*ScreenUtils.getScreenWidth(context)
        if (UiUtils.isC9OrC10Machine(context)){
            width = 0.6f*ScreenUtils.getScreenHeight(context)
        }
        params?.width=width.toInt()
        params?.height=WindowManager.LayoutParams.WRAP_CONTENT
        window?.setBackgroundDrawableResource(R.color.c_alpha)
        window?.attributes = params
    }

    private fun initView() {
        val etPwd=findViewById<EditText>(R.id.et_pwd)
        val tvRefundAmount=findViewById<TextView>(R.id.tv_refund_amount)
        val tvTips=findViewById<TextView>(R.id.tv_warning)
        val btnNegative=findViewById<View>(R.id.btn_negative)
        val btnPositive=findViewById<View>(R.id.btn_positive)

        tvRefundAmount.text="退款 ${amount.toAmount()} 元"

        btnNegative.setOnClickListener{
            mNegClickListener?.invoke()
            dismiss()
        }
        btnPositive.setOnClickListener{
            val pwd=etPwd.stringValue()
            if (Checker.isEmpty(pwd)){
                tvTips.text="密码不能为空"
                return@setOnClickListener
            }
            tvTips.text=""
            // Without a positive callback the dialog is not dismissed.
            mPosClickListener?.apply {
                this(pwd)
                dismiss()
            }
        }
        etPwd.setRawInputType(InputType.TYPE_CLASS_NUMBER)
        etPwd.requestFocus()
        etPwd.setSelection(etPwd.text.length)
        // The keyboard is opened after a 200 ms delay, once focus has been requested.
        etPwd.postDelayed({
            UiUtils.openKeyboard(context,etPwd)
        },200)
    }

    fun setNegativeClickListener(click:()->Unit){
        mNegClickListener = click
    }

    fun setPositiveClickListener(click:(String)->Unit){
        mPosClickListener = click
    }
}
