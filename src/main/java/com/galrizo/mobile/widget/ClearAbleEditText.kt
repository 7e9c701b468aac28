/*
 * Keeps a clear icon in the end compound drawable slot. A text watcher and focus changes show it
 * only while focused with text, and a touch released over its area empties the text.
 */
package com.galrizo.mobile.widget

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

/**
 * EditText showing a clear icon at its end while it has focus and text; tapping the icon empties it.
 */
class ClearAbleEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    /**
     * Uses the right drawable set in XML if there is one, else the platform clear icon.
     */
    private val mClearDrawable: Drawable? = compoundDrawables[2]
        ?: ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel)

    init {
        // setCompoundDrawables does not size drawables, so bounds are set once here from the
        // intrinsic size.
        mClearDrawable?.let { it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight) }
        // Starts hidden, even when text is preset, since the view has no focus yet.
        setClearIconVisible(false)
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                setClearIconVisible(hasFocus() && length() > 0)
            }
        })
    }

    private fun setClearIconVisible(visible: Boolean) {
        val d = compoundDrawables
        // Only the end slot changes; the start, top and bottom drawables stay as they are.
        setCompoundDrawables(d[0], d[1], if (visible) mClearDrawable else null, d[3])
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        setClearIconVisible(focused && length() > 0)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The hit area spans the right padding minus plain padding. For example, width 400,
        // totalPaddingRight 60 and paddingRight 12 accept x from 340 to 388.
        if (event.action == MotionEvent.ACTION_UP && compoundDrawables[2] != null &&
            event.x >= width - totalPaddingRight && event.x <= width - paddingRight) {
            // Emptying the text fires the watcher, which hides the icon again.
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }
}
