/*
 * Lays out a row's first child at full width and puts the remaining visible children in a strip
 * past its right edge. Scrolling the content horizontally reveals that strip: scrollX runs from 0
 * (closed) to menuWidth (fully open). The nested touch listener is added to a RecyclerView. For
 * each gesture it decides whether to drag the touched row, close the open one or let the touch
 * through. It moves rows only through dragTo, open and close.
 */
package com.galrizo.mobile.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * List row whose first child fills the width; the following children (e.g. tv_delete) sit to its
 * right and are revealed by swiping the row left. Swipes are driven by OnSwipeItemTouchListener.
 */
class SwipeItemLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {

    /**
     * The running open or close animation. dragTo, smoothScrollTo and detaching cancel it first,
     * so it never fights another scroll.
     */
    private var mAnimator: ValueAnimator? = null

    /** Total width of the menu children */
    val menuWidth: Int
        get() = (1 until childCount).map { getChildAt(it) }.filter { it.visibility != View.GONE }.sumOf { it.measuredWidth }

    /**
     * Any positive scroll counts as open, including a row left partly dragged.
     */
    val isOpen: Boolean
        get() = scrollX > 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (childCount == 0) return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val main = getChildAt(0)
        measureChild(main, widthMeasureSpec, heightMeasureSpec)
        val width = resolveSize(main.measuredWidth, widthMeasureSpec)
        val height = main.measuredHeight
        // The row takes its size from the first child. Each visible menu child is measured at most
        // the row's width and exactly its height.
        for (i in 1 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            child.measure(
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0, child.layoutParams.width),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            )
        }
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (childCount == 0) return
        val width = r - l
        val height = b - t
        getChildAt(0).layout(0, 0, width, height)
        var left = width
        for (i in 1 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            child.layout(left, 0, left + child.measuredWidth, height)
            left += child.measuredWidth
        }
        // Pulls back a row scrolled past a menu that has since shrunk, for example after a menu
        // child became GONE.
        if (scrollX > menuWidth) scrollTo(menuWidth, 0)
    }

    fun open(animate: Boolean = true) = smoothScrollTo(menuWidth, animate)

    fun close(animate: Boolean = true) = smoothScrollTo(0, animate)

    private fun smoothScrollTo(x: Int, animate: Boolean) {
        mAnimator?.cancel()
        // With no animation, or already at x, jumps straight there.
        if (!animate || scrollX == x) {
            scrollTo(x, 0)
            return
        }
        // Animates from the current scroll to x over 200 ms, scrolling on every frame.
        mAnimator = ValueAnimator.ofInt(scrollX, x).apply {
            duration = 200
            addUpdateListener { scrollTo(it.animatedValue as Int, 0) }
            start()
        }
    }

    internal fun dragTo(x: Int) {
        mAnimator?.cancel()
        // Keeps the scroll inside 0..menuWidth: with a menu of 240, a drag to 300 gives 240 and a
        // drag to -20 gives 0.
        scrollTo(x.coerceIn(0, menuWidth), 0)
    }

    override fun onDetachedFromWindow() {
        // A recycled row comes back closed
        mAnimator?.cancel()
        scrollTo(0, 0)
        super.onDetachedFromWindow()
    }

    /**
     * Swipes the touched row, keeps at most one row open, and closes the open row on a touch
     * elsewhere (that touch is consumed) or after a tap on its menu.
     */
    class OnSwipeItemTouchListener(context: Context) : RecyclerView.OnItemTouchListener {
        private val mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
        private var mTouchItem: SwipeItemLayout? = null
        private var mDownX = 0f
        private var mDownY = 0f
        /**
         * The row's scrollX when the drag began; moves are applied relative to it.
         */
        private var mStartScroll = 0
        /**
         * True once this gesture has become a horizontal drag of mTouchItem.
         */
        private var mDragging = false
        /**
         * True when the down only closed the open row; the rest of that gesture is then ignored.
         */
        private var mConsuming = false

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    mDownX = e.x
                    mDownY = e.y
                    mDragging = false
                    mConsuming = false
                    // Null when the touch is not on a SwipeItemLayout, which leaves later moves
                    // alone.
                    mTouchItem = rv.findChildViewUnder(e.x, e.y) as? SwipeItemLayout
                    val open = openItem(rv)
                    // Closes the open row and claims the gesture, unless the down lands on that
                    // same row's visible menu. For example, width 1000 scrolled by 240 shows the
                    // menu from x 760, relative to the row's left.
                    if (open != null && !(open == mTouchItem && e.x - open.left >= open.width - open.scrollX)) {
                        open.close()
                        mConsuming = true
                        return true
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    val item = mTouchItem ?: return false
                    val dx = e.x - mDownX
                    // Starts a drag once horizontal travel passes the touch slop and beats
                    // vertical travel, on rows with a menu. Resetting mDownX measures later moves
                    // from here, and returning true sends them to onTouchEvent.
                    if (abs(dx) > mTouchSlop && abs(dx) > abs(e.y - mDownY) && item.menuWidth > 0) {
                        mDragging = true
                        mStartScroll = item.scrollX
                        mDownX = e.x
                        // Keeps the RecyclerView's parent from taking the gesture mid-drag.
                        rv.parent?.requestDisallowInterceptTouchEvent(true)
                        return true
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // A tap on the open row's menu goes through, then the row closes
                    openItem(rv)?.close()
                }
            }
            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            // Ignores gestures that only closed a row or never became a drag.
            if (mConsuming || !mDragging) return
            val item = mTouchItem ?: return
            when (e.actionMasked) {
                // A finger moving left raises scrollX: start 0, down at 500 and now at 420 drags
                // to 80.
                MotionEvent.ACTION_MOVE -> item.dragTo(mStartScroll - (e.x - mDownX).toInt())
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Settles by the halfway point: a menu of 240 opens above 120 and closes at
                    // 120 or below.
                    if (item.scrollX > item.menuWidth / 2) item.open() else item.close()
                    mDragging = false
                }
            }
        }

        /**
         * Checks only attached children and returns the first open row found.
         */
        private fun openItem(rv: RecyclerView) =
            (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { it is SwipeItemLayout && it.isOpen } as SwipeItemLayout?

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        }
    }
}
