/*
 * Collects a numeric refund password and a refund reason, passing both to the positive callback in
 * that order before closing. If either value is empty after reading, a combined warning is shown
 * and the dialog stays open; cancel notifies its callback and always closes. Sizing and keyboard
 * handling match the amount-based refund dialog.
 */
package com.galrizo.mobile.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import com.galrizo.mobile.R
import com.galrizo.mobile.utils.Checker
import com.galrizo.mobile.utils.ScreenUtils
import com.galrizo.mobile.utils.UiUtils
import com.galrizo.mobile.utils.notNull
import com.galrizo.mobile.utils.stringValue

/**
 * Describe：退款密码弹窗
 */
class RefundPwdDialog(context: Context): Dialog(context){

    private var mNegClickListener: (()->Unit)? = null
    private var mPosClickListener: ((String,String)->Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Must come after requestWindowFeature and before initView, whose findViewById calls need
        // this layout.
        setContentView(R.layout.dialog_refund_pwd)
        initView()
        initWindow()
    }

    private fun initWindow() {
        val window = window
        var params=window?.attributes
        params?.gravity= Gravity.CENTER
        // 85% of screen width, e.g. 918 px on a 1080 px screen, or 60% of screen height on devices
        // matched by isC9OrC10Machine.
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
        val etContent=findViewById<EditText>(R.id.et_content)
        val tvTips=findViewById<TextView>(R.id.tv_warning)
        val btnNegative=findViewById<View>(R.id.btn_negative)
        val btnPositive=findViewById<View>(R.id.btn_positive)
        btnNegative.setOnClickListener{
            mNegClickListener?.invoke()
            dismiss()
        }
        etPwd.setRawInputType(InputType.TYPE_CLASS_NUMBER)
        etPwd.requestFocus()
        etPwd.setSelection(etPwd.text.length)
        // The keyboard is opened 200 ms after focus is requested on the password field.
        etPwd.postDelayed({
            UiUtils.openKeyboard(context,etPwd)
        },200)
        btnPositive.setOnClickListener{
            val pwd=etPwd.stringValue()
            // The reason text goes through notNull with a default reason before the emptiness
            // check, and that result is what the callback receives.
            val content=etContent.stringValue().notNull("顾客要求退款")
            if (Checker.isEmpty(pwd) || Checker.isEmpty(content)){
                tvTips.text="密码和退款理由不能为空"
            }else{
                tvTips.text=""
                // With no positive callback set, the warning is cleared but the dialog stays open.
                mPosClickListener?.apply {
                    this(pwd,content)
                    dismiss()
                }
            }
        }
    }

    fun setNegativeClickListener(click:()->Unit){
        mNegClickListener = click
    }

    fun setPositiveClickListener(click:(String,String)->Unit){
        mPosClickListener = click
    }

}
