/*
 * Provides an expandable menu: tapping an icon shows or hides two text items, and tapping an item
 * reports position 0 or 1 to one listener. The icon tap calls toggle, which after 100 ms reads
 * isExpand and runs expand or collapse; each flips the flag, rotates the icon between 0 and 90
 * degrees and starts the show or hide animations. Views are looked up only in onFinishInflate, so
 * expand or collapse before XML inflation throws on the uninitialized lateinit fields.
 */
package com.galrizo.mobile.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.galrizo.mobile.R

class MyExpandMenu: FrameLayout {

    /*声明对象*/
    private lateinit var mIvDefault: ImageView
    private lateinit var mTvEdit: TextView
    private lateinit var mTvDelete: TextView

    /**
     * Receives this view and the tapped item's position; a new registration replaces the old one,
     * and taps with none set are dropped.
     */
    private var mListener: ((v:MyExpandMenu,position: Int) -> Unit)? = null
    private var isExpand = false

    constructor(context: Context) : super(context) {

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

    }


    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
    }

    private fun initAttrs(attrs: AttributeSet) {
    }

    private fun initView() {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_expand_menu_view, this,true)

        /*UI*/
        mIvDefault = findViewById(R.id.iv_default)
        mTvEdit = findViewById(R.id.tv_edit)
        mTvDelete = findViewById(R.id.tv_delete)
        mTvEdit.text = "作废"


        /*点击事件*/
        mTvEdit.setOnClickListener { callOnclick(0) }
        mTvDelete.setOnClickListener { callOnclick(1) }
        mIvDefault.setOnClickListener { toggle() }
        // start collapsed: hide the menu items shortly after inflation
        Handler().postDelayed({
            hide()
        },500)
    }

    /**
     * The flag is read when the delayed runnable runs, not when toggle is called.
     */
    fun toggle(){
        Handler().postDelayed({
            if (isExpand) {
                collapse()
            } else {
                expand()
            }
        },100)

    }
    fun expand() {
        isExpand = true
        rotateIv(mIvDefault, 0f, 90f)
        show()
    }

    fun collapse() {
        isExpand = false
        rotateIv(mIvDefault, 90f, 0f)
        hide()
    }

    /**
     * Distances come from measured widths, so if this ran before layout they would be zero and the
     * items would only fade.
     */
    private fun hide() {
        val hideAnimation = ObjectAnimator.ofFloat(mTvEdit, View.ALPHA, mTvEdit.alpha, 0f).apply {
            duration = 300
        }
        // Example: a 300 px container and a 100 px edit item give an end offset of 200 px.
        val translateAnimation = ObjectAnimator.ofFloat(
            mTvEdit, View.TRANSLATION_X, 0f,
            (measuredWidth - mTvEdit.measuredWidth).toFloat()
        ).apply {
            duration = 300
        }
        ObjectAnimator.ofFloat(mTvDelete, View.ALPHA, mTvDelete.alpha, 0f).apply {
            duration = 100
        }
            .let {
                // With the same widths and an 80 px delete item, the offset is 200 / 2 + 80 = 180
                // px; integer division drops an odd half pixel.
                val translateDelete = ObjectAnimator.ofFloat(
                    mTvDelete, View.TRANSLATION_X, 0f,
                    ((measuredWidth - mTvEdit.measuredWidth) / 2 + mTvDelete.measuredWidth).toFloat()
                ).apply {
                    duration = 300
                }
                // All four animators attach to the same builder node, so they start together once
                // the 100 ms delay from after has passed.
                AnimatorSet().apply {
                    play(it)
                        .with(translateDelete)
                        .after(100)
                        .with(hideAnimation)
                        .with(translateAnimation)
                }
            }.apply {
                interpolator = DecelerateInterpolator()
            }.start()
    }

    /**
     * Alpha always restarts at 0, while translation starts from each item's current offset, so
     * items return from where hide left them to 0.
     */
    private fun show() {
        val aEdit = ObjectAnimator.ofFloat(mTvEdit, View.ALPHA, 0f, 1f).apply {
            interpolator = DecelerateInterpolator()
            duration = 250
        }
        val translateEdit = ObjectAnimator.ofFloat(
            mTvEdit, View.TRANSLATION_X,
            mTvEdit.translationX, 0f
        ).apply {
            interpolator = OvershootInterpolator()
            duration = 250
        }
        val aDelete = ObjectAnimator.ofFloat(mTvDelete, View.ALPHA, 0f, 1f).apply {
            interpolator = DecelerateInterpolator()
            duration = 350
        }

        val translateDelete = ObjectAnimator.ofFloat(
            mTvDelete, View.TRANSLATION_X,
            mTvDelete.translationX, 0f
        ).apply {
            interpolator = OvershootInterpolator()
            duration = 350
        }
        AnimatorSet().apply {
            playTogether(aEdit, translateEdit, aDelete, translateDelete)
        }.start()
    }

    /**
     * The start angle is fixed, so the icon jumps to it even if an earlier rotation had not
     * finished.
     */
    private fun rotateIv(view: View, from: Float, to: Float) {
        ObjectAnimator.ofFloat(view, View.ROTATION, from, to).apply {
            duration = 300
            interpolator = OvershootInterpolator()
        }.start()
    }


    /*抽离回调问题*/
    private fun callOnclick(position: Int) {
        mListener?.invoke(this , position)
    }

    fun setOnMenuClickListener(listener :(v:MyExpandMenu,position: Int) -> Unit){
        this.mListener = listener
    }
}
