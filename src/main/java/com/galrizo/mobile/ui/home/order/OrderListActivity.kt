/*
 * Shows a store's orders as a paged, pull-to-refresh list. A slide-in panel filters them by date
 * range and order status, and a search box runs a query whose type is picked from a dialog or
 * whose text comes from a scan event. Every query path (filter, search, refresh, load-more, bus
 * events) changes one shared GetOrderListRequest and passes it to the presenter. onQueryFinish
 * either replaces or appends the returned page in mList, then copies it into mAdapterList, which
 * the adapter renders. The inner adapter styles each Bill by its status string and shows refund,
 * payment-detail and close-order actions according to that status.
 */
package com.galrizo.mobile.ui.home.order

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrizo.mobile.R
import com.galrizo.mobile.base.BaseActivity
import com.galrizo.mobile.bean.bill.Bill
import com.galrizo.mobile.bean.bill.OrderQueryResult
import com.galrizo.mobile.bean.login.AppConfig
import com.galrizo.mobile.bean.request.GetOrderListRequest
import com.galrizo.mobile.bus.BusEvent
import com.galrizo.mobile.bus.EventCode
import com.galrizo.mobile.mvp.presenter.OrderListPresenter
import com.galrizo.mobile.mvp.view.OrderListView
import com.galrizo.mobile.ui.init.Router
import com.galrizo.mobile.utils.AmountUtils
import com.galrizo.mobile.utils.AnimatorUtil
import com.galrizo.mobile.utils.Checker
import com.galrizo.mobile.utils.DateUtils
import com.galrizo.mobile.utils.JsonUtil
import com.galrizo.mobile.utils.MkvUtils
import com.galrizo.mobile.utils.PayUtils
import com.galrizo.mobile.utils.gone
import com.galrizo.mobile.utils.isVisible
import com.galrizo.mobile.utils.notNull
import com.galrizo.mobile.utils.setOnEnterKeyListener
import com.galrizo.mobile.utils.trimEndText
import com.galrizo.mobile.utils.visible
import com.galrizo.mobile.widget.SwipeItemLayout
import com.galrizo.mobile.widget.dialog.OptionDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_order_list.*
import net.cachapa.expandablelayout.ExpandableLayout

/**
 * @describe 订单管理
 */
class OrderListActivity : BaseActivity<OrderListView, OrderListPresenter>(), OrderListView {

    /**
     * Created in initView; it is nullable, so each call goes through ?.
     */
    private var mAdapter: OrderListAdapter? = null

    /**
     * Read once in onCreate, before initView, because initView copies its storeId into mRequest.
     */
    private var mAppConfig: AppConfig? = null

    /**
     * These three are overwritten from the server's page info in onQueryFinish. mMaxPage starts at
     * 1, so load-more stays blocked until a response reports more pages (page 1 < 1 is false).
     */
    private var mDataCount = 0
    private var mPageIndex = 0
    private var mMaxPage = 1
    /**
     * One request object is reused by every query. Fields set by one handler (queryType,
     * queryText, orderStatus, times) stay in place for later queries until another handler
     * overwrites them.
     */
    private val mRequest = GetOrderListRequest()
    /**
     * Accumulates the pages fetched since the last non-load-more query.
     */
    private val mList = mutableListOf<Bill>()
    /**
     * The adapter is built on this exact list instance, so it is refilled in place and never
     * reassigned.
     */
    private val mAdapterList = mutableListOf<Bill>()

    /**
     * Hold the filter panel's chosen range in epoch milliseconds. 0 means nothing was chosen, and
     * btn_ok then falls back to today's start or the current time.
     */
    private var mStartTime = 0L//开始时间
    private var mEndTime = 0L//结束时间

    override fun createPresenter(): OrderListPresenter = OrderListPresenter()

