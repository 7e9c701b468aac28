/*
 * Starts short Android property animations on views it is given: scale pops, text-count pulses
 * with color flashes, slide-and-fade show/hide pairs, rotations and a keyframe shake. Each public
 * call builds new animators, usually grouped in an AnimatorSet so they play together, sets
 * duration and interpolator, and starts at once. The object's only field is the interpolator used
 * by scaleShow and scaleHide, and no call keeps or cancels a running animation, so calling again
 * starts a second one on the same properties. Paired calls such as onEditItem/onEditFinish,
 * showFilterView/hideFilterView and showSearchView/hideSearchView expect the state the other one
 * leaves behind.
 */
package com.galrizo.mobile.utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.graphics.Color
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.BounceInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.recyclerview.widget.RecyclerView

object AnimatorUtil {

    /**
     * One instance serves both scale helpers instead of a new interpolator per call.
     */
    private val LINEAR_OUT_SLOW_IN_INTERPOLATOR = LinearOutSlowInInterpolator()

    /**
     * The view is made visible before animating so the grow is seen; it animates from whatever
     * scale and alpha it has now up to 1.
     */
    private fun scaleShow(view: View) {
        view.visibility = View.VISIBLE
        ViewCompat.animate(view)
            .scaleX(1.0f)
            .scaleY(1.0f)
            .alpha(1.0f)
            .setDuration(800)
            .setInterpolator(LINEAR_OUT_SLOW_IN_INTERPOLATOR)
            .start()
    }

    /**
     * Ends at 0.1 scale and alpha 0 but leaves visibility unchanged, so the view still takes
     * layout space and can still receive touches.
     */
    private fun scaleHide(needHideView: View) {
        ViewCompat.animate(needHideView)
            .scaleX(0.1f)
            .scaleY(0.1f)
            .alpha(0f)
            .setDuration(800)
            .setInterpolator(LINEAR_OUT_SLOW_IN_INTERPOLATOR)
            .start()
    }

    /**
     * Grows 1 to 1.5 while fading 0.1 to 1 with a bounce over 800 ms; the list only scrolls after
     * that finishes.
     */
    fun scaleBackToTop(backTopView: View, rv: RecyclerView) {
        val scaleXAnimator = ObjectAnimator.ofFloat(backTopView, "scaleX", 1.0f, 1.5f)
        val scaleYAnimator = ObjectAnimator.ofFloat(backTopView, "scaleY", 1.0f, 1.5f)
        val alphaAnimator = ObjectAnimator.ofFloat(backTopView, "alpha", 0.1f, 1.0f)
        val set = AnimatorSet()
        set.play(scaleXAnimator).with(scaleYAnimator).with(alphaAnimator)
        set.duration = 800
        set.interpolator = BounceInterpolator()
        set.start()
        // Attached after start(), but the end callback still arrives because the set runs over
        // later frames.
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                rv.smoothScrollToPosition(0)
                // Shrinks the button back to normal size with the view animator's default
                // duration.
                backTopView.animate().scaleX(1.0f).scaleY(1.0f).start()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
    }

    /**
     * Scale runs 1 to 1.5 and back to 1, so the view ends at its original size; the optional
     * listener is added before start so it also gets the start callback.
     */
    fun scaleOnClick(v: View, listener: Animator.AnimatorListener? = null) {
        val scaleAnimatorX = ObjectAnimator.ofFloat(v, "scaleX", 1.0f, 1.5f, 1.0f)
        val scaleAnimatorY = ObjectAnimator.ofFloat(v, "scaleY", 1.0f, 1.5f, 1.0f)
        val set = AnimatorSet()
        listener?.let { set.addListener(it) }
        set.play(scaleAnimatorX).with(scaleAnimatorY)
        set.duration = 500
        set.interpolator = BounceInterpolator()
        set.start()
    }

