/*
 * Stateless helpers for Android views: showing and hiding the soft keyboard, looking up a resource
 * id by name, rendering a value with a differently sized unit, toggling visibility for one or many
 * views, shortening text, converting dp to pixels, and checking the device from its display shape
 * or its Build brand and model.
 */
package com.galrizo.mobile.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

object UiUtils {
    /*** 收起键盘 */
    fun closeKeyboard(context: Activity) {
        // Hides the keyboard using the decor view's window token; if the service is null, nothing
        // happens.
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputManager?.hideSoftInputFromWindow(context.window.decorView.windowToken, 0)
    }

    /*** 弹出键盘 */
    fun openKeyboard(context: Context, et: EditText) {
        // The view has to be focusable and focused first, because showSoftInput acts on the view
        // that holds focus.
        et.isFocusable = true
        et.isFocusableInTouchMode = true
        et.requestFocus()
        val imm: InputMethodManager? = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(et, 0)
    }

    /*** 通过资源名称和ref 获取id */
    fun getResourceId(context: Context, type: String, name: String): Int = context.resources.getIdentifier(name, type, context.packageName)

    /*** 设置大小字体 */
    fun setSpannableText(tv: TextView, str: String, unit: String) {
        val ss = SpannableString(str+unit)
        // Only the unit is sized, from where it is found in the combined text to the end, at 26
        // pixels: "12" and "kg" give "12kg" with the span at 2..4.
        ss.setSpan(AbsoluteSizeSpan(26), ss.indexOf(unit, 0), str.length+unit.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        tv.text = ss
    }

    /*** 动态多view visibility 设置 */
    fun setVisibility(visible: Boolean, vararg viewList: View?) {
        // Null entries are skipped; GONE also removes each view from the layout.
        viewList.forEach {
            it?.visibility = if(visible) View.VISIBLE else View.GONE
        }
    }

    /*** 动态多view visibility 设置 */
    fun setVisibility(visible: Boolean, viewList: List<View>) {
        viewList.forEach {
            it.visibility = if(visible) View.VISIBLE else View.GONE
        }
    }

    /*** 动态设置visibility BOOL */
    fun setVisible(view: View?, visible: Boolean) {
        // INVISIBLE keeps the view's space in the layout, unlike the GONE used by setVisibility.
        view?.visibility = if(visible) View.VISIBLE else View.INVISIBLE
    }

    /** 限制长度 */
    fun limitTextLength(text: String, length: Int = 18): String {
        // With the default of 18, a 20-character text becomes its first 17 characters plus " ...",
        // which is 21 characters; text of exactly 18 is returned unchanged.
        return if (text.length > length)
            text.substring(0, length-1) + " ..."
        else
            text
    }

    /** dp 转换为 px */
    fun dp2px(context: Context, dpValues: Int): Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValues.toFloat(), context.resources.displayMetrics).toInt()

    //判断是否C9机器
    fun isC9OrC10Machine(context: Context): Boolean {
        // The result depends only on the display: true when the width exceeds the height or the
        // orientation is not portrait, and false if reading the configuration throws.
        try {
            val dm = context.resources.displayMetrics
            var isP = false
            val b1: Boolean = dm.widthPixels > dm.heightPixels
            val b2: Boolean = (context.resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT)
            if (b1 || b2) {
                isP = true
            }
            return isP
        }catch (e: Exception) {
            return false
        }
    }

    //判断是否landi 机器    参数:"APOS  A8","APOS  A9"
    fun isPosMachine(): Boolean {
        // The brand check is case-sensitive; the model passes when any listed name contains
        // Build.MODEL, so MODEL "APOS A8" returns true.
        return if(Build.BRAND.contains("LANDI")) {
            val installNameArr = listOf("APOS A8", "APOS A9", "APOS A7")
            installNameArr.any { it.contains(Build.MODEL) }
        } else {
            false
        }
    }

    //判断是否是A9 Pos机器
    fun isA9PosMachine(): Boolean {
        // Uses the same substring test as isPosMachine, but against a single name.
        return if(Build.BRAND.contains("LANDI")) {
            val installNameArr = listOf("APOS A9")
            installNameArr.any { it.contains(Build.MODEL) }
        } else {
            false
        }
    }
}
