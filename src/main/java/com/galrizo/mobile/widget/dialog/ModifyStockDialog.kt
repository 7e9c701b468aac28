/*
 * Shows a centered dialog that lets the user edit a whole-number count, starting from the given
 * stock value, and hands the confirmed count to a callback. onCreate inflates the layout, sizes
 * the window and calls initView, which fills the texts and wires the plus, minus, cancel and
 * confirm buttons. Every button reads the field through validate, which turns empty, non-numeric
 * or below-1 text into 0. Set the listeners before the user taps a button, because each click
 * reads the stored lambda at that moment.
 */
package com.galrizo.mobile.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import com.galrizo.mobile.R
import com.galrizo.mobile.bean.InventoryDetail
import com.galrizo.mobile.utils.AnimatorUtil
import com.galrizo.mobile.utils.ScreenUtils
import com.galrizo.mobile.utils.UiUtils

/**
 * Title, description and starting count come from the constructor and are only read in initView.
 */
open class ModifyStockDialog(context: Context,
                        private val prdTitle: String, private val prdDesc: String,
                        private val stock: Int) : Dialog(context) {

    /** The count of an old-stocktake row, titled with its name, spec and barcode. */
    constructor(context: Context, detail: InventoryDetail) : this(context, "${detail.name} ${detail.desc}", detail.barcode, detail.stock)

    /**
     * Both listeners default to no-op lambdas, so the buttons can call them with no null check.
     */
    private var mOnNegClickListener = {}
    private var mOnPosClickListener: (Int) -> Unit = {}

    fun setOnNegClickListener(l: () -> Unit) {
        mOnNegClickListener = l
    }

    fun setOnPosClickListener(l: (Int) -> Unit) {
        mOnPosClickListener = l
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val inflater = LayoutInflater.from(getContext())
        val view: View = inflater.inflate(R.layout.dialog_modify_stock, null)
        initView(view)
        setContentView(view)
        val window = this.window
        val attributes: WindowManager.LayoutParams? = window?.attributes
        attributes?.gravity = Gravity.CENTER
        // The width is 85% of the screen width, e.g. 1080 px gives 918 px, and the height wraps
        // the content.
        attributes?.width = (ScreenUtils.getScreenWidth(context) * 0.85f).toInt()
        attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setBackgroundDrawableResource(R.color.c_alpha)
        window?.attributes = attributes
    }

    private fun initView(contentView: View) {
        val tvTitle = contentView.findViewById<TextView>(R.id.tv_title)
        val tvName = contentView.findViewById<TextView>(R.id.tv_name)
        val etCount = contentView.findViewById<EditText>(R.id.et_count)
        val ivAdd = contentView.findViewById<ImageButton>(R.id.iv_add)
        val ivSub = contentView.findViewById<ImageButton>(R.id.iv_sub)
        val btnNegative = contentView.findViewById<TextView>(R.id.btn_negative)
        val btnPositive = contentView.findViewById<TextView>(R.id.btn_positive)

        tvTitle.text = prdTitle
        tvName.text = prdDesc
        etCount.setText(stock.toString())
        etCount.setSelection(stock.toString().length)
        etCount.setText(stock.toString())
        // Runs 200 ms later, once the dialog is on screen, to focus the field, put the cursor
        // after the last digit and open the keyboard.
        etCount.postDelayed({
            etCount.requestFocus()
            etCount.setSelection(stock.toString().length)
            UiUtils.openKeyboard(context, etCount)
        }, 200)

        ivAdd.setOnClickListener {
            // An empty or invalid field counts as 0, so plus turns it into 1.
            val curCount = validate(etCount, context) + 1
            etCount.setText(curCount.toString())
            etCount.setSelection(curCount.toString().length)
            AnimatorUtil.onProductCountChangeUp(etCount)
        }

        ivSub.setOnClickListener {
            var curCount = validate(etCount, context)
            // The count never drops below 1; at 1, or with invalid text (read as 0), minus leaves
            // the field as it is.
            if (curCount > 1) {
                etCount.setText((--curCount).toString())
                etCount.setSelection(curCount.toString().length)
            }
        }

        btnNegative.setOnClickListener {
            // The callback and dismiss are posted to the button's message queue, so they run after
            // the current click has been handled.
            btnNegative.post {
                mOnNegClickListener.invoke()
                dismiss()
            }
        }
        btnPositive.setOnClickListener {
            btnPositive.post {
                val curCount = validate(etCount, context)
                // A count of 0 (empty, non-numeric, zero or negative input) skips the callback,
                // but the dialog still closes.
                if (curCount > 0) {
                    mOnPosClickListener.invoke(curCount)
                }
                dismiss()
            }
        }
    }

    /**
     * Parses the field, e.g. "12" gives 12, while "abc" and "-3" give 0; text past Int range
     * throws NumberFormatException, which is caught, so it also gives 0.
     */
    private fun validate(etCount: EditText, context: Context): Int {
        val txt = etCount.text
        var num = 0
        try {
            num = txt.toString().toInt()
        } catch (e: Exception) {
        }
        if (num < 1) {
            return 0
        }
        return num
    }

    private fun showMsg(content: Context, msg: String) {
        Toast.makeText(content, msg, Toast.LENGTH_SHORT).show()
    }
}
