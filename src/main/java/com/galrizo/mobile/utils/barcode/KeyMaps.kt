/*
 * Maps key codes to the character they produce with Shift held on a US keyboard layout, for use by
 * transformBarCodeKeyEvent when its Shift flag is set.
 */
package com.galrizo.mobile.utils.barcode

import android.util.SparseArray
import android.view.KeyEvent
import androidx.core.util.set

object KeyMaps {
    /**
     * The field is a var and the SparseArray can change, so any code can replace or edit the
     * mapping that every scan uses.
     */
    var SHIFT_KEY_MAP = SparseArray<String>() // 需要用shift配合输入的键盘值

    //类加载的时候就初始化
    init {
        // Filled in the object's initializer, so the first access to KeyMaps builds the complete
        // table before any lookup.
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_GRAVE] = "~"
        // The number row follows the US layout, where Shift with 0 gives ")" and Shift with 9
        // gives "(".
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_0] = ")"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_1] = "!"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_2] = "@"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_3] = "#"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_4] = "$"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_5] = "%"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_6] = "^"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_7] = "&"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_8] = "*"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_9] = "("
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_MINUS] = "_"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_EQUALS] = "+"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_LEFT_BRACKET] = "{"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_RIGHT_BRACKET] = "}"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_BACKSLASH] = "|"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_SEMICOLON] = ":"
        // The apostrophe key gives a double quote when shifted.
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_APOSTROPHE] = "\""
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_COMMA] = "<"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_PERIOD] = ">"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_SLASH] = "?"
        // Letters map to capitals here because the unshifted path lowercases every label. Keys
        // that are not listed, such as space, return null from the lookup and are dropped.
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_A] = "A"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_B] = "B"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_C] = "C"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_D] = "D"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_E] = "E"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_F] = "F"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_G] = "G"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_H] = "H"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_I] = "I"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_J] = "J"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_K] = "K"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_L] = "L"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_M] = "M"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_N] = "N"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_O] = "O"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_P] = "P"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_Q] = "Q"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_R] = "R"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_S] = "S"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_T] = "T"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_U] = "U"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_V] = "V"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_W] = "W"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_X] = "X"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_Y] = "Y"
        SHIFT_KEY_MAP[KeyEvent.KEYCODE_Z] = "Z"
    }
}
