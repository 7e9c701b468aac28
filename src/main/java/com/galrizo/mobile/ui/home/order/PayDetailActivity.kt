/*
 * Shows one bill's detail screen. Router.inject copies the bill JSON extra into mBillJson,
 * onCreate parses it into mBill, and initView fills the header and builds two RecyclerViews, one
 * for payment rows and one for refund rows. Injection must run before parsing, and parsing must
 * succeed before any view is filled. Payment rows encode each transaction id into a barcode on
 * mScope, with the encoding done on the IO dispatcher, and onDestroy cancels that scope. Refund
 * rows collect a password through RefundPwdDialog and can ask the presenter to start the refund
 * again; the presenter's success callbacks show a warning dialog whose callback finishes the
 * screen.
 */
package com.galrizo.mobile.ui.home.order

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrizo.mobile.R
import com.galrizo.mobile.base.BaseActivity
import com.galrizo.mobile.bean.bill.Bill
import com.galrizo.mobile.bean.bill.PayInfoResult
import com.galrizo.mobile.bean.bill.RefundInfoResult
import com.galrizo.mobile.mvp.presenter.PayDetailPresenter
import com.galrizo.mobile.mvp.view.PayDetailView
import com.galrizo.mobile.ui.init.Router
import com.galrizo.mobile.utils.AmountUtils
import com.galrizo.mobile.utils.Checker
import com.galrizo.mobile.utils.DensityUtil
import com.galrizo.mobile.utils.JsonUtil
import com.galrizo.mobile.utils.MkvUtils
import com.galrizo.mobile.utils.PayUtils
import com.galrizo.mobile.utils.ScreenUtils
import com.galrizo.mobile.utils.gone
import com.galrizo.mobile.utils.getLongValue
import com.galrizo.mobile.utils.notNull
import com.galrizo.mobile.utils.toAmount
import com.galrizo.mobile.utils.visible
import com.galrizo.mobile.widget.dialog.RefundPwdDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Route(path = PayDetailActivity.PAGE)
class PayDetailActivity : BaseActivity<PayDetailView, PayDetailPresenter>(), PayDetailView {

    companion object {
        const val PAGE = "/order/PayDetailActivity"

        /**
         * The key's string value differs from the constant's name, so callers must pass the
         * constant rather than typing the key.
         */
        const val ARG_BILL_JSON = "ARG_BILL"
    }

    // Filled in by PayDetailActivity$$ARouter$$Autowired from the ARG_BILL extra
    @JvmField
    var mBillJson: String = ""
    /**
     * Replaced by the parsed bill in onCreate; when parsing fails the screen finishes before any
     * view reads this default instance.
     */
    var mBill = Bill()
    // Encodes the payment rows' barcodes; cancelled when the screen is destroyed.
    private val mScope = CoroutineScope(Dispatchers.Main)

