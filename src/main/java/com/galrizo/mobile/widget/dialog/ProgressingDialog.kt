/*
 * Shows a centered square progress dialog with a message, a percentage and a footer holding stop
 * and continue buttons. Its views exist only once onCreate runs on first show, so the setters do
 * nothing before that, while constructor values are applied during onCreate. Back presses never
 * dismiss it; with a listener set they toggle the footer.
 */
package com.galrizo.mobile.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView

import com.galrizo.mobile.R
import com.galrizo.mobile.utils.ScreenUtils

/**
 * Describe：进度弹窗
 */
class ProgressingDialog : Dialog {

    private var mCancellable = false
    private var mContentText: String = ""

    private lateinit var mTvContent: TextView
    private lateinit var mTvPercent: TextView
    private lateinit var mViewFooter: View
    private lateinit var mTvStop: TextView
    private lateinit var mTvContinue: TextView

    private var mListener: OnBackEventListener? = null

    constructor(context: Context) : super(context)
    /**
     * The text is shown only if non-empty, otherwise the layout's own message stays; the flag
     * controls whether an outside touch closes the dialog.
     */
    constructor(context: Context, content:String, cancellable:Boolean):this(context){
        this.mCancellable = cancellable
        this.mContentText = content
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_progressing, null)
        initView(contentView)

        setContentView(contentView)
        val window = window
        var params = window?.attributes
        params?.gravity= Gravity.CENTER
        // Width and height both use 60% of the screen width, so a 1080 px wide screen gives a 648
        // x 648 window.
        val width = 0.6f * ScreenUtils.getScreenWidth(context)
        params?.width=width.toInt()
        params?.height=width.toInt()
        window?.setBackgroundDrawableResource(R.color.c_alpha)
        window?.attributes = params
    }

    private fun initView(view: View) {
        mTvContent = view.findViewById(R.id.tv_loading_msg)
        mTvPercent = view.findViewById(R.id.tv_percent)
        mViewFooter = view.findViewById(R.id.cl_back)
        mTvStop = view.findViewById(R.id.btn_stop)
        mTvContinue = view.findViewById(R.id.btn_continue)

        mTvStop.setOnClickListener{
            view.post {
                mListener?.onLeftBtnClick()
            }
        }
        // Continue first runs onBackPressed, which with a listener hides a visible footer, then
        // calls onRightBtnClick.
        mTvContinue.setOnClickListener{
            view.post {
                onBackPressed()
                mListener?.onRightBtnClick()
            }
        }
        mViewFooter.visibility = View.GONE
        if (mContentText.isNotEmpty()){
            mTvContent.text = mContentText
        }
        setCanceledOnTouchOutside(mCancellable)
    }

    fun setContentText(text: String){
        if (::mTvContent.isInitialized){
            mTvContent.text = text
        }
    }

    fun setProgress(percent:Int){
        // For example, 42 is shown as "42%"; calls made before the first show are dropped, not
        // queued.
        if (::mTvPercent.isInitialized){
            mTvPercent.text = percent.toString() + "%"
        }
    }

    fun setOnBackEventListener(listener: OnBackEventListener){
        this.mListener=listener
    }

    fun showFootView(flag: Boolean){
        if (::mViewFooter.isInitialized){
            mViewFooter.visibility = if (flag) View.VISIBLE else View.GONE
        }
    }

    interface OnBackEventListener{
        fun onLeftBtnClick()
        fun onRightBtnClick()
    }

    /**
     * Does not call super, so the back key never closes the dialog; without a listener it does
     * nothing at all.
     */
    override fun onBackPressed() {
        mListener?.let {
            mViewFooter.visibility = if (mViewFooter.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }
}