    fun onProductCountChange(tv: TextView?) {
        val scaleAnimatorX = ObjectAnimator.ofFloat(tv, "scaleX", 1.0f, 2.0f, 1.0f)
        val scaleAnimatorY = ObjectAnimator.ofFloat(tv, "scaleY", 1.0f, 2.0f, 1.0f)
        val colors = intArrayOf(
            Color.parseColor("#333333"),
            Color.parseColor("#FE6A3B"),
            Color.parseColor("#3E82F7")
        )
        // Five values spread evenly over the run: the first color at 0%, the second held from 25%
        // to 75%, then the third at the end, which the text keeps afterwards.
        val textColorAnim = ObjectAnimator.ofObject(
            tv, "textColor", ArgbEvaluator(),
            colors[0], colors[1], colors[1], colors[1], colors[2]
        )
        val set = AnimatorSet()
        set.play(scaleAnimatorX).with(scaleAnimatorY).with(textColorAnim)
        set.duration = 700
        set.interpolator = BounceInterpolator()
        set.start()
    }

    /**
     * Same 700 ms pulse as onProductCountChange with another palette; the first color is in
     * eight-digit form with partial alpha.
     */
    fun onProductCountChangeUp(tv: TextView?, listener: Animator.AnimatorListener? = null) {
        val scaleAnimatorX = ObjectAnimator.ofFloat(tv, "scaleX", 1.0f, 2.0f, 1.0f)
        val scaleAnimatorY = ObjectAnimator.ofFloat(tv, "scaleY", 1.0f, 2.0f, 1.0f)
        val colors = intArrayOf(
            Color.parseColor("#d9ff7043"),
            Color.parseColor("#FE6A3B"),
            Color.parseColor("#FF1744")
        )
        val textColorAnim = ObjectAnimator.ofObject(
            tv, "textColor", ArgbEvaluator(),
            colors[0], colors[1], colors[1], colors[1], colors[2]
        )
        val set = AnimatorSet()
        listener?.let { set.addListener(it) }
        set.play(scaleAnimatorX).with(scaleAnimatorY).with(textColorAnim)
        set.duration = 700
        set.interpolator = BounceInterpolator()
        set.start()
    }

    fun onProductCountChangeDown(tv: TextView?) {
        val scaleAnimatorX = ObjectAnimator.ofFloat(tv, "scaleX", 1.0f, 2.0f, 1.0f)
        val scaleAnimatorY = ObjectAnimator.ofFloat(tv, "scaleY", 1.0f, 2.0f, 1.0f)
        val colors = intArrayOf(
            Color.parseColor("#FE6A3B"),
            Color.parseColor("#64DD17"),
            Color.parseColor("#d966bb6a")
        )
        // The first color is repeated here, so it holds until 25%, the second holds from 50% to
        // 75%, and the text ends on a partly transparent third color.
        val textColorAnim = ObjectAnimator.ofObject(
            tv, "textColor", ArgbEvaluator(),
            colors[0], colors[0], colors[1], colors[1], colors[2]
        )
        val set = AnimatorSet()
        set.play(scaleAnimatorX).with(scaleAnimatorY).with(textColorAnim)
        set.duration = 700
        set.interpolator = BounceInterpolator()
        set.start()
    }

    /**
     * All three animations start together and last 800 ms; the hidden icon stays VISIBLE at small
     * scale, and onEditFinish reverses this.
     */
    fun onEditItem(imgEdit: ImageView, tvFinish: TextView, cbSelectAll: CheckBox) {
        scaleHide(imgEdit)
        scaleShow(tvFinish)
        scaleShow(cbSelectAll)
    }

    fun onEditFinish(imgEdit: ImageView, tvFinish: TextView, cbSelectAll: CheckBox) {
        scaleShow(imgEdit)
        scaleHide(tvFinish)
        scaleHide(cbSelectAll)
    }

    /**
     * Pairs with hideBottomView and hideViewInit, which push the layout down by its own height.
     */
    fun showBottomView(mRemoveLayout: View) {
        // It slides from its current translationY back to 0.
        val showAnimator = ObjectAnimator.ofFloat(mRemoveLayout, "translationY", mRemoveLayout.translationY, 0F)
        showAnimator.duration = 300
        showAnimator.interpolator = LinearInterpolator()
        showAnimator.start()
    }

