/*
 * Lets the user reprice a product, either by typing a discount on a 0.1–10 scale or by typing a
 * new unit price, starting from originPrice. A radio group shows one of the two inputs at a time,
 * and each input has a watcher that recomputes the shared discount, real amount and difference
 * from originPrice and updates the text views. Clearing an input, switching mode or entering an
 * out-of-range discount calls resetView, which restores the unchanged price. The positive button
 * passes the current values to the callback set through setOnPositiveOnClickListener and then
 * dismisses the dialog.
 */
package com.galrizo.mobile.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import com.galrizo.mobile.R
import com.galrizo.mobile.utils.AmountUtils
import com.galrizo.mobile.utils.Checker
import com.galrizo.mobile.utils.ScreenUtils
import com.galrizo.mobile.utils.UiUtils
import com.galrizo.mobile.widget.AbsDecimalInputTextWatcher

/**
 * 修改商品价格
 */
class ModifyProductPriceDialog(context: Context, val originPrice: Long) : Dialog(context) {

    /**
     * Stays null until setOnPositiveOnClickListener is called. The positive button's safe call
     * then only dismisses the dialog.
     */
    private var listener: ((realAmount: Long, discount: Double, differencesAmount: Long) -> Unit)? =
        null

    /**
     * On this scale 10 means full price. Both watchers and resetView fall back to 10.0.
     */
    private var mDiscount = 10.0
    /**
     * These three values are written by the watchers and resetView and read by the positive
     * button. The invariant is mDifferenceAmount = originPrice - mRealAmount.
     */
    private var mRealAmount: Long = originPrice
    private var mDifferenceAmount: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initWindow()
        setContentView(R.layout.dialog_modify_product_price)
        initView()
    }

    private fun initWindow() {
        val window = window
        val layoutParams = window?.attributes
        layoutParams?.gravity = Gravity.CENTER
        // Width is 60% of the screen height on machines that UiUtils.isC9OrC10Machine reports.
        // Otherwise it is 85% of the screen width, for example 918 on a screen 1080 wide.
        layoutParams?.width =
            if (UiUtils.isC9OrC10Machine(context))
                (ScreenUtils.getScreenHeight(context) * 0.6f).toInt()
            else
                (ScreenUtils.getScreenWidth(context) * 0.85f).toInt()
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.setBackgroundDrawableResource(R.color.c_alpha)
        window?.attributes = layoutParams
    }

    private fun initView() {
        val tvOrigin = findViewById<TextView>(R.id.tv_origin)
        val tvDiscount = findViewById<TextView>(R.id.tv_discount)
        val tvReal = findViewById<TextView>(R.id.tv_real)
        val tvDifference = findViewById<TextView>(R.id.tv_difference)
        val etDiscount = findViewById<EditText>(R.id.et_discount)
        val etAmount = findViewById<EditText>(R.id.et_amount)
        val btnNegative = findViewById<TextView>(R.id.btn_negative)
        val btnPositive = findViewById<TextView>(R.id.btn_positive)
        val rgType = findViewById<RadioGroup>(R.id.rg_type)
        // This click happens before the group's listener is attached on the next statement, so the
        // initial selection does not run the reset or visibility logic.
        findViewById<RadioButton>(R.id.rb_amount).performClick()
        //选择方式
        rgType.setOnCheckedChangeListener { group, checkedId ->
            val isDiscount = checkedId == R.id.rb_discount
            UiUtils.setVisible(etDiscount, isDiscount)
            UiUtils.setVisible(etAmount, !isDiscount)
            // Both inputs are cleared on a mode switch, so a stale value from the hidden field
            // cannot drive the totals.
            etDiscount.setText("")
            etAmount.setText("")
            resetView(tvOrigin, tvDiscount, tvReal, tvDifference)
        }
        //初始值
        tvOrigin.text = AmountUtils.changeF2Y(originPrice)
        tvDiscount.text = "10"
        tvReal.text = AmountUtils.changeF2Y(originPrice)
        tvDifference.text = AmountUtils.changeF2Y(0)
        //折扣
        etDiscount.addTextChangedListener(object : AbsDecimalInputTextWatcher(etDiscount, 3, 1) {
            override fun afterChanged(text: String) {
                if (Checker.isEmpty(text)) {
                    resetView(tvOrigin, tvDiscount, tvReal, tvDifference)
                    return
                }
                var discount = 0.0
                try {
                    // Text that cannot be parsed leaves discount at 0.0, which the range check
                    // below rejects.
                    discount = text.toDouble()
                } catch (e: Exception) {
                }
                mDiscount = discount
                // Accepted range is greater than 0 and at most 10. Outside it the values are
                // reset, but the typed text stays in the field.
                if (mDiscount <= 0 || mDiscount > 10) {
                    Toast.makeText(context, "只能输入0.1-10", Toast.LENGTH_SHORT).show()
                    resetView(tvOrigin, tvDiscount, tvReal, tvDifference)
                    mDiscount = 10.0
                } else {
                    mRealAmount = AmountUtils.discount(originPrice, mDiscount) / 10
                    // For example, originPrice 1000 with a real amount of 800 gives a difference
                    // of 200.
                    mDifferenceAmount = originPrice - mRealAmount
                    tvDiscount.text = mDiscount.toString()
                    tvReal.text = AmountUtils.changeF2Y(mRealAmount)
                    tvDifference.text = AmountUtils.changeF2Y(mDifferenceAmount)
                }
            }
        })
        //单价
        etAmount.addTextChangedListener(object : AbsDecimalInputTextWatcher(etAmount, 8, 2) {
            override fun afterChanged(text: String) {
                if (Checker.isEmpty(text)) {
                    resetView(tvOrigin, tvDiscount, tvReal, tvDifference)
                    return
                }
                mRealAmount = AmountUtils.changeY2F(text).toLong()
                // A price above the original caps the discount at 10. The entered amount is still
                // kept, so the difference goes negative: 1000 and 1200 give -200.
                mDiscount = if (mRealAmount > originPrice) {
                    10.0
                } else {
                    // The calcDiscount result is multiplied by 10 to put it on the same 0.1–10
                    // scale as the discount input.
                    AmountUtils.calcDiscount(originPrice, mRealAmount) * 10
                }
                mDifferenceAmount = originPrice - mRealAmount
                tvDiscount.text = mDiscount.toString()
                tvReal.text = AmountUtils.changeF2Y(mRealAmount)
                tvDifference.text = AmountUtils.changeF2Y(mDifferenceAmount)
            }
        })
        //按钮
        btnNegative.setOnClickListener {
            // post runs dismiss after the current click handling finishes.
            btnNegative.post {
                dismiss()
            }
        }
        btnPositive.setOnClickListener {
            btnPositive.post {
                // Sends the values computed by the last watcher call, or by resetView if nothing
                // valid was entered.
                listener?.invoke(mRealAmount, mDiscount, mDifferenceAmount)
                dismiss()
            }
        }
    }

    private fun resetView(
        tvOrigin: TextView,
        tvDiscount: TextView,
        tvReal: TextView,
        tvDifferences: TextView
    ) {
        // Restores the no-change state, so the difference is always 0 here. The edit texts are not
        // cleared.
        mDiscount = 10.0
        mRealAmount = originPrice
        mDifferenceAmount = originPrice - mRealAmount
        tvOrigin.text = AmountUtils.changeF2Y(mRealAmount)
        tvDiscount.text = "10"
        tvReal.text = AmountUtils.changeF2Y(originPrice)
        tvDifferences.text = AmountUtils.changeF2Y(0)
    }

    fun setOnPositiveOnClickListener(listener: ((realAmount: Long, discount: Double, differencesAmount: Long) -> Unit)) {
        this.listener = listener
    }

    /**
     * Multiplies the parsed text by 100 and truncates, so "12.345" gives 1234. Empty or
     * non-numeric text yields 0.
     */
    private fun getEtLongValue(et: EditText): Long {
        var value: Long = 0
        try {
            value = (et.text.toString().toDouble() * 100).toLong()
        } catch (e: Exception) {
        }
        return value
    }

    /**
     * Checks run in order and stop at the first failure, showing a toast for it.
     */
    private fun validate(
        etDiscount: EditText,
        etAfterDiscount: EditText,
        price: Long,
        context: Context
    ): Boolean {
        val discount = etDiscount.text.toString()
        val afterDiscount = etAfterDiscount.text.toString()
        if (TextUtils.isEmpty(discount)) {
            showMsg(context, "折扣不能为空")
            return false
        }
        // The discount is truncated before comparing, so 10.9 passes and only 11 or more is
        // rejected.
        if (discount.toDouble().toLong() > 10) {
            showMsg(context, "折扣不能大于10")
            return false
        }
        if (TextUtils.isEmpty(afterDiscount)) {
            showMsg(context, "单价不能为空")
            return false
        }
        val afterDisCountCent = AmountUtils.changeY2F(afterDiscount)
        // The entered price is converted with changeY2F and compared as a Long against price.
        if (afterDisCountCent.toLong() > price) {
            showMsg(context, "单价不能大于原价")
            return false
        }
        return true
    }

    private fun showMsg(content: Context, msg: String) {
        Toast.makeText(content, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Divides by 100, so 850 becomes 8.5.
     */
    private fun l2d(discount: Long): Double {
        return discount.toDouble() / 100
    }

}
