/*
 * Shows an order revenue summary for a chosen time range, with a breakdown by payment method. On
 * creation it loads the stored app config into the presenter, requests a first summary through
 * delayRun, and wires preset range buttons and manual start and end pickers, each of which ends in
 * a presenter.getSummary call with mStartTime and mEndTime. Results return through onLoadSummary,
 * which stores the summary, fills the header text and refills the list that the adapter reads. A
 * local expand flag, shared by the toggle and the adapter, decides whether every row's detail
 * panel is open.
 */
package com.galrizo.mobile.ui.home.order

import android.graphics.Color
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrizo.mobile.R
import com.galrizo.mobile.base.BaseActivity
import com.galrizo.mobile.bean.login.AppConfig
import com.galrizo.mobile.bean.order.OrderSummary
import com.galrizo.mobile.bean.order.SummaryItem
import com.galrizo.mobile.mvp.presenter.OrderSummaryPresenter
import com.galrizo.mobile.mvp.view.OrderSummaryView
import com.galrizo.mobile.utils.DateUtils
import com.galrizo.mobile.utils.MkvUtils
import com.galrizo.mobile.utils.getDoubleValue
import com.galrizo.mobile.utils.getValue
import com.galrizo.mobile.utils.toAmount
import com.galrizo.mobile.utils.toDate

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_order_summary.*
import net.cachapa.expandablelayout.ExpandableLayout

class OrderSummaryActivity : BaseActivity<OrderSummaryView, OrderSummaryPresenter>(), OrderSummaryView {
    private var mAppConfig: AppConfig? = null

    private var mSummary: OrderSummary? = null
    /**
     * The default range runs from the start of today to the current time, which matches the today
     * preset.
     */
    var mStartTime: Long = DateUtils.getTodayStartLong()
    var mEndTime: Long = DateUtils.getCurTimeLong()