    companion object {
        // Sent to the scanner as arg_from.
        const val PAGE = "/common/OrderListActivity"
        // Puts the phone under ARG_MEMBER_PHONE. FLAG_ACTIVITY_NEW_TASK lets a non-Activity
        // context start the page.
        fun startPage(context: Context, memberPhone: String) {
            val intent = Intent(context, OrderListActivity::class.java)
            intent.putExtra(ARG_MEMBER_PHONE, memberPhone)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        private const val ARG_MEMBER_PHONE = "ARG_MEMBER_PHONE"

        //交易结束列表——退款状态筛选
        private const val STATUS_TRADE_FINISHED = "TRADE_FINISHED"
        // Written into mRequest.orderStatus by the status radio buttons in initFilterView.
        private const val STATUS_REFUND_SUCCESS = "REFUND_SUCCESS"
        private const val STATUS_REFUND_PENDING = "REFUND_PENDING"
        private const val STATUS_REFUND_CLOSED = "REFUND_CLOSED"
        private const val STATUS_OTHER = "OTHER"
    }

    /**
     * The presenter gets the config before initView, which builds the request and schedules the
     * first query.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list)
        mAppConfig = MkvUtils.getAppConfig()
        presenter.init(mAppConfig)
        initView()
    }

    private fun initView() {
        initFilterView()
        //筛选
        iv_filter.setOnClickListener { toggleFilter() }
        //返回
        back.setOnClickListener { finish() }
        //查询方式
        tv_search_mode.text = "订单编号"
        // The label starts as the first query option, while queryType stays -1 until the user
        // picks one.
        tv_search_mode.setOnClickListener { selectQueryMode() }
        //扫码
        iv_scan.setOnClickListener {
            // The scan result comes back as a SCAN_BARCODE bus event, which onEvent handles.
            val bundle = Bundle()
            bundle.putString("arg_from", OrderListActivity.PAGE)
            Router.toPage("/scan/ScanActivity", this@OrderListActivity, bundle)
        }

        // The Enter key sends the typed text through queryOrder, then closes the keyboard.
        et_query.setOnEnterKeyListener {
            queryOrder(et_query.text.toString())
            showOrHideKeyboard(et_query, false)
        }
        // Asks for a number keypad for every query type.
        et_query.setRawInputType(InputType.TYPE_CLASS_NUMBER)


        mAdapter = OrderListAdapter()
        rv.layoutManager = LinearLayoutManager(this)
        // Lets rows built from SwipeItemLayout be swiped open.
        rv.addOnItemTouchListener(SwipeItemLayout.OnSwipeItemTouchListener(this))
        rv.adapter = mAdapter
        // Shown while mAdapterList is empty.
        mAdapter?.setEmptyView(R.layout.layout_rv_empty_data)

        // Pages are 1-based with 15 rows each. notNull gives a fallback when there is no config or
        // user info.
        mRequest.page = 1
        mRequest.page_size = 15
        mRequest.storeId = notNull(mAppConfig?.userInfo?.storeId)

        // The first load runs through delayRun instead of directly inside onCreate.
        delayRun { resetAndQuery() }

        refresh_layout.setOnRefreshListener {
            resetAndQuery()
        }
        refresh_layout.setOnLoadMoreListener {
            // Further pages are requested only while the current page is below the last page the
            // server reported. A total of 0 pages also blocks the request, and with nothing more
            // to fetch the spinner is closed after 500 ms.
            if (mMaxPage > 0 && mRequest.page < mMaxPage) {
                mRequest.page++
                presenter.queryOrders(mRequest, true)
            } else refresh_layout.finishLoadMore(500)
            // This check also closes the load-more spinner whenever the accumulated list holds
            // fewer rows than one page. For example, 9 orders with page_size 15 close it even
            // after a request was just sent.
            if (mList.size < mRequest.page_size) {
                refresh_layout.finishLoadMore(500)
            }
        }
    }

    /**
     * Resets the window to today's start through now and clears the query type to -1. It sends a
     * non-load-more query, so onQueryFinish replaces the list instead of appending.
     */
    private fun resetAndQuery() {
        mRequest.start_time = DateUtils.getTodayStartLong()
        mRequest.end_time = DateUtils.getCurTimeLong()
        mRequest.queryType = -1
        presenter.queryOrders(mRequest, false)
    }

    /**
     * The date and status buttons are kept mutually exclusive by checkRb instead of a group.
     * Choices only update fields, and nothing is queried until btn_ok.
     */
    private fun initFilterView() {
        //设置时间范围
        val setTime: () -> Unit = {
            val startTime = DateUtils.getFormatTime(mStartTime, "yyyy-MM-dd HH:mm:ss")
            val endTime = DateUtils.getFormatTime(mEndTime, "yyyy-MM-dd HH:mm:ss")
            tv_filter_date.text = "$startTime 至 $endTime"
        }

        // Each preset below unchecks the others, sets both bounds and refreshes the header only
        // when it becomes checked. Unchecking events are ignored.
        val dateRbs = mutableListOf(rb_date_today, rb_date_yesterday, rb_date_7days, rb_date_30days)
        //今天
        rb_date_today.setOnCheckedChangeListener { _, b ->
            if (b) {
                checkRb(rb_date_today, dateRbs)
                mStartTime = DateUtils.getTodayStartLong()
                mEndTime = DateUtils.getCurTimeLong()
                setTime.invoke()
            }
        }
        //昨天
        rb_date_yesterday.setOnCheckedChangeListener { _, b ->
            if (b) {
                checkRb(rb_date_yesterday, dateRbs)
                // Covers the whole day, from getOneDayStart to getOneDayEnd, of the time that
                // getBeforeDaysTimeLong(-1) returns.
                mStartTime = DateUtils.getOneDayStart(DateUtils.getBeforeDaysTimeLong(-1))
                mEndTime = DateUtils.getOneDayEnd(DateUtils.getBeforeDaysTimeLong(-1))
                setTime.invoke()
            }
        }

        //最近一周
        rb_date_7days.setOnCheckedChangeListener { _, b ->
            if (b) {
                checkRb(rb_date_7days, dateRbs)
                // Runs from the start of the day of getBeforeDaysTimeLong(-7) up to the current
                // moment.
                mStartTime = DateUtils.getOneDayStart(DateUtils.getBeforeDaysTimeLong(-7))
                mEndTime = DateUtils.getCurTimeLong()
                setTime.invoke()
            }
        }
        //最近一个月
        rb_date_30days.setOnCheckedChangeListener { _, b ->
            if (b) {
                checkRb(rb_date_30days, dateRbs)
                mStartTime = DateUtils.getOneDayStart(DateUtils.getBeforeDaysTimeLong(-30))
                mEndTime = DateUtils.getCurTimeLong()
                setTime.invoke()
            }
        }

        val typeRbs = mutableListOf(
            rb_order_status_trade_finished,
            rb_order_status_refund_success,
            rb_order_status_refund_pending,
            rb_order_status_refund_closed,
            rb_order_status_other
        )
        // The listener is set only on these five buttons, so the when always matches one of them
        // and its else branch is never taken.
        typeRbs.forEach {
            it.setOnCheckedChangeListener { _, b ->
                if (b) {
                    checkRb(it, typeRbs)
                    // Stored in the request at once but only sent on the next query, such as
                    // btn_ok.
                    mRequest.orderStatus = when (it) {
                        rb_order_status_trade_finished -> STATUS_TRADE_FINISHED
                        rb_order_status_refund_success -> STATUS_REFUND_SUCCESS
                        rb_order_status_refund_pending -> STATUS_REFUND_PENDING
                        rb_order_status_refund_closed -> STATUS_REFUND_CLOSED
                        rb_order_status_other -> STATUS_OTHER
                        else -> STATUS_TRADE_FINISHED
                    }
                }
            }
        }
        //选择时间
        tv_choose_start_time.setOnClickListener {
            // Picking a custom time unchecks every date preset. The previous bounds stay until the
            // picker confirms a new value.
            checkRb(null, dateRbs)
            selectDateTime {
                mStartTime = it
                tv_choose_start_time.text = DateUtils.getFormatTime(it, "yyyy年MM月dd日HH:mm:ss")
                setTime.invoke()
            }
        }

        tv_choose_end_time.setOnClickListener {
            checkRb(null, dateRbs)
            selectDateTime {
                mEndTime = it
                tv_choose_end_time.text = DateUtils.getFormatTime(it, "yyyy年MM月dd日HH:mm:ss")
                setTime.invoke()
            }
        }

        // Checking the defaults fires their listeners only if they were not already checked. That
        // resets the range to today and the status to TRADE_FINISHED. No query is sent.
        btn_reset.setOnClickListener {
            rb_order_status_trade_finished.isChecked = true
            rb_date_today.isChecked = true
            tv_choose_start_time.text = "请选择开始时间"
            tv_choose_end_time.text = "请选择结束时间"
        }

        btn_ok.setOnClickListener {
            // For example, a start of 10:00 and an end of 09:00 shows the warning. Choosing only a
            // start leaves mEndTime at 0, which is also smaller and warns.
            if (mEndTime < mStartTime) {
                showWarningDialog("结束时间不能小于开始时间")
            } else {
                // Falling back on 0 covers the case where neither a preset nor the picker has set
                // a bound.
                mRequest.start_time = if (mStartTime == 0L) DateUtils.getTodayStartLong() else mStartTime
                mRequest.end_time = if (mEndTime == 0L) DateUtils.getCurTimeLong() else mEndTime
                mRequest.queryType = -1
                presenter.queryOrders(mRequest)
                toggleFilter()
            }
        }
    }

    /**
     * Opens a year-month-day-hour-minute-second picker limited to DateUtils.getYearAgoTime()
     * through now, starting at now. The chosen Date is passed to func as epoch milliseconds.
     */
    private fun selectDateTime(func: (Long) -> Unit) {
        val selectedDate = Calendar.getInstance()
        //起始时间
        val startDate = Calendar.getInstance()
        startDate.timeInMillis = DateUtils.getYearAgoTime()

        TimePickerBuilder(this@OrderListActivity) { date, _ ->
            func.invoke(date.time)
        }.setDividerColor(Color.LTGRAY)
            .setTextColorCenter(ContextCompat.getColor(this@OrderListActivity, R.color.t_red))
            .setLineSpacingMultiplier(2f) //设置间距倍数
            .setSubCalSize(14)
            .setTitleSize(14)
            .setContentTextSize(14)
            .setDate(selectedDate)
            .setRangDate(startDate, selectedDate)//起始终止年月日设定
            .setLabel("年", "月", "日", "时", "分", "秒")
            .setTextXOffset(0, 0, 0, 0, 0, 0)
            .setType(booleanArrayOf(true, true, true, true, true, true))
            .isCenterLabel(false)
            .build()
            .show()
    }


    /**
     * With null, unchecks every button. Otherwise unchecks all except rb and leaves rb's state
     * alone.
     */
    private fun checkRb(rb: RadioButton?, rbs: MutableList<RadioButton>) {
        if (rb == null) {
            rbs.forEach { it.isChecked = false }
        } else {
            rbs.filter { it != rb }.forEach { it.isChecked = false }
        }
    }

    /**
     * The overlay v_black's visibility is the open/closed state. Both views animate in opposite
     * alpha directions, and tapping the overlay closes the panel.
     */
    private fun toggleFilter() {
        if (v_black.isVisible()) {
            AnimatorUtil.hideFilterView(cl_filter)
            AnimatorUtil.alphaVisibleView(v_black, false, floatArrayOf(1f, 0f))
        } else {
            AnimatorUtil.showFilterView(cl_filter)
            AnimatorUtil.alphaVisibleView(v_black, true, floatArrayOf(0f, 1f))
        }
        v_black.setOnClickListener { toggleFilter() }
    }

    /**
     * Uses the application context's input method service. Showing first requests focus so the
     * keyboard has a target.
     */
    internal fun showOrHideKeyboard(v: EditText, show: Boolean) {
        val imm =
            applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (show) {
            v.requestFocus()
            imm?.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)
        } else {
            imm?.hideSoftInputFromWindow(v.windowToken, 0)//强制隐藏键盘
        }
    }

