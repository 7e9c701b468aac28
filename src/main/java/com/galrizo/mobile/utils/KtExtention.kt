/*
 * Kotlin extension helpers that turn nullable strings and numbers into usable values with
 * caller-supplied defaults instead of throwing, plus shortcuts for view visibility, animation and
 * EditText input. Date, amount and animation work is handed to DateUtils, AmountUtils and
 * AnimatorUtil. The enter-key listener keeps per-field state in its closure.
 */
package com.galrizo.mobile.utils

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import java.util.regex.Pattern

/**
 * Both null and the literal text "null" in any case, such as "NULL", give the placeholder. Empty
 * strings pass through unchanged.
 */
fun String?.noneNullStringValue(defaultPlaceholder: String = "") = when {
    this == null             -> defaultPlaceholder
    equals("null", true) -> defaultPlaceholder
    else                     -> this
}

fun String?.notNull(defaultPlaceholder: String = "") = noneNullStringValue(defaultPlaceholder)

/**
 * Unparsable text such as "abc" or "" yields the default rather than throwing.
 */
fun String?.getDoubleValue(defaultValue: Double = 0.00) = if (this == null) defaultValue else toDoubleOrNull() ?: defaultValue

fun Int?.getValue(defaultValue: Int = 0) = this ?: defaultValue

fun Long?.getValue(defaultValue: Long = 0L) = this ?: defaultValue

fun Long.toDate(pattern: String = "yyyy-MM-dd") = DateUtils.getFormatTime(this, pattern)

/**
 * Zero is returned as the default text and is not formatted. Other values go through
 * AmountUtils.changeF2Y.
 */
fun Long?.toAmount(defaultValue: String = "0.0") = if (null == this || this == 0L) defaultValue else AmountUtils.changeF2Y(this)

fun Float?.getValue(defaultValue: Float = 0F) = this ?: defaultValue

/**
 * For non-null input the default is ignored, because toLongValue returns 0 on a parse failure. For
 * example, "12x" gives 0L even with defaultValue 5.
 */
fun String?.getLongValue(defaultValue: Long = 0L) = if (null == this) defaultValue else toLongValue()

/**
 * notNull("0") maps null and "null" to "0" before parsing, so those inputs also give 0.
 */
fun String?.toLongValue() = try {
    notNull("0").toLong()
} catch (e: Exception) {
    0L
}

/**
 * Each character of trimText is stripped in reverse order with trimEnd, which removes every
 * trailing repeat of it. For example, "abcc" with "bc" trims 'c' to get "ab", then 'b' to get "a".
 * A null receiver becomes the text "null".
 */
fun String?.trimEndText(trimText: String): String {
    var result = this.toString()
    if (result.endsWith(trimText)) trimText.toCharArray().apply { reverse() }.forEach { result = result.trimEnd(it) }
    return result
}

fun View.changeVisibleWithAnimation(visible: Boolean = true) = AnimatorUtil.showOrHide(this, visible)

fun View.translationY(offset: Int, resume: Boolean = false) = AnimatorUtil.translationY(this, offset.toFloat(), resume)

/**
 * Runs the block with the receiver as this and returns the block's result.
 */
fun <T, R> T.transform(transform: T.() -> R): R {
    return transform.invoke(this)
}

fun EditText.stringValue() = this.text.toString()

// Fires the listener for IME/enter actions, ignoring repeats of the same action within one second
fun EditText.setOnEnterKeyListener(listener: (view: View) -> Unit) {
    var lastTime = System.currentTimeMillis()
    // Starts at -1, which matches none of the accepted action ids, so the first accepted action
    // always fires.
    var lastAction = -1
    setOnEditorActionListener { _, actionId, event ->
        LogUtils.e("setOnEditorActionListener, $actionId")
        // Only these ids are consumed by returning true. Any other id returns false, so default
        // handling still runs.
        if (actionId in arrayOf(EditorInfo.IME_NULL, EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_SEARCH)) {
            val tm = System.currentTimeMillis()
            if (actionId == lastAction) {
                val diff = tm - lastTime
                LogUtils.e("diff, $tm  -  $lastTime  =  $diff")
                // A repeat fires only once more than 1000 ms have passed since the last fire. For
                // example, DONE at 0 ms and again at 800 ms is ignored, and because lastTime stays
                // at 0, a third DONE at 1200 ms fires.
                if (diff > 1000) {
                    lastTime = System.currentTimeMillis()
                    listener.invoke(this)
                }
            } else {
                lastTime = System.currentTimeMillis()
                listener.invoke(this)
            }
            // Stored even when the call was suppressed, so a different action, such as NEXT
            // followed by DONE, fires at once.
            lastAction = actionId
            return@setOnEditorActionListener true
        }
        return@setOnEditorActionListener false
    }
}

fun String.isPhoneNumber() = try {
    // Eleven digits: a leading 1, then a digit from 3 to 9, then nine more digits.
    val patternPhone = "^1[3-9]\\d{9}$"
    Pattern.compile(patternPhone).matcher(this).matches()
} catch (_: Exception) {
    false
}

/**
 * Null turns into "null", which fails to parse and gives 0L. Decimal text such as "1.5" also gives
 * 0L.
 */
fun String?.simpleAmount() = try {
    this.toString().toLong()
} catch (_: Exception) {
    0L
}

/**
 * A dot is appended after the second character. For example, "1234" becomes "12.34", "12" becomes
 * "12." and "5" stays "5".
 */
fun String?.simpleWeight() = this.toString().let { src ->
    StringBuilder().let { fs ->
        src.toCharArray().forEachIndexed { index, c ->
            fs.append(c)
            if (index == 1) fs.append(".")
        }
        fs.toString()
    }
}

/**
 * false hides the view with GONE, not INVISIBLE. A null view is left alone.
 */
fun View?.visible(flag: Boolean = true) {
    this?.visibility = if (flag) View.VISIBLE else View.GONE
}

/**
 * False for null views and for INVISIBLE or GONE ones.
 */
val View?.isVisible get() = this != null && visibility == View.VISIBLE

fun View?.invisible() {
    this?.visibility = View.INVISIBLE
}

fun View?.gone() {
    this?.visibility = View.GONE
}

/**
 * Each callback defaults to a no-op, so callers pass only the ones they need. The watcher is
 * returned so it can later be removed with removeTextChangedListener.
 */
fun TextView.addTextChangedListener(
    beforeTextChanged: (CharSequence, Int, Int, Int) -> Unit = { _, _, _, _ -> },
    onTextChanged: (CharSequence, Int, Int, Int) -> Unit = { _, _, _, _ -> },
    afterTextChanged: (Editable) -> Unit = { }
): TextWatcher {
    val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            afterTextChanged.invoke(s)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            beforeTextChanged.invoke(s, start, count, after)
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            onTextChanged.invoke(s, start, before, count)
        }
    }
    addTextChangedListener(textWatcher)
    return textWatcher
}
