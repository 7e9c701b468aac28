/*
 * Lets the user request a refund against one bill, which arrives through the router as JSON.
 * onCreate injects and parses that JSON, closing the screen if it cannot be parsed, and otherwise
 * initView fills in the order details and works out the refundable balance. The amount field is
 * prefilled with that balance and kept from going above it. The apply button passes a 3-second
 * repeat-click guard and then applyRefund, whose confirmation dialog hands the request to the
 * presenter; onOrderApplied closes the screen and onDestroy asks the order list to refresh.
 */
package com.galrizo.mobile.ui.home.order

import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.galrizo.mobile.R
import com.galrizo.mobile.base.BaseActivity
import com.galrizo.mobile.bean.bill.Bill
import com.galrizo.mobile.bus.Bus
import com.galrizo.mobile.bus.BusEvent
import com.galrizo.mobile.bus.EventCode
import com.galrizo.mobile.mvp.presenter.RefundPresenter
import com.galrizo.mobile.mvp.view.RefundView
import com.galrizo.mobile.ui.init.Router
import com.galrizo.mobile.utils.AmountUtils
import com.galrizo.mobile.utils.JsonUtil
import com.galrizo.mobile.utils.LogUtils
import com.galrizo.mobile.utils.MkvUtils
import com.galrizo.mobile.utils.PayUtils
import com.galrizo.mobile.utils.UiUtils
import com.galrizo.mobile.utils.getLongValue
import com.galrizo.mobile.utils.getValue
import com.galrizo.mobile.utils.notNull
import com.galrizo.mobile.utils.toAmount
import com.galrizo.mobile.utils.visible
import com.galrizo.mobile.widget.AbsDecimalInputTextWatcher
import com.galrizo.mobile.widget.dialog.RefundAmountDialog
import kotlinx.android.synthetic.main.activity_order_refund.*

@Route(path = RefundActivity.PAGE)
class RefundActivity : BaseActivity<RefundView, RefundPresenter>(), RefundView {
    companion object {
        const val PAGE = "/refund/RefundActivity"

        /**
         * Router extra key; its value must be a Bill serialized as JSON.
         */
        const val ARG_BILL_JSON = "ARG_BILL"
    }

    @Autowired(name = ARG_BILL_JSON)
    @JvmField
    var mBillJson: String = ""

    // True only while rb_cash is the checked radio button; sent to presenter.applyRefund.
    private var mChangeToCash: Boolean = false
    // Time in milliseconds of the last apply click, read and updated by isNotRepeatClick.
    private var mBtnLastClickTime = 0L
    private var mBill = Bill()

    override fun createPresenter() = RefundPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the parse below; otherwise mBillJson still holds its empty default.
        Router.inject(this)
        setContentView(R.layout.activity_order_refund)
        // initView later reads presenter.config for refundFuncMap, so this has to come before
        // initView.
        presenter.init(MkvUtils.getAppConfig())