    /**
     * The adapter is built with this exact list instance, so it must be changed in place and never
     * reassigned.
     */
    private val mSummaryItemList = mutableListOf<SummaryItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_summary)
        mAppConfig = MkvUtils.getAppConfig()
        // The presenter gets the config before any summary request is made.
        presenter.init(mAppConfig)
        delayRun {
            // The first request passes no range, unlike every later call, which passes explicit
            // start and end times.
            presenter.getSummary()
        }
        initView()
    }

    override fun createPresenter(): OrderSummaryPresenter {
        return OrderSummaryPresenter()
    }

    private fun initView() {
        back.setOnClickListener {
            finish()
        }
        // Shared tail for the preset buttons: it refreshes both date labels and then requests the
        // summary for the new range.
        val setTime: () -> Unit = {
            tv_date_start.text = mStartTime.toDate("yyyy年MM月dd日HH:mm:ss")
            tv_date_end.text = mEndTime.toDate("yyyy年MM月dd日HH:mm:ss")
            presenter.getSummary(mStartTime, mEndTime)
        }
        // Yesterday takes the start and end of the same -1 day offset. The other presets end at
        // the current time, and today starts at today's start.
        rb_date.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_yesterday -> {
                    mStartTime = DateUtils.getOneDayStart(DateUtils.getBeforeDaysTimeLong(-1))
                    mEndTime = DateUtils.getOneDayEnd(DateUtils.getBeforeDaysTimeLong(-1))
                    setTime()
                }
                R.id.rb_today -> {
                    mStartTime = DateUtils.getTodayStartLong()
                    mEndTime = DateUtils.getCurTimeLong()
                    setTime()
                }
                R.id.rb_seven_days -> {
                    mStartTime = DateUtils.getOneDayStart(DateUtils.getBeforeDaysTimeLong(-6))
                    mEndTime = DateUtils.getCurTimeLong()
                    setTime()
                }
                R.id.rb_thirty_days -> {
                    mStartTime = DateUtils.getOneDayStart(DateUtils.getBeforeDaysTimeLong(-29))
                    mEndTime = DateUtils.getCurTimeLong()
                    setTime()
                }
            }
        }
        tv_date_start.setOnClickListener {
            // clearCheck unmarks the preset button. The listener then receives -1, which matches
            // no branch, so no request is sent from here.
            rb_date.clearCheck()
            selectDateTime { timeLong ->
                mStartTime = timeLong
                tv_date_start.text = mStartTime.toDate("yyyy年MM月dd日HH:mm:ss")
                // Picking a start time opens the end picker at once, so a request goes out only
                // after the end time is chosen.
                tv_date_end.callOnClick()
            }
        }
        tv_date_end.setOnClickListener {
            rb_date.clearCheck()
            selectDateTime(false) { timeLong ->
                mEndTime = timeLong
                tv_date_end.text = mEndTime.toDate("yyyy年MM月dd日HH:mm:ss")
                // When the end time is before the start time, only a toast is shown. The new end
                // value and its label are still kept.
                if (mEndTime < mStartTime)
                    showToast("结束时间不能小于开始时间")
                else
                    presenter.getSummary(mStartTime, mEndTime)
            }
        }
        tv_date_start.text = mStartTime.toDate("yyyy年MM月dd日HH:mm:ss")
        tv_date_end.text = mEndTime.toDate("yyyy年MM月dd日HH:mm:ss")


        // Both the toggle listener and the adapter's convert read this flag. It starts as true, so
        // rows begin expanded.
        var expand = true
        tv_pay_methods_expand.setOnClickListener {
            expand = !expand
            // Rebinding every row makes convert apply the new expand state to each detail panel.
            rv.adapter?.notifyDataSetChanged()
            tv_pay_methods_expand.text = if (expand) "收起" else "展开"
            val icon = if (expand) R.drawable.ic_arrow_up else R.drawable.ic_arrow_down_gray
            tv_pay_methods_expand.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, icon, 0)
        }
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = object : BaseQuickAdapter<SummaryItem, BaseViewHolder>(
            R.layout.item_summary_pay_method,
            mSummaryItemList
        ) {
            override fun convert(holder: BaseViewHolder, item: SummaryItem) {
                val tvPayMethod = holder.getView<TextView>(R.id.tv_pay_method)
                tvPayMethod.text = item.typeName
                tvPayMethod.setCompoundDrawablesRelativeWithIntrinsicBounds(item.payTypeIcon, 0, 0, 0)
                val percent = item.getPercent(mSummary?.realIncomeAmount.getValue()).getDoubleValue()
                // progress truncates while the label keeps decimals, so a percent of 42.7 gives a
                // bar at 42 and the text "42.7%".
                holder.getView<ProgressBar>(R.id.progressBar).progress = percent.toInt()
                holder.setText(R.id.tv_percent, "$percent%")
                holder.setText(R.id.tv_total_amount, "￥${item.realIncomeAmount.toAmount()}")
                holder.setText(R.id.tv_detail_in, "收款：${item.incomeNum} 笔  共￥${item.incomeAmount.toAmount()}")
                holder.setText(R.id.tv_detail_out, "退款：${item.refundNum} 笔  共￥${item.refundAmount.toAmount()}")
                val expandableLayout = holder.getView<ExpandableLayout>(R.id.expandable_layout)
                // Expanding animates; collapsing does not animate.
                if (expand) expandableLayout.expand(true)
                else expandableLayout.collapse(false)
            }
        }
    }

    override fun onLoadSummary(orderSummary: OrderSummary) {
        mSummary = orderSummary
        tv_amount_summary.text = "￥${orderSummary.realIncomeAmount.toAmount()}"
        tv_amount_detail.text =
            "收款金额：${orderSummary.incomeAmount.toAmount()} (${orderSummary.incomeNum}笔)    ︳ 退款：${orderSummary.refundAmount.toAmount()} (${orderSummary.refundNum}笔)"
        // Clearing and then adding keeps the list instance the adapter holds, so the notify call
        // shows the new rows.
        mSummaryItemList.clear()
        mSummaryItemList.addAll(orderSummary.itemList)
        rv.adapter?.notifyDataSetChanged()
    }

    /**
     * isStart changes only the picker title. Both pickers allow dates from getYearAgoTime up to
     * now, open on the current moment, and pass the chosen time to func in epoch milliseconds.
     */
    private fun selectDateTime(isStart: Boolean = true, func: (Long) -> Unit) {
        val type = if (isStart) "选择开始时间" else "选择结束时间"
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        startDate.timeInMillis = DateUtils.getYearAgoTime()
        //时间选择器
        val pvTime = TimePickerBuilder(this) { date, _ ->
            func.invoke(date.time)
        }.setDividerColor(Color.LTGRAY)
            .setTextColorCenter(ContextCompat.getColor(this, R.color.t_red))
            .setLineSpacingMultiplier(2.0f)
            .setSubCalSize(14)
            .setTitleSize(14)
            .setTitleText(type)
            .setContentTextSize(14)
            .setDate(selectedDate)
            .setRangDate(startDate, selectedDate)
            .setLabel("年", "月", "日", "时", "分", "秒")
            .setTextXOffset(0, 0, 0, 0, 0, 0)
            .setType(booleanArrayOf(true, true, true, true, true, true))
            .isCenterLabel(false)
            .build()
        pvTime.show()
    }

    companion object {
        /**
         * A route path string for this screen; it is not read inside this class.
         */
        const val PAGE = "/order/summary"
    }
}