    /**
     * Always starts from scaleX 0 and alpha 0, so calling it on a view already shown makes it
     * flash in again; only the width scales, about the pivot.
     */
    fun showView(v: View) {
        v.visibility = View.VISIBLE
        val showAnimator = ObjectAnimator.ofFloat(v, "scaleX", 0F, 1F)
        val showVisibility = ObjectAnimator.ofFloat(v, "alpha", 0F, 1F)
        val set = AnimatorSet()
        set.play(showAnimator).with(showVisibility)
        set.duration = 300
        set.interpolator = LinearInterpolator()
        set.start()
    }

    fun hideView(v: View) {
        // The view ends at scaleX 0 and alpha 0, and then gone.
        val hideAnimator = ObjectAnimator.ofFloat(v, "scaleX", 1F, 0F)
        val hideVisibility = ObjectAnimator.ofFloat(v, "alpha", 1F, 0F)
        val set = AnimatorSet()
        set.play(hideAnimator).with(hideVisibility)
        set.duration = 500
        set.interpolator = LinearInterpolator()
        // Cancelling also reaches onAnimationEnd in the Android animator framework, so the view
        // becomes GONE then as well.
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
                v.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                v.visibility = View.GONE
            }
            override fun onAnimationStart(animator: Animator) {}
        })
        set.start()
    }

    /**
     * Always starts at offset 0, whatever the current translation; the height must already be
     * measured, since before layout it is 0 and nothing moves.
     */
    fun hideBottomView(mRemoveLayout: View) {
        val hideAnimator =
            ObjectAnimator.ofFloat(mRemoveLayout, "translationY", 0F, mRemoveLayout.height.toFloat())
        hideAnimator.duration = 300
        hideAnimator.interpolator = LinearInterpolator()
        hideAnimator.start()
    }

    /**
     * Same end position as hideBottomView but using the animator's default duration and
     * interpolator.
     */
    fun hideViewInit(mRemoveLayout: View) {
        ObjectAnimator.ofFloat(
            mRemoveLayout,
            "translationY", 0F, mRemoveLayout.height.toFloat()
        ).start()
    }

    fun startShakeByPropertyAnim(
        view: View?, scaleSmall: Float, scaleLarge: Float,
        shakeDegrees: Float, duration: Long
    ) {
        // The three holders below share one animator, so scale and rotation run on one timeline.
        if (null == view) return
        // 第一步：先缩小再放大，最后恢复到初始大小
        val scaleXValuesHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
            Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(0.25f, scaleSmall), Keyframe.ofFloat(0.5f, scaleLarge),
            Keyframe.ofFloat(0.75f, scaleLarge), Keyframe.ofFloat(1f, 1f))
        val scaleYValuesHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
            Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(0.25f, scaleSmall), Keyframe.ofFloat(0.5f, scaleLarge),
            Keyframe.ofFloat(0.75f, scaleLarge), Keyframe.ofFloat(1f, 1f))

        // 第二步：抖动
        val rotateValuesHolder = PropertyValuesHolder.ofKeyframe(View.ROTATION,
            Keyframe.ofFloat(0f, 0f), Keyframe.ofFloat(0.1f, -shakeDegrees), Keyframe.ofFloat(0.2f, shakeDegrees),
            Keyframe.ofFloat(0.3f, -shakeDegrees), Keyframe.ofFloat(0.4f, shakeDegrees), Keyframe.ofFloat(0.5f, -shakeDegrees),
            Keyframe.ofFloat(0.6f, shakeDegrees), Keyframe.ofFloat(0.7f, -shakeDegrees), Keyframe.ofFloat(0.8f, shakeDegrees),
            Keyframe.ofFloat(0.9f, -shakeDegrees), Keyframe.ofFloat(1f, 0f)
        )

        // Example: duration 1000 and shakeDegrees 5 flip the angle between -5 and 5 every 100 ms
        // while the scale dips to scaleSmall at 250 ms and holds scaleLarge from 500 to 750 ms.
        val scaleAndRotateAnimator = ObjectAnimator.ofPropertyValuesHolder(
            view, scaleXValuesHolder, scaleYValuesHolder, rotateValuesHolder
        )
        scaleAndRotateAnimator.duration = duration
        scaleAndRotateAnimator.start()
    }

    fun onItemFocused(v: View?, listener: Animator.AnimatorListener? = null) {
        // Six evenly spaced values give 200 ms steps over 1000 ms: blink twice to 0.3, then fade
        // to 0. Visibility is not changed, so the listener can restore the view.
        val hideVisibility = ObjectAnimator.ofFloat(v, View.ALPHA, 1F, 0.3F, 1F, 0.3F, 1F, 0F)
        val set = AnimatorSet()
        listener?.let { set.addListener(it) }
        set.play(hideVisibility)
        set.startDelay = 200
        set.duration = 1000
        set.interpolator = AccelerateDecelerateInterpolator()
        set.start()
    }

    /**
     * 关闭View
     */
    fun closeView(v: View?) {
        // Pivot at the bottom edge makes the view collapse downward toward its base.
        if (v != null) {
            v.pivotY = v.height.toFloat()
        }
        v?.invalidate()
        val animator = ObjectAnimator.ofFloat(v, "scaleY", 1F, 0F)
        val alphaAnimator = ObjectAnimator.ofFloat(v, "alpha", 1F, 0F)
        val set = AnimatorSet()
        set.play(animator).with(alphaAnimator)
        set.duration = 300
        set.interpolator = LinearInterpolator()
        set.addListener(object : Animator.AnimatorListener {

            override fun onAnimationStart(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }
        })
        set.start()
    }

    /**
     * 打开View
     */
    fun openView(v: View?) {
        // Visible first and pivot at the bottom, so the view grows up from its base.
        v?.visibility = View.VISIBLE
        if (v != null) {
            v.pivotY = v.height.toFloat()
        }
        v?.invalidate()
        val animator = ObjectAnimator.ofFloat(v, "scaleY", 0F, 1F)
        val alphaAnimator = ObjectAnimator.ofFloat(v, "alpha", 0F, 1F)
        val set = AnimatorSet()
        set.play(animator).with(alphaAnimator)
        set.duration = 300
        set.interpolator = LinearInterpolator()
        set.addListener(object : Animator.AnimatorListener {

            override fun onAnimationStart(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }
        })
        set.start()
    }

    /**
     * 旋转view
     * @param v 需要旋转的view
     */
    fun rotateView(v: View) {
        // Two full turns in 1000 ms, slowing at the end; it ends at 720 degrees, which looks the
        // same as 0, so the next call's jump back to 0 is not seen.
        val rotationAnimator =
            ObjectAnimator.ofFloat(v, View.ROTATION, 0F, 360F, 720F)
        val set = AnimatorSet()
        set.play(rotationAnimator)
        set.duration = 1000
        set.interpolator = DecelerateInterpolator()
        set.start()
    }

    /**
     * 旋转Loading
     * @param v 需要旋转的view
     */
    fun rotateLoadingView(v: View) {
        // Plays a single turn per call; nothing repeats it.
        val rotationAnimator = ObjectAnimator.ofFloat(v, View.ROTATION, 0F, 360F)
        val set = AnimatorSet()
        set.play(rotationAnimator)
        set.duration = 700
        set.interpolator = LinearInterpolator()
        set.start()
    }


    /**
     * Animates only when the state must change, with the default duration. The check compares
     * scaleY exactly: at 0.6, show=true restarts the expand from 0, while show=false does nothing
     * until the value reaches exactly 1.
     */
    fun showOrHide(v: View, show: Boolean) {
        v.pivotY = v.height.toFloat()
        if (show && v.scaleY < 1) { //显示模式时如果当前未展开，触发展开动画
            val animator = ObjectAnimator.ofFloat(v, View.SCALE_Y, 0f, 1f)
            animator.start()
        } else if (!show && v.scaleY == 1f) {  //隐藏模式时如果当前展开，触发折叠动画
            val animator = ObjectAnimator.ofFloat(v, View.SCALE_Y, 1f, 0f)
            animator.start()
        }
    }

    fun translationY(v: View, offset: Float, resume: Boolean) {
        val tY = v.translationY
        lateinit var translationYAnimator: ObjectAnimator
        // resume slides from wherever the view sits back to 0.
        if (resume) {
            translationYAnimator =
                ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, tY, 0f)
        } else {
            // The animator's first frame puts the view back at 0, so the net effect is a slide
            // from 0 to offset, whatever the earlier position.
            v.translationY = offset
            translationYAnimator =
                ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, 0f, offset)
        }
        translationYAnimator.duration = 300
        translationYAnimator.interpolator = LinearInterpolator()
        translationYAnimator.start()
    }

    fun alphaVisibleView(
        v: View,
        show: Boolean,
        values: FloatArray,
        duration: Long = 300L
    ) {
        // values set the alpha path, for example floatArrayOf(0f, 1f) to fade in.
        val alphaAnimator = ObjectAnimator.ofFloat(v, View.ALPHA, *values)
        alphaAnimator.duration = duration
        alphaAnimator.interpolator = LinearInterpolator()
        alphaAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            // Hiding ends with GONE; after cancel the end callback still runs, so this applies
            // too.
            override fun onAnimationEnd(animation: Animator) {
                if (!show)
                    v.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            // Showing makes the view visible at the first callback; the animator then drives alpha
            // from values.
            override fun onAnimationStart(animation: Animator) {
                if (show) {
                    v.alpha = 0f
                    v.visibility = View.VISIBLE
                }
            }

        })
        alphaAnimator.start()
    }

    /**
     * 显示筛选框
     */
    fun showFilterView(v: View) {
        val alphaAnim = ObjectAnimator.ofFloat(v, View.ALPHA, 0f, 1f)
        // Slides from the current offset, the -height left by hideFilterView, down to 0 while
        // fading in over 300 ms.
        val translationAnim = ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, v.translationY, 0f)
        val animatorSet = AnimatorSet()
        animatorSet.duration = 300
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.play(translationAnim).with(alphaAnim)
        animatorSet.start()
    }

    /**
     * 隐藏筛选框
     */
    fun hideFilterView(v: View) {
        val alphaAnim = ObjectAnimator.ofFloat(v, View.ALPHA, 1f, 0f)
        // Set first so that its value can be read back as the end point; the animator then starts
        // at 0 and slides the view up by its own height while fading, leaving visibility
        // unchanged.
        v.translationY = -v.height.toFloat()
        val translationAnim = ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, 0f, v.translationY)
        val animatorSet = AnimatorSet()
        animatorSet.duration = 200
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.play(translationAnim).with(alphaAnim)
        animatorSet.start()
    }

    /**
     * 显示搜索框
     */
    fun showSearchView(v: View) {
        val alphaAnim = ObjectAnimator.ofFloat(v, View.ALPHA, 0f, 1f)
        // Slides from the current offset, the +width left by hideSearchView, back to 0 while
        // fading in over 200 ms.
        val translationAnim = ObjectAnimator.ofFloat(v, View.TRANSLATION_X, v.translationX, 0f)
        val animatorSet = AnimatorSet()
        animatorSet.duration = 200
        animatorSet.play(translationAnim).with(alphaAnim)
        animatorSet.start()
    }

    /**
     * 隐藏搜索框
     */
    fun hideSearchView(v: View) {
        val alphaAnim = ObjectAnimator.ofFloat(v, View.ALPHA, 1f, 0f)
        // Example: width 400 means the view slides right from 0 to translationX 400 as it fades
        // out.
        v.translationX = v.width.toFloat()
        val translationAnim = ObjectAnimator.ofFloat(v, View.TRANSLATION_X, 0f, v.translationX)
        val animatorSet = AnimatorSet()
        animatorSet.duration = 200
        animatorSet.play(translationAnim).with(alphaAnim)
        animatorSet.start()
    }
}