        val bill = JsonUtil.parse(mBillJson, Bill::class.java)
        if (bill == null) {
            showToast("参数错误")
            finish()
        } else {
            mBill = bill
            initView()
        }
    }

    private fun initView() {
        back.setOnClickListener { finish() }
        tv_seller.text = MkvUtils.getAppConfig()?.userInfo?.sellerName.notNull()
        tv_store.text = mBill.store_name
        tv_order_tid.text = mBill.tid.notNull()
        tv_order_amount.text = mBill.order_total_fee.getLongValue().toAmount()
        /*支付信息仅取第一条*/
        val payInfo = mBill.payinfo_list.toMutableList()
        // Returning here skips all listener setup; the dialog's callback closes the screen.
        if (payInfo.isEmpty()) {
            showWarningDialog("支付信息为空") {
                finish()
            }
            return
        }
        // There is no return here, so the view is still built from the first entry until the
        // dialog closes the screen.
        if (payInfo.size > 1) {
            showWarningDialog("发现多条支付信息,暂不支持") { finish() }
        }
        val info = payInfo.firstOrNull()
        tv_order_payment.text =
            "${info?.payment_type_abbr} ${mBill.payment.getLongValue().toAmount()}"
        tv_order_refund_amount.text = mBill.refund_fee.getLongValue().getValue().toAmount()
        tv_pay_time.text = mBill.pay_time.notNull("-")
        tv_transaction_id.text = info?.transaction_id.notNull()

        // Remaining refundable amount, in the same unit that changeY2FLong returns; for example,
        // payment 1000 and refund_fee 300 give 700.
        val leftAmount = mBill.payment?.getLongValue().getValue() -
                mBill.refund_fee.getLongValue().getValue()

        et_amount.addTextChangedListener(object : AbsDecimalInputTextWatcher(et_amount, 8, 2) {
            override fun afterChanged(text: String) {
                // If the typed amount exceeds the balance, the dialog's callback resets the field
                // to the maximum, then after 100 ms selects it and reopens the keyboard.
                if (AmountUtils.changeY2FLong(et_amount.text.toString()) > leftAmount) {
                    showWarningDialog("不能超出可退金额") {
                        et_amount.setText(leftAmount.toAmount())
                        delayRun(100) {
                            et_amount.selectAll()
                            UiUtils.openKeyboard(et_amount.context, et_amount)
                        }
                    }
                }
            }
        })
        et_amount.setText(leftAmount.toAmount())
        et_amount.hint = "请输入退款金额(小于等于${leftAmount.toAmount()})"
        et_reason.setSelection(et_reason.text.length)

        tvApplyRefund.setOnClickListener {
            // Checked before the repeat guard, so a click with nothing to refund does not update
            // the click timestamp.
            if (leftAmount <= 0) {
                showToast("可退金额为0")
            } else if (isNotRepeatClick()) {
                applyRefund()
            }
        }

        // Each refund option is shown only if its key is enabled in refundFuncMap; a missing
        // config counts as an empty list.
        val isUsable = PayUtils.isRefundMethodOpened("refund", presenter.config?.refundFuncMap ?: arrayListOf())
        val isCashPayRefund = PayUtils.isRefundMethodOpened("cashPayRefund", presenter.config?.refundFuncMap ?: arrayListOf())
        rb_cash.visible(isCashPayRefund)
        rb_back.visible(isUsable)

        rg_refund_way.setOnCheckedChangeListener { _, checkedId ->
            mChangeToCash = checkedId == R.id.rb_cash
        }

    }

    private fun applyRefund() {
        val applRefundAmount = AmountUtils.changeY2FLong(et_amount.text.toString())
        val reason = et_reason.text.toString().notNull("顾客要求退款")
        // A zero or negative amount stops the request before the confirmation dialog is shown.
        if (applRefundAmount <= 0) {
            showWarningDialog("金额错误")
        } else {
            val refundAmountDialog = RefundAmountDialog(this, applRefundAmount)
            refundAmountDialog.setPositiveClickListener {
                // The value the dialog passes to its positive listener becomes the presenter's
                // third argument.
                presenter.applyRefund(mBill, applRefundAmount, it, reason, mChangeToCash)
                LogUtils.e("#普通退款#申请退款-> ${JsonUtil.toJson(mBill)}", true)
            }
            showDialog(refundAmountDialog)
        }
    }

    override fun onOnlineRefundFinish(it: String) {
    }

    // Called by the presenter once the refund application succeeds.
    override fun onOrderApplied() {
        showToast("申请成功")
        finish()
    }


    /**
     * 判断是否重复点击
     *
     * @return true表示不是重复点击
     */
    private fun isNotRepeatClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        // Rejected clicks also reset the timestamp, so clicks at 0, 2000 and 4500 ms give accept,
        // reject, reject, while a click at 5500 is accepted.
        return if (currentTime - mBtnLastClickTime < 3000) {
            showToast("点太快了")
            mBtnLastClickTime = currentTime
            false
        } else {
            mBtnLastClickTime = currentTime
            true
        }
    }

    // Posted on every destroy, including the early finish paths, so the order list refreshes
    // whether or not a refund was applied.
    override fun onDestroy() {
        super.onDestroy()
        Bus.post(BusEvent(EventCode.EVENT_REFRESH_ORDER_LIST))
    }
}