    private fun selectQueryMode() {
        // -1 means no type has been chosen yet, so the dialog preselects the first option.
        val position = if (mRequest.queryType == -1) 0 else mRequest.queryType
        val dialog = OptionDialog(
            this, mutableListOf("订单编号", "手机号码", "会员卡号", "商品条码"), "请选择查询方式",
            position
        )
        dialog.setPositiveClickListener {
            // The chosen index becomes queryType directly, so the option order in the dialog must
            // match the when below.
            mRequest.queryType = it
            val (key, hint) = when (it) {
                0 -> Pair("订单编号", "请输入订单编号进行查询")
                1 -> Pair("手机号", "请输入您的手机号码进行查询")
                2 -> Pair("会员卡号", "请输入您的会员卡号进行查询")
                3 -> Pair("商品条码", "请输入商品条码进行查询")
                else -> Pair("", "")
            }
            tv_search_mode.text = key
            et_query.hint = hint
            // The keyboard is reopened for the new input after a short delay.
            delayRun(100) { showOrHideKeyboard(et_query, true) }
        }
        dialog.show()
    }


    override fun onEvent(e: BusEvent) {
        super.onEvent(e)
        when (e.type) {
            EventCode.EVENT_REFRESH_ORDER_LIST -> {
                // Moves the end of the window to now but keeps every other field, then queries
                // again.
                mRequest.end_time = System.currentTimeMillis()
                presenter.queryOrders(mRequest)
            }

            EventCode.SCAN_BARCODE -> {
                showToast(e.msg)
                // The scanned text is queried with the current queryType, which becomes 0 if none
                // was chosen.
                queryOrder(e.msg)
            }
        }
    }

