/*
 * Opens pages by ARouter route path. Each call brings an existing instance of the target activity
 * to the front instead of stacking a new one, copies any given extras onto the request and fades
 * between screens.
 */
package com.galrizo.mobile.ui.init

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter

object Router {

    fun inject(any: Any) {
        ARouter.getInstance().inject(any)
    }

    /**
     * Looks up the fragment's host activity with requireActivity, so this throws if the fragment
     * is not attached.
     */
    fun toPage(page: String, fragment: Fragment, bundle: Bundle? = null) {
        toPage(page, fragment.requireActivity(), bundle)
    }

    fun toPage(page: String, activity: Activity? = null, bundle: Bundle? = null) {
        val postcard = ARouter.getInstance().build(page).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        bundle?.let(postcard::with)
        postcard.withTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        if (activity != null) {
            postcard.navigation(activity)
        } else {
            postcard.navigation()
        }
    }
}
