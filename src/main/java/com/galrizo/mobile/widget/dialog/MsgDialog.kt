/*
 * Shows a centered message dialog with a title, content text and up to two buttons, each reporting
 * to an optional callback before the dialog closes. An empty button text hides that button and
 * gives the other one a different background. When delaySecond is positive, an RxJava interval
 * counts down on the positive button, which stays disabled until the count ends. That subscription
 * is held in a CompositeDisposable that dismiss disposes. The listener setters return the dialog,
 * so calls can be chained before show.
 */
package com.galrizo.mobile.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.galrizo.mobile.R
import com.galrizo.mobile.utils.ScreenUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class MsgDialog(context: Context,
                val content: String, private val title: String = "提示",
                private val negBtnText: String = "取消",
                private val posBtnText: String = "确定",
                private val delaySecond: Int = 0,
                private val contentAlignStart: Boolean = false) : Dialog(context) {
    /**
     * The listeners are nullable and called with ?.invoke, so a button with no listener only
     * dismisses the dialog.
     */
    private var mNegClickListener: (() -> Unit)? = null
    private var mPosClickListener: (() -> Unit)? = null
    /**
     * Holds the countdown subscription so dismiss can stop it.
     */
    private val mComposite = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val inflater = LayoutInflater.from(getContext())
        val view: View = inflater.inflate(R.layout.dialog_msg_count_down, null)
        initView(view)
        setContentView(view)
        val window = this.window
        val attributes: WindowManager.LayoutParams? = window?.attributes
        attributes?.gravity = Gravity.CENTER
        attributes?.width = (ScreenUtils.getScreenWidth(context) * 0.85f).toInt()
        attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setBackgroundDrawableResource(R.color.c_alpha)
        window?.attributes = attributes
    }

    private fun initView(contentView: View) {
        val tvTitle = contentView.findViewById<TextView>(R.id.tv_title)
        val tvContent = contentView.findViewById<TextView>(R.id.tv_content)
        val btnNegative = contentView.findViewById<TextView>(R.id.btn_negative)
        val btnPositive = contentView.findViewById<TextView>(R.id.btn_positive)

        tvTitle.text = title
        tvContent.text = content
        if (contentAlignStart) {
            tvContent.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }
        btnNegative.text = negBtnText
        // With no negative text only the positive button remains, so it gets its own background
        // drawable; the positive case below does the same for the negative button.
        if (TextUtils.isEmpty(negBtnText)) {
            btnNegative.visibility = View.GONE
            btnPositive.setBackgroundResource(R.drawable.selector_dialog_red_btn_0055)
        }
        if (TextUtils.isEmpty(posBtnText)) {
            btnPositive.visibility = View.GONE
            btnNegative.setBackgroundResource(R.drawable.selector_dialog_white_btn_0055)
        }

        if (delaySecond <= 0) {
            btnPositive.text = posBtnText
        } else {
            // Count down before the positive button becomes clickable
            btnPositive.isEnabled = false
            // interval emits 0, 1, 2 … each second, starting at once; take(delaySecond + 1) and
            // delaySecond - t give, for delaySecond 3, the labels 3, 2, 1, 0, after which
            // completion enables the button and sets its real text. observeOn moves the updates
            // onto the main thread, since interval emits on RxJava's computation scheduler.
            val disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .take(delaySecond + 1L)
                    .map { t: Long -> delaySecond - t }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ t: Long ->
                        btnPositive.text = "$t s后可点"
                    }, { _: Throwable? ->

                    }) { btnPositive.also { btn: TextView ->
                        btn.isEnabled = true
                        btn.text = posBtnText
                    } }
            mComposite.add(disposable)
        }

        btnNegative.setOnClickListener {
            btnNegative.post {
                mNegClickListener?.invoke()
                dismiss()
            }
        }
        btnPositive.setOnClickListener {
            btnPositive.post {
                mPosClickListener?.invoke()
                dismiss()
            }
        }
    }

    override fun show() {
        super.show()
        // The key listener reports every key except back as consumed, so only back reaches the
        // dialog's own key handling.
        setOnKeyListener { _, keyCode, _ -> keyCode != KeyEvent.KEYCODE_BACK }
    }

    /**
     * Returns the dialog so calls chain, e.g. MsgDialog(ctx, text).setPositiveClickListener {
     * }.show().
     */
    fun setPositiveClickListener(click: () -> Unit): MsgDialog {
        mPosClickListener = click
        return this
    }

    fun setNegativeClickListener(click: () -> Unit): MsgDialog {
        mNegClickListener = click
        return this
    }

    override fun dismiss() {
        super.dismiss()
        // Disposing stops a countdown that is still running, so it no longer updates the button
        // after the dialog has closed.
        mComposite.dispose()
    }

}
