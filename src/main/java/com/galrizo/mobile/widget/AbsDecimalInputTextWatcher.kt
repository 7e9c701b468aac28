package com.galrizo.mobile.widget

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Keeps a decimal input to intDigits whole digits and decimalDigits decimals (a leading "." becomes
 * "0.", a leading zero before a digit is dropped), then hands the accepted text to afterChanged.
 */
abstract class AbsDecimalInputTextWatcher(
    private val editText: EditText,
    private val intDigits: Int,
    private val decimalDigits: Int
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        val text = s.toString()
        var limited = if (text.startsWith(".")) "0$text" else text
        if (limited.length > 1 && limited[0] == '0' && limited[1] != '.') limited = limited.substring(1)
        val dot = limited.indexOf('.')
        limited = if (dot < 0) limited.take(intDigits)
        else limited.substring(0, dot).take(intDigits) + if (decimalDigits > 0) limited.substring(dot).take(decimalDigits + 1) else ""
        if (limited != text) {
            // Setting the text runs this watcher again with the limited text
            editText.setText(limited)
            editText.setSelection(limited.length)
            return
        }
        afterChanged(text)
    }

    abstract fun afterChanged(text: String)
}
