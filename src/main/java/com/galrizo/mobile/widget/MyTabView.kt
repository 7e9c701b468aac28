/*
 * Two-tab header that inflates its children from a layout, marks the selected tab with color and
 * bold type, and slides an underline view between the two tabs. After inflation, onFinishInflate
 * wires the tab clicks. Each click starts the line animation and then calls onSelected, which
 * restyles both tabs and passes the index to the listener set through setOnTabSelectListener.
 * getDistance stores the horizontal gap between the tabs in mScrollDistance. It runs on attach and
 * on every layout change of tab B, so the animations use the latest measured positions.
 */
package com.galrizo.mobile.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.galrizo.mobile.R

class MyTabView : LinearLayout {

    /**
     * Horizontal offset in pixels from tab A to tab B in window coordinates. It stays 0 until the
     * first posted measurement runs, so a click before then only pulses the line's scale and does
     * not move it.
     */
    private var mScrollDistance: Float = 0f
    private lateinit var mLineView: View
    private lateinit var mTabA: TextView
    private lateinit var mTabB: TextView
    /**
     * Receives 0 for tab A and 1 for tab B; while null, a selection only restyles the tabs.
     */
    private var mListener: ((Int) -> Unit)? = null

    constructor(context: Context) : super(context)


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)


    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    private fun initAttrs(attrs: AttributeSet) {
        context.obtainStyledAttributes(attrs, R.styleable.MyTabView).apply {
            getString(R.styleable.MyTabView_myTabA)
            getString(R.styleable.MyTabView_myTabB)
            getColor(R.styleable.MyTabView_myTabLine, ContextCompat.getColor(context, R.color.c_red))
            recycle()
        }

    }

    /**
     * The children exist only after this step, so the lateinit fields are assigned here and every
     * method that reads them must run later.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        getDistance()
    }

    /**
     * Measures once the layout pass is done, on attach and whenever tab B is laid out again.
     * Example: tab A at x=40 and tab B at x=400 in the window give 360 px.
     */
    private fun getDistance() {
        // Posting defers the read until after the pending layout pass, when getLocationInWindow
        // reports settled positions.
        mTabA.post {
            mTabA.let {
                val tabALoc = intArrayOf(0, 0)
                it.getLocationInWindow(tabALoc)
                val tabBLoc = intArrayOf(0, 0)
                mTabB.getLocationInWindow(tabBLoc)
                mScrollDistance = (tabBLoc[0] - tabALoc[0]).toFloat()
            }
        }
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_tab_view, this@MyTabView, true)
        mTabA = findViewById(R.id.myTab_tvA)
        mTabB = findViewById(R.id.myTab_tvB)
        mLineView = findViewById(R.id.myTab_lineView)
        findViewById<View>(R.id.myTab_lineHelp)
        // Re-measures whenever tab B moves or resizes, so mScrollDistance follows the current
        // layout.
        mTabB.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> getDistance() }

        // The animation is started before restyling; onSelected does not wait for it to finish.
        mTabA.setOnClickListener {
            scrollToLeft()
            onSelected(0)
        }
        mTabB.setOnClickListener {
            scrollToRight()
            onSelected(1)
        }

    }

    private fun scrollToRight() {
        // The start and end values are fixed at 0 and mScrollDistance, not read from the line's
        // current translation.
        ObjectAnimator.ofFloat(mLineView, View.TRANSLATION_X, 0f, mScrollDistance).apply {
            duration = 250
        }.let { translateX ->
            ObjectAnimator.ofFloat(
                mLineView,
                View.SCALE_X, 1f, 1.3f, 1f
            ).setDuration(400)
                .let { scaleX ->
                    translateX to scaleX
                }
        }
            .also { pair ->
                AnimatorSet().apply {
                    // Both animators start together, and the set's LinearInterpolator is applied
                    // to each child, so the slide runs at constant speed.
                    this.playTogether(pair.first, pair.second)
                    this.interpolator = LinearInterpolator()
                }.start()
            }
    }

    private fun scrollToLeft() {
        // Mirror of scrollToRight: the line slides from mScrollDistance back to 0 with the same
        // 400 ms scale pulse.
        ObjectAnimator.ofFloat(mLineView, View.TRANSLATION_X, mScrollDistance, 0f).apply {
            duration = 250

        }.let { translateX ->
            ObjectAnimator.ofFloat(
                mLineView,
                View.SCALE_X, 1f, 1.3f, 1f
            ).setDuration(400)
                .let { scaleX ->
                    translateX to scaleX
                }
        }
            .also { pair ->
                AnimatorSet().apply {
                    this.playTogether(pair.first, pair.second)
                    this.interpolator = LinearInterpolator()
                }.start()
            }

    }

    /**
     * Every position other than 0 selects tab B, so 1 and 5 give the same styling. The selected
     * tab gets t_red1 and bold type, and the other gets t_black and normal type.
     */
    private fun onSelected(position: Int) {
        when (position) {
            0 -> {
                mTabA.setTextColor(ContextCompat.getColor(context, R.color.t_red1))
                mTabA.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                mTabB.setTextColor(ContextCompat.getColor(context, R.color.t_black))
                mTabB.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
            else -> {
                mTabA.setTextColor(ContextCompat.getColor(context, R.color.t_black))
                mTabA.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                mTabB.setTextColor(ContextCompat.getColor(context, R.color.t_red1))
                mTabB.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
        }

        // The listener fires after restyling, so it sees the new styles already applied.
        mListener?.invoke(position)
    }

    /**
     * Replaces any earlier listener; only one is held.
     */
    fun setOnTabSelectListener(listener: ((position: Int) -> Unit)) {
        mListener = listener
    }
}