    override fun createPresenter(): PayDetailPresenter = PayDetailPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_detail)
        // Must run before JsonUtil.parse below, since it fills mBillJson from the intent; without
        // it mBillJson keeps its initial value.
        Router.inject(this@PayDetailActivity)

        presenter.init(MkvUtils.getAppConfig())

        // A null parse result, such as from a missing or malformed extra, shows a toast and
        // finishes, and the return leaves onCreate so initView never runs with the default Bill.
        JsonUtil.parse(mBillJson, Bill::class.java)?.let {
            mBill = it
        } ?: run {
            showToast("参数解析失败")
            finish()
            return
        }

        initView(mBill)
    }

    /**
     * Fills the header from bill, then builds the pay and refund lists. The credit row shows only
     * when credit_money is above zero, while the remove and coupon rows show for any non-zero
     * amount, so a negative remove_money is still displayed.
     */
    private fun initView(bill: Bill) {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        // If the app config or its user info is null, the text is set to null, which a TextView
        // shows as empty.
        findViewById<TextView>(R.id.tv_seller).text = MkvUtils.getAppConfig()?.userInfo?.sellerName
        findViewById<TextView>(R.id.tv_store).text = bill.store_name
        findViewById<TextView>(R.id.tv_order_tid).text = bill.tid.notNull()
        findViewById<TextView>(R.id.tv_order_amount).text = AmountUtils.changeF2Y(bill.order_total_fee)
        findViewById<TextView>(R.id.tv_order_refund_amount).text = AmountUtils.changeF2Y(bill.refund_fee)
        findViewById<TextView>(R.id.tv_pay_time).text = bill.pay_time.notNull("-")
        findViewById<TextView>(R.id.tv_create_time).text = bill.created_time.notNull("-")
        findViewById<TextView>(R.id.tv_discount_amount).text = AmountUtils.changeF2Y(bill.total_disfee)
        /**
         * 积分抵现
         */
        showOrHideItem(findViewById(R.id.credit_money),
            findViewById(R.id.tv_credit_money),
            AmountUtils.changeF2Y(bill.credit_money)+"(${bill.credit_consume}积分)",
            bill.credit_money.getLongValue()>0)
        /**
         * 抹零
         */
        showOrHideItem(findViewById(R.id.remove_money),
            findViewById(R.id.tv_remove_money),
            AmountUtils.changeF2Y(bill.remove_money),
            bill.remove_money.getLongValue()!=0L)

        // 优惠券优惠金额
        showOrHideItem(findViewById(R.id.coupon_amount),
            findViewById(R.id.tv_coupon_amount),
            AmountUtils.changeF2Y(bill.coupons_money),
            bill.coupons_money.getLongValue()!=0L)

        // 初始化支付信息
        initPayRv(bill.payinfo_list)
        // 初始化退款信息
        initRefundRv(bill.refundinfo_list)
    }

    /**
     * Toggles a label and its value together and always sets the value text, even when both end up
     * hidden.
     */
    private fun showOrHideItem(tvDesc: TextView, tv: TextView, value: String, show: Boolean) {
        tvDesc.visible(show)
        tv.visible(show)
        tv.text = value
    }

    /**
     * 退款信息
     */
    private fun initRefundRv(refundInfoList: MutableList<RefundInfoResult>) {
        // An empty refund list hides the whole refund section, and no layout manager or adapter is
        // attached.
        if (Checker.isEmptyMutableList(refundInfoList)) {
            findViewById<ConstraintLayout>(R.id.cl_refund_info).gone()
        } else {
            findViewById<ConstraintLayout>(R.id.cl_refund_info).visible()
            findViewById<RecyclerView>(R.id.rv_refund).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.rv_refund).adapter =
                object : BaseQuickAdapter<RefundInfoResult, BaseViewHolder>(
                    R.layout.item_order_refund_detail_with_status,
                    refundInfoList
                ) {
                    override fun convert(holder: BaseViewHolder, item: RefundInfoResult) {
                        val tvRefundBack = holder.getView<TextView>(R.id.tv_refund_back)
                        val tvRefundCash = holder.getView<TextView>(R.id.tv_refund_cash)
                        val tvDateRefund = holder.getView<TextView>(R.id.tv_date_refund)   // 退款时间
                        val tvPayType = holder.getView<TextView>(R.id.tv_pay_type)
                        val tvPayStatus = holder.getView<TextView>(R.id.tv_pay_status)
                        val line = holder.getView<View>(R.id.line)

                        holder.setText(R.id.tv_date_apply, item.submit_time.notNull("-"))
                        tvDateRefund.text = item.refund_time.notNull("-")
                        tvPayType.text = item.payment_type_abbr
                        tvPayStatus.text = item.pay_status_abbr

                        // Maps pay_status to an icon and a text colour; for example REFUND_PENDING
                        // gives the warning pair, and any status not listed falls back to the
                        // other pair.
                        val pair = when (item.pay_status) {
                            "REFUND_SUCCESS" -> Pair(
                                R.drawable.ic_status_ok,
                                R.color.t_status_ok
                            )
                            "REFUND_CLOSED" -> Pair(
                                R.drawable.ic_status_error,
                                R.color.t_status_error
                            )
                            "REFUND_PENDING" -> Pair(
                                R.drawable.ic_status_warning,
                                R.color.t_status_warning
                            )
                            else -> Pair(R.drawable.ic_status_other, R.color.t_status_other)
                        }
                        // The icon is placed only at the start side; the three zeros mean no top,
                        // end or bottom drawable.
                        tvPayStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            pair.first,
                            0,
                            0,
                            0
                        )
                        tvPayStatus.setTextColor(ContextCompat.getColor(context, pair.second))

                        // The formatted total_fee gets a leading minus sign, so every refund
                        // amount reads as negative.
                        holder.setText(
                            R.id.tv_amount,
                            "-${item.total_fee.getLongValue().toAmount()}"
                        )

                        val isBankCard = PayUtils.isBankPay(item.payment_type)
                        val isCash = PayUtils.isCashPay(item.payment_type)
                        // Only REFUND_CLOSED counts as refused; this flag decides both the refund
                        // date text and which buttons appear.
                        val isRefusing = item.pay_status == "REFUND_CLOSED"

                        // Overwrites the date set a few lines above: a refused refund shows an
                        // empty refund date instead of the dash placeholder.
                        tvDateRefund.text =
                            if (isRefusing)
                                ""
                            else
                                item.refund_time.notNull("-")

                        // Both buttons appear only on a refused refund, and the cash button is
                        // then hidden again for cash payments, so a refused cash refund shows only
                        // the retry button.
                        if (!isRefusing) {
                            tvRefundBack.gone()
                            tvRefundCash.gone()
                        } else {
                            tvRefundBack.visible()
                            tvRefundCash.visible()
                            if (!isCash) {
                                if (isBankCard) {
                                    // 当退款被拒绝而且是银行卡退款
                                    tvRefundCash.visible()
                                } else {
                                    tvRefundCash.visible()
                                }
                            } else {
                                tvRefundCash.gone()
                            }
                        }

                        // 取消退款之后可以重新操作退款
                        tvRefundBack.setOnClickListener {
                            // The password and reason are asked for first. After that, a bank card
                            // payment gets a toast pointing to the POS machine, an online payment
                            // goes to presenter.refundBack, and any other type gets an unsupported
                            // toast.
                            validatePassword { pwd, reason ->
                                if (isBankCard) {
                                    showToast("请在POS机上进行操作")
                                } else {
                                    if (PayUtils.isOnlinePay(item.payment_type)) {
                                        // On success a warning dialog is shown, and its callback
                                        // finishes the screen.
                                        presenter.refundBack(pwd, reason, item) {
                                            showWarningDialog("重复发起成功") {
                                                finish()
                                            }
                                        }
                                    } else {
                                        showToast("不支持")
                                    }
                                }
                            }
                        }

                        // 线下支付的退款 现金退款（POS机操作）
                        tvRefundCash.setOnClickListener {
                            showToast("请在POS机上进行操作")
                        }
                        // The divider is hidden on the last row and on the only row of a one-item
                        // list; with three items, positions 0 and 1 show it and position 2 hides
                        // it.
                        val itemCount = refundInfoList.size
                        line.visible(!(if (itemCount == 1) true else holder.adapterPosition == itemCount - 1))
                    }
                }
        }
    }

    /**
     * Unlike the refund section, the pay section always stays visible; an empty list makes the
     * adapter show layout_rv_empty_pay_info instead of rows.
     */
    private fun initPayRv(payInfoResult: MutableList<PayInfoResult>) {
        findViewById<ConstraintLayout>(R.id.cl_pay_info).visible()
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this)
        val adapter =
            object : BaseQuickAdapter<PayInfoResult, BaseViewHolder>(
                R.layout.item_order_pay_detail,
                payInfoResult
            ) {
                override fun convert(holder: BaseViewHolder, item: PayInfoResult) {
                    holder.setText(R.id.tv_pay_type, item.payment_type_abbr)
                    holder.setText(
                        R.id.tv_amount,
                        item.payment_fee.getLongValue().toAmount()
                    )
                    holder.setText(R.id.tv_pay_order_id, item.pay_order_id)
                    val tvPayStatus = holder.getView<TextView>(R.id.tv_pay_status)
                    tvPayStatus.text = item.pay_status_abbr
                    // The status label hides when pay_status is TRADE_FINISHED and shows for every
                    // other status.
                    tvPayStatus.visible(item.pay_status != "TRADE_FINISHED")
                    val tvTransactionId = holder.getView<TextView>(R.id.tv_transaction_id)
                    val ivTransactionId = holder.getView<ImageView>(R.id.iv_transaction_id)
                    val code = item.transaction_id
                    tvTransactionId.text = item.transaction_id
                    // Each bind starts its own coroutine and cancels the one of the row's last
                    // bind. The bitmap is assigned on the main thread once IO encoding finishes.
                    (ivTransactionId.tag as? Job)?.cancel()
                    // Keeping the Job in the view's tag lets the next bind of a recycled row find
                    // and cancel it. Without that cancel, a slower earlier encode could finish
                    // last and put another row's barcode on the reused view.
                    ivTransactionId.tag = mScope
                        .launch {
                            // The width is 90% of the screen width in pixels. The height is 70dp
                            // converted to pixels.
                            val size = (ScreenUtils.getScreenWidth(context) * 0.9).toInt()
                            val height = DensityUtil.dp2px(70f)
                            // Barcode is encoded off the main thread
                            val bitmap = withContext(Dispatchers.IO) {
                                QRCodeEncoder.syncEncodeBarcode(
                                    code,
                                    size,
                                    height,
                                    0
                                )
                            }
                            ivTransactionId.setImageBitmap(bitmap)
                        }

                    // Visibility is set at once, before the coroutine finishes; an empty
                    // transaction id hides both the text and the barcode image.
                    val hasTransactionId = code.isNotEmpty()
                    tvTransactionId.visible(hasTransactionId)
                    ivTransactionId.visible(hasTransactionId)
                }
            }
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        adapter.setEmptyView(R.layout.layout_rv_empty_pay_info)
    }

    /**
     * Shows RefundPwdDialog through showDialog; callback gets the entered password and reason when
     * the dialog's positive button is clicked.
     */
    private fun validatePassword(callback: (String, String) -> Unit) {
        val refundDialog = RefundPwdDialog(this).apply {
            setPositiveClickListener(callback)
        }
        showDialog(refundDialog)
    }

    /**
     * Called by the presenter when a refund application succeeds; the warning dialog's callback
     * closes the screen.
     */
    override fun onOrderApplied(refundTid: String) {
        showWarningDialog("发起申请成功") {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops any barcode coroutines still running, so none of them sets a
        // bitmap after the screen is destroyed.
        mScope.cancel()
    }
}