    private fun queryOrder(text: String) {
        // Falls back to the first query option when the user never picked one.
        if (mRequest.queryType == -1) mRequest.queryType = 0
        if (Checker.isEmpty(text)) {
            showWarningDialog("请输入查询条件")
        } else queryOrderByType(text)
    }

    /**
     * Rejects an empty keyword with a toast. Otherwise stores it as queryText and queries.
     */
    private fun queryOrderByType(
        keyword: String = ""
    ) {
        if (Checker.isEmpty(keyword)) {
            showToast("请输入会员卡号或手机号")
            return
        }

        mPageIndex = 1
        mRequest.queryText = keyword
        presenter.queryOrders(mRequest)
    }


    /**
     * Stores the server's count, page index and total pages, which the load-more listener checks
     * next.
     */
    override fun onQueryFinish(response: OrderQueryResult, isLoadMore: Boolean) {
        mDataCount = response.pageInfo.count
        mPageIndex = response.pageInfo.pageindex
        mMaxPage = response.pageInfo.totalpage
        // A refresh clears before adding, while load-more appends. For example, two pages of 15
        // give 30 rows, and a refresh then gives 15.
        if (isLoadMore) refresh_layout.finishLoadMore() else {
            mList.clear()
            refresh_layout.finishRefresh()
        }
        mList.addAll(response.orderList)
        // Refilled in place because the adapter holds this list instance.
        mAdapterList.clear()
        mAdapterList.addAll(mList)
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Re-runs the current request so the closed order's new status is shown.
     */
    override fun onCloseOrderSuccess() {
        presenter.queryOrders(mRequest)
    }


    /**
     * Binds each Bill row. Its tags, colors and visible actions depend on item.status and
     * item.order_type.
     */
    inner class OrderListAdapter :
        BaseQuickAdapter<Bill, BaseViewHolder>(R.layout.item_order_list, mAdapterList) {
        override fun convert(holder: BaseViewHolder, item: Bill) {
            // The customer line is hidden when the member name is empty.
            val customer = notNull(item.member_info?.member_name, "")
            holder.setText(R.id.tv_customer, customer)
            holder.setGone(R.id.tv_customer, Checker.isEmpty(customer))

            val rv = holder.getView<RecyclerView>(R.id.rv_order_pay_type)
            // Orders where PayUtils.isOnlineRefundSuccess holds list their refund entries, and
            // others list their payment entries. Each entry becomes a label with a trailing "支付"
            // trimmed, plus an icon resource.
            val list = if (PayUtils.isOnlineRefundSuccess(item.status)) {
                item.refundinfo_list.map {
                    Pair(
                        trimEndText(notNull(it?.payment_type_abbr), "支付"),
                        PayUtils.getIcon(notNull(it?.payment_type), true)
                    )
                }.toMutableList()
            } else {
                item.payinfo_list.map {
                    Pair(
                        trimEndText(notNull(it?.payment_type_abbr), "支付"),
                        PayUtils.getIcon(notNull(it?.payment_type), true)
                    )
                }.toMutableList()
            }
            // A new inner adapter is built and attached to the row's list on every bind.
            object :
                BaseQuickAdapter<Pair<String, Int>, BaseViewHolder>(
                    R.layout.rv_item_order_pay_icons,
                    list
                ) {
                override fun convert(holder: BaseViewHolder, item: Pair<String, Int>) {
                    val tv = holder.getView<TextView>(R.id.tv_order_pay_type)
                    tv.text = item.first
                    tv.setCompoundDrawablesRelativeWithIntrinsicBounds(item.second, 0, 0, 0)
                }
            }.also { rv.adapter = it }

            // total_fee is shown after conversion by AmountUtils.changeF2Y.
            holder.setText(R.id.tv_amount, AmountUtils.changeF2Y(item.total_fee))
            val statusView = holder.getView<TextView>(R.id.tv_order_status)
            val orderTypeView = holder.getView<TextView>(R.id.tv_order_type)
            val orderType = item.order_type
            // Only order types "16" and "17" get a purchase/return/exchange tag from category
            // codes "1"–"3". Other codes give an empty, hidden tag.
            val category =
                if (orderType == "16" || orderType == "17") {
                    when (item.category) {
                        "1" -> "购"
                        "2" -> "退"
                        "3" -> "换"
                        else -> ""
                    }
                } else {
                    ""
                }
            orderTypeView.text = category
            visible(orderTypeView, category.isNotEmpty())
            statusView.text = item.status_abbr

            // The type tag below reuses the status tag's background and text color.
            val colors = when (item.status) {
                "REFUND_PENDING" -> Pair(R.drawable.shape_tag_status_warning, R.color.t_status_warning)
                "WAIT_BUYER_PAY" -> Pair(R.drawable.shape_tag_status_warning, R.color.t_status_warning)
                "TRADE_FINISHED" -> Pair(R.drawable.shape_tag_status_ok, R.color.t_status_ok)
                "REFUND_SUCCESS" -> Pair(R.drawable.shape_tag_status_error, R.color.t_status_error)
                else -> Pair(R.drawable.shape_tag_status_other, R.color.t_status_other)
            }

            statusView.setBackgroundResource(colors.first)
            statusView.setTextColor(ContextCompat.getColor(context, colors.second))
            orderTypeView.setBackgroundResource(colors.first)
            orderTypeView.setTextColor(ContextCompat.getColor(context, colors.second))

            holder.setText(R.id.tv_time, item.created_time)

            val el = holder.getView<ExpandableLayout>(R.id.expandable_layout)
            // Tapping the row animates the expandable action area open or closed.
            holder.getView<View>(R.id.item_order).setOnClickListener { el.toggle(true) }

            // The label is set on every bind because views are reused.
            val tvExchange = holder.getView<TextView>(R.id.tv_exchange).also { it.text = "申请退款" }
            val tvPayInfo = holder.getView<TextView>(R.id.tv_pay_detail)
            val tvCloseOrder = holder.getView<TextView>(R.id.tv_close_order)

            // Order types "16" and "17" get a warning. Any other type opens the refund page with
            // the bill as JSON.
            tvExchange.setOnClickListener {
                val (valid, msg) = when (item.order_type) {
                    "16" -> Pair(false, "零售版订单请前往POS端退款")
                    "17" -> Pair(false, "服装版请请前往POS端退款")
                    else -> Pair(true, "")
                }
                if (valid) Router.toPage(
                    "/refund/RefundActivity", this@OrderListActivity,
                    bundleOf("ARG_BILL" to JsonUtil.toJson(item))
                ) else showWarningDialog(msg)
            }
            tvPayInfo.setOnClickListener {
                Router.toPage(
                    "/order/PayDetailActivity", this@OrderListActivity,
                    bundleOf("ARG_BILL" to JsonUtil.toJson(item))
                )
            }
            // Closing goes through the presenter, and onCloseOrderSuccess then reloads the list.
            tvCloseOrder.setOnClickListener {
                val tid = item.tid
                presenter.closeOrder(tid)
            }
            // Close is shown only for PART_PAY_SUCCESS and WAIT_BUYER_PAY, and refund only for
            // TRADE_FINISHED and REFUND_PENDING. Every other status hides both, while payment
            // detail stays available.
            when (item.status) {
                "PART_PAY_SUCCESS" -> {
                    gone(tvExchange)
                    visible(tvCloseOrder)
                }
                "WAIT_BUYER_PAY" -> {
                    gone(tvExchange)
                    visible(tvCloseOrder)
                }
                "TRADE_FINISHED" -> {
                    visible(tvExchange)
                    gone(tvCloseOrder)
                }
                "REFUND_PENDING" -> {
                    visible(tvExchange)
                    gone(tvCloseOrder)
                }
                "REFUND_SUCCESS" -> {
                    gone(tvExchange)
                    gone(tvCloseOrder)
                }
                else -> {
                    gone(tvExchange)
                    gone(tvCloseOrder)
                }
            }
        }
    }
}
