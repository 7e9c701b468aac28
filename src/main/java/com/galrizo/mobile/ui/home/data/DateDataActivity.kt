/*
 * Shows sales figures for a chosen day, week or month: a header card of totals and a ranked list
 * grouped by goods, store or brand. Each control writes into one shared SalesDataRequest, mReq,
 * and then asks TodayDataPresenter to query: the grouping tabs, the sale/return tab, the sortable
 * column headers, the period strip, the month picker popup and pull-to-refresh. The presenter
 * answers through setCardViewData and onQuerySuccess. mCurrentDate is the anchor from which the
 * period strip and the picker build their lists; mSelectIndex marks the highlighted strip entry
 * and mItemIndex the goods row whose buttons are shown. The host, token and cookie from the
 * launching Intent go to the presenter in onCreate and are passed on to every detail screen opened
 * from the list.
 */
package com.galrizo.mobile.ui.home.data

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrizo.mobile.R
import com.galrizo.mobile.base.BaseActivity
import com.galrizo.mobile.bean.DateBean
import com.galrizo.mobile.bean.Goods
import com.galrizo.mobile.bean.SalesDataRequest
import com.galrizo.mobile.mvp.presenter.TodayDataPresenter
import com.galrizo.mobile.mvp.view.TodayDataView
import com.galrizo.mobile.ui.home.data.product.PrdStockActivity
import com.galrizo.mobile.ui.home.data.product.PrdStoreActivity
import com.galrizo.mobile.utils.DateUtils
import com.galrizo.mobile.utils.getValue
import com.galrizo.mobile.utils.noneNullStringValue
import com.galrizo.mobile.utils.toAmount
import com.galrizo.mobile.utils.toDate
import com.scwang.smart.refresh.header.MaterialHeader
import kotlinx.android.synthetic.main.activity_data_date.*

class DateDataActivity : BaseActivity<TodayDataView, TodayDataPresenter>(), TodayDataView {
    companion object {
        /**
         * Intent extra keys; startPage writes them and onCreate reads them back, so both sides
         * must use these same constants.
         */
        private const val ARG_HOST = "arg_host"
        private const val ARG_TOKEN = "arg_token"
        private const val ARG_COOKIE = "arg_cookie"

        /**
         * Builds the launch Intent and starts it. FLAG_ACTIVITY_NEW_TASK lets the caller pass a
         * context that is not an Activity, such as an application context.
         */
        fun startPage(context: Context, host: String, token: String, cookie: String) =
            Intent(context, DateDataActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra(ARG_HOST, host)
                putExtra(ARG_TOKEN, token)
                putExtra(ARG_COOKIE, cookie)
            }.run {
                context.startActivity(this)
            }
    }

    // Ranking adapter, bound to mListGoods itself, so that list must be changed in place and
    // followed by a notify call.
    private var mAdapter: BaseQuickAdapter<Goods, BaseViewHolder>? = null
    // Period strip adapter, bound to mListDates in the same way; the rg_date listener refills that
    // list with days, weeks or months.
    private var mDateAdapter: BaseQuickAdapter<DateBean, BaseViewHolder>? = null
    private var mHost = ""
    private var mToken = ""
    private var mCookie = ""
    private val mListGoods: MutableList<Goods> = mutableListOf()
    // The single request object that every query reads. Each control changes only its own fields
    // and keeps the rest, so grouping, sort, trade type and time range combine.
    private val mReq = SalesDataRequest()
    // Starts as the day list from DateUtils.getDaysInMonth(); initRvDate searches it for
    // yesterday.
    private val mListDates: MutableList<DateBean> = DateUtils.getDaysInMonth()

    // Anchor time for the period strip and the month picker. It starts at yesterday to match the
    // first query's range and moves with each period choice.
    private var mCurrentDate = DateUtils.yesterdayStartLong
    // Position in mListDates of the highlighted period, or -1 when none matches; the strip adapter
    // compares it with each cell's adapterPosition.
    private var mSelectIndex = -1
    // Position of the goods row whose stock and store buttons are shown, or -1 for none. It is
    // reset whenever the grouping changes or a row is tapped.
    private var mItemIndex = -1

    override fun createPresenter() = TodayDataPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data_date)
        mHost = intent.getStringExtra(ARG_HOST)
        mToken = intent.getStringExtra(ARG_TOKEN)
        mCookie = intent.getStringExtra(ARG_COOKIE)
        // presenter.init runs before initView because initView sends the first header and rank
        // queries.
        presenter.init(mHost, mToken, mCookie)
        initView()
    }

    private fun initView() {
        back.setOnClickListener { finish() }
        tv_date.text = DateUtils.getCurrentTime("yyyy年MM月")
        tv_date.setOnClickListener { showDatePop() }

        initRvDate()
        initRv()
        // Switching grouping sets the column title and group_type and collapses any expanded goods
        // row. It then redraws the current rows, so their names come from the new group's field
        // before the new ranking arrives.
        rg.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_left -> {
                    tv_h2.text = "商品信息"
                    mReq.group_type = 1
                }
                R.id.rb_center -> {
                    tv_h2.text = "门店"
                    mReq.group_type = 6
                }
                R.id.rb_right -> {
                    tv_h2.text = "品牌"
                    mReq.group_type = 2
                }
            }
            mItemIndex = -1
            mAdapter?.notifyDataSetChanged()
            presenter.queryRankData(mReq)
        }
        // The first queries use goods grouping, sort 1 and yesterday's full day.
        mReq.group_type = 1
        mReq.sort_type = 1
        mReq.start_time = DateUtils.yesterdayStartLong
        mReq.end_time = DateUtils.yesterdayEndLong
        presenter.queryHeaderData(mReq)
        presenter.queryRankData(mReq)
    }

    // Ending the loading state also finishes the pull-to-refresh animation started by the refresh
    // listener in initRv.
    override fun hideLoading() {
        super.hideLoading()
        refresh.finishRefresh()
    }

    // Month picker popup. year and month are locals captured by the listeners below and are read
    // back only when the popup closes. month is a zero-based index into btnSet, so btn_1 is index
    // 0 and the title shows month + 1.
    private fun showDatePop() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_pick_month, null)
        val popupWindow = PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        var year = DateUtils.getYear(mCurrentDate)
        var month = DateUtils.getCurMonth(mCurrentDate)

        val btnSet = mutableListOf<RadioButton>(
            view.findViewById(R.id.btn_1),
            view.findViewById(R.id.btn_2),
            view.findViewById(R.id.btn_3),
            view.findViewById(R.id.btn_4),
            view.findViewById(R.id.btn_5),
            view.findViewById(R.id.btn_6),
            view.findViewById(R.id.btn_7),
            view.findViewById(R.id.btn_8),
            view.findViewById(R.id.btn_9),
            view.findViewById(R.id.btn_10),
            view.findViewById(R.id.btn_11),
            view.findViewById(R.id.btn_12)
        )

        val tvYear = view.findViewById(R.id.tv_year) as TextView
        val ivLeft = view.findViewById(R.id.iv_left) as ImageView
        val ivRight = view.findViewById(R.id.iv_right) as ImageView

        refreshPopView(tvYear, ivLeft, ivRight, btnSet, year, month)
        // The left arrow has no lower limit on year.
        ivLeft.setOnClickListener {
            year--
            refreshPopView(tvYear, ivLeft, ivRight, btnSet, year, month)
        }
        // The right arrow stops at the current year. On any forward step, a month later than the
        // current month is pulled back to it. For example, from month 10 with current month 3,
        // moving forward leaves month at 3, so entering the current year cannot land on a disabled
        // button.
        ivRight.setOnClickListener {
            val yearNow = DateUtils.getYear()
            val yearNext = year + 1
            if(yearNext <= yearNow) {
                year = yearNext
                val curMonth = DateUtils.getCurMonth()
                if (month > curMonth) {
                    month = curMonth
                }
                refreshPopView(tvYear, ivLeft, ivRight, btnSet, year, month)
            }
        }

        // Each button starts checked only if it matches month; checking one stores its index and
        // redraws the popup.
        btnSet.forEachIndexed { index, radio ->
            radio.isChecked = (index == month)
            //监听点击事件
            radio.setOnCheckedChangeListener { _, isChecked ->
                if(isChecked) {
                    month = index
                    refreshPopView(tvYear, ivLeft, ivRight, btnSet, year, month)
                }
            }
        }

        // Dims the activity window behind the popup; the dismiss listener restores alpha 1 and
        // clears the dim flag.
        popupWindow.showAsDropDown(tv_date)
        //改变透明度
        var attributes = getWindow().getAttributes();
        attributes.alpha=0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        getWindow().setAttributes(attributes)
        // The chosen year and month are committed only when the popup is dismissed. rg_date is
        // cleared first, so checking rb_month fires its listener, which queries the chosen month,
        // even when rb_month was already checked.
        popupWindow.setOnDismissListener {
            attributes = getWindow().getAttributes()
            attributes.alpha=1f
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            getWindow().setAttributes(attributes)
            mCurrentDate = DateUtils.getMonthStartOfYear(year, month)
            tv_date.text = DateUtils.getFormatTime(mCurrentDate, "yyyy年MM月")
            rg_date.clearCheck()
            rb_month.isChecked = true
            // Set after rb_month's listener has already run, so the strip highlight follows the
            // month chosen in the picker.
            mSelectIndex = month
            mDateAdapter?.notifyDataSetChanged()
        }
        //点击外部队列，消失
        popupWindow.setOutsideTouchable(true)
    }

    // Redraws the picker. The enabled right-arrow image appears only for years before the current
    // one. All buttons are unchecked first. For any year other than the current one, all twelve
    // are enabled. For the current year, only indexes up to the current month stay enabled and
    // later ones are dimmed to 0.3. For example, with current month 4, buttons 0–4 are usable and
    // 5–11 are not.
    private fun refreshPopView(tvYear: TextView, ivLeft: ImageView, ivRight: ImageView, btnSet: MutableList<RadioButton>, year: Int, month: Int) {
        val yearNow = DateUtils.getYear()
        if(year < yearNow) {
            ivRight.setImageResource(R.drawable.ic_year_right)
        } else {
            ivRight.setImageResource(R.drawable.ic_year_right_disable)
        }
        btnSet.forEachIndexed { index, radio ->
            radio.isChecked = false
        }
        if(yearNow != year) {
            btnSet.forEachIndexed { index, radio ->
                radio.isEnabled = true
                radio.setAlpha(1.0f)
                radio.isChecked = (index == month)
            }
        } else {
            val curMonth = DateUtils.getCurMonth()
            btnSet.forEachIndexed { index, radio ->
                radio.isEnabled = index <= curMonth
                radio.setAlpha(if(index <= curMonth) 1.0f else 0.3f)
                radio.isChecked = (index == month)
            }
        }

        tvYear.text = "${year}年${month+1}月"
    }

    // Period strip. Checking day, week or month in rg_date rebuilds mListDates around mCurrentDate
    // and picks the matching entry. It then moves mCurrentDate and the request range to that entry
    // and reloads. When nothing matches, the list is shown unhighlighted and no query is sent.
    private fun initRvDate() {
        rg_date.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rb_day) {
                mListDates.clear()
                mListDates.addAll(DateUtils.getDaysInMonth(mCurrentDate))
                mSelectIndex = mListDates.indexOfFirst { DateUtils.isSameDay(mCurrentDate, it.day) }
                mDateAdapter?.notifyDataSetChanged()
                if (mSelectIndex != -1) {
                    rv_date.scrollToPosition(mSelectIndex)
                    val date = mListDates[mSelectIndex]
                    mCurrentDate = date.day
                    mReq.start_time = DateUtils.getOneDayStart(date.day)
                    mReq.end_time = DateUtils.getOneDayEnd(date.day)
                    reLoadData()
                }
            } else if (checkedId == R.id.rb_month) {
                mListDates.clear()
                mListDates.addAll(DateUtils.getMonthsInYear())
                mSelectIndex = mListDates.indexOfFirst { DateUtils.getCurMonth(mCurrentDate) == it.index }
                mDateAdapter?.notifyDataSetChanged()
                if (mSelectIndex != -1) {
                    rv_date.scrollToPosition(mSelectIndex)
                    mCurrentDate = DateUtils.getMonthStart(mCurrentDate, mSelectIndex)
                    mReq.start_time = DateUtils.getMonthStart(mCurrentDate)
                    mReq.end_time = DateUtils.getMonthEnd(mCurrentDate)
                    reLoadData()
                }
            } else if (checkedId == R.id.rb_week) {
                mListDates.clear()
                mListDates.addAll(DateUtils.getWeeksInMonth(mCurrentDate))
                mDateAdapter?.notifyDataSetChanged()
                mSelectIndex = mListDates.indexOfFirst { DateUtils.curTimeLong in it.start..it.end }
                if (mSelectIndex != -1) {
                    rv_date.scrollToPosition(mSelectIndex)
                    val week = mListDates[mSelectIndex]
                    mCurrentDate = week.start
                    mReq.start_time = DateUtils.getOneDayStart(week.start)
                    mReq.end_time = DateUtils.getOneDayEnd(week.end)
                    reLoadData()
                }
            }
            // Runs for every check change, including the clear made by the month picker, and
            // expands the app bar.
            myAppBar.setExpanded(true, true)
        }

        rv_date.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mDateAdapter = object : BaseQuickAdapter<DateBean, BaseViewHolder>(
            R.layout.item_date_view,
            mListDates
        ) {
            // Binds one strip cell. Days show their weekday and an M.d date, weeks show their
            // number and date range, and months show only the month text. The selected cell is
            // red, underlined and fully opaque. Other cells are black at alpha 0.4, or 0.1 when
            // they lie in the future by the same test the click handler uses.
            override fun convert(helper: BaseViewHolder, item: DateBean) {
                helper.itemView.setBackgroundResource(R.drawable.selector_alpha)

                when (item.type) {
                    DateBean.Type.DAY -> {
                        helper.setText(R.id.tv_title, item.day.toDate("EEEE"))
                        helper.setText(R.id.tv_sub_title, item.day.toDate("M.d"))
                        helper.setGone(R.id.tv_title, false)
                        helper.setGone(R.id.tv_sub_title, false)
                        helper.setGone(R.id.tv_month, true)
                    }

                    DateBean.Type.WEEK -> {
                        helper.setText(R.id.tv_title, "第${item.index}周")
                        helper.setText(R.id.tv_sub_title, "${item.start.toDate("M.d")}-${item.end.toDate("M.d")}")
                        helper.setGone(R.id.tv_title, false)
                        helper.setGone(R.id.tv_sub_title, false)
                        helper.setGone(R.id.tv_month, true)
                    }

                    DateBean.Type.MONTH -> {
                        helper.setText(R.id.tv_month, item.month.noneNullStringValue())
                        helper.setGone(R.id.tv_month, false)
                        helper.setGone(R.id.tv_title, true)
                        helper.setGone(R.id.tv_sub_title, true)
                    }
                }
                helper.setVisible(R.id.view_line, mSelectIndex == helper.adapterPosition)
                val color = if (mSelectIndex == helper.adapterPosition) R.color.t_red1 else R.color.t_black
                helper.setTextColor(R.id.tv_title, ContextCompat.getColor(this@DateDataActivity, color))
                helper.setTextColor(R.id.tv_sub_title, ContextCompat.getColor(this@DateDataActivity, color))
                helper.setTextColor(R.id.tv_month, ContextCompat.getColor(this@DateDataActivity, color))

                if (mSelectIndex == helper.adapterPosition) {
                    helper.getView<View>(R.id.tv_title).alpha = 1f
                    helper.getView<View>(R.id.tv_title).alpha = 1f
                    helper.getView<View>(R.id.tv_sub_title).alpha = 1f
                    helper.getView<View>(R.id.tv_month).alpha = 1f
                } else {
                    // Future test: a day after today's end, a week starting after today's start,
                    // or a month (position taken as the month index) starting after the current
                    // month's start.
                    val isNotEnable = when (item.type) {
                        DateBean.Type.DAY -> {
                            item.day > DateUtils.todayEndLong
                        }

                        DateBean.Type.WEEK -> {
                            item.start > DateUtils.todayStartLong
                        }

                        DateBean.Type.MONTH -> {
                            (DateUtils.getMonthStart(mCurrentDate, helper.adapterPosition.getValue())) > DateUtils.getMonthStart()
                        }
                    }
                    val alpha = if(isNotEnable) 0.1f else 0.4f
                    helper.getView<View>(R.id.tv_title).alpha = alpha
                    helper.getView<View>(R.id.tv_sub_title).alpha = alpha
                    helper.getView<View>(R.id.tv_month).alpha = alpha
                }
            }
        }
        rv_date.adapter = mDateAdapter
        // Tapping a future entry only shows a toast. Otherwise the request range is set from the
        // entry, the header date follows mCurrentDate, the highlight moves and both queries run.
        mDateAdapter?.setOnItemClickListener { adapter, _, i ->
            val datebean = mListDates[i]
            val isNotEnable = when (datebean.type) {
                DateBean.Type.DAY -> {
                    datebean.day > DateUtils.todayEndLong
                }

                DateBean.Type.WEEK -> {
                    datebean.start > DateUtils.todayStartLong
                }

                DateBean.Type.MONTH -> {
                    (DateUtils.getMonthStart(mCurrentDate, i)) > DateUtils.getMonthStart()
                }
            }
            if (isNotEnable) return@setOnItemClickListener showToast("不可以选则未来时间")
            when (datebean.type) {
                DateBean.Type.DAY -> {
                    mCurrentDate = datebean.day
                    mReq.start_time = DateUtils.getOneDayStart(datebean.day)
                    mReq.end_time = DateUtils.getOneDayEnd(datebean.day)
                }

                DateBean.Type.WEEK -> {
                    mCurrentDate = datebean.start
                    mReq.start_time = DateUtils.getOneDayStart(datebean.start)
                    mReq.end_time = DateUtils.getOneDayEnd(datebean.end)
                }

                // Month entries reuse the list position as the month index, as in the month-mode
                // listener.
                DateBean.Type.MONTH -> {
                    mCurrentDate = DateUtils.getMonthStart(mCurrentDate, i)
                    mReq.start_time = DateUtils.getMonthStart(mCurrentDate)
                    mReq.end_time = DateUtils.getMonthEnd(mCurrentDate)
                }
            }
            tv_date.text = DateUtils.getFormatTime(mCurrentDate, "yyyy年MM月")
            mSelectIndex = i
            adapter.notifyDataSetChanged()
            reLoadData()
        }

        // First highlight is the entry for yesterday, matching the initial request; with no match,
        // nothing is highlighted or scrolled.
        mSelectIndex = mListDates.indexOfFirst {
            DateUtils.isSameDay(DateUtils.yesterdayStartLong, it.day)
        }
        if (mSelectIndex > -1) rv_date.scrollToPosition(mSelectIndex)
    }

    // Header totals are requested at once and the ranking one second later. Both read the shared
    // mReq, so any control changed within that second also changes the delayed rank query.
    private fun reLoadData() {
        presenter.queryHeaderData(mReq)
        tv_date.postDelayed({
            presenter.queryRankData(mReq)
        }, 1000)
    }

    // Fills the header card; money values go through toAmount, and counts are shown as plain
    // numbers.
    override fun setCardViewData(
        realAmount: Long,
        saleCount: Int,
        saleAmount: Long,
        returnCount: Int,
        returnAmount: Long,
        stock: Int
    ) {
        tv_sale_amount_real.text = realAmount.toAmount()
        tv_sale_count.text = saleCount.toString()
        tv_sale_amount.text = saleAmount.toAmount()
        tv_return_count.text = returnCount.toString()
        tv_return_amount.text = returnAmount.toAmount()
        tv_stock_left.text = stock.toString()
    }

    // Replaces the ranking rows in place so the adapter, which holds this same list, sees the
    // change.
    override fun onQuerySuccess(list: List<Goods>) {
        mListGoods.clear()
        mListGoods.addAll(list)
        mAdapter?.notifyDataSetChanged()
    }

    // Sets up the ranking list, its sort headers, the sale/return tab and pull-to-refresh.
    private fun initRv() {
        val tvs = mutableListOf(tv_h3, tv_h4, tv_h5)
        tv_h3.setOnClickListener { query(it.id, tvs) }
        tv_h4.setOnClickListener { query(it.id, tvs) }
        tv_h5.setOnClickListener { query(it.id, tvs) }
        // Tab 0 maps to trade_type 1 and tab 1 to 2; any other index falls back to 1. Only the
        // ranking is queried again, not the header totals.
        rg_today_sale_return.setOnTabSelectListener { index ->
            mReq.trade_type = when (index) {
                0 -> 1
                1 -> 2
                else -> 1
            }
            presenter.queryRankData(mReq)
        }
        rv_today.layoutManager = LinearLayoutManager(this)
        mAdapter = object : BaseQuickAdapter<Goods, BaseViewHolder>(
            R.layout.item_rank_product_full,
            mListGoods
        ) {
            // Binds one ranking row. The rank is the position plus one. The name comes from
            // goods_name, store_name or brand_name according to group_type 1, 6 or 2, and is empty
            // for any other type.
            override fun convert(helper: BaseViewHolder, item: Goods) {
                helper.setText(R.id.tv_index, "${helper.adapterPosition + 1}")
                val h2 = when (mReq.group_type) {
                    1 -> item.goods_name.noneNullStringValue()
                    6 -> item.store_name.noneNullStringValue()
                    2 -> item.brand_name.noneNullStringValue()
                    else -> ""
                }
                helper.setText(R.id.tv_h2, h2 ?: "-")
                val tvSbuTitle = helper.getView<TextView>(R.id.tv_h2_sub)
                // Only goods rows get a sub-title with properties and item number. Only the row at
                // mItemIndex shows its stock and store buttons, which open the detail pages with
                // the current range and credentials.
                if (mReq.group_type == 1) {
                    tvSbuTitle.text = "${item.properties_name.noneNullStringValue()} | 货号:${item.outer_idt.noneNullStringValue()}"
                    tvSbuTitle.visibility = View.VISIBLE
                    helper.setGone(R.id.bt_stock, mItemIndex != helper.adapterPosition.getValue())
                    helper.setGone(R.id.bt_store, mItemIndex != helper.adapterPosition.getValue())
                    helper.getView<TextView>(R.id.bt_stock).setOnClickListener {
                        PrdStockActivity.startPage(
                            this@DateDataActivity, item,
                            mHost, mToken, mCookie, mReq.start_time, mReq.end_time
                        )
                    }
                    helper.getView<TextView>(R.id.bt_store).setOnClickListener {
                        PrdStoreActivity.startPage(this@DateDataActivity, item,
                            mHost, mToken, mCookie, mReq.start_time, mReq.end_time)
                    }
                } else {
                    tvSbuTitle.visibility = View.GONE
                    helper.setGone(R.id.bt_stock, true)
                    helper.setGone(R.id.bt_store, true)
                }
                helper.setText(R.id.tv_sales_volume, item.num.getValue().toString())
                helper.setText(R.id.tv_sales_amount, item.total_payment.toAmount())
                helper.setText(R.id.tv_stock, item.count_num.getValue().toString())
            }
        }
        rv_today.adapter = mAdapter
        mAdapter?.setEmptyView(R.layout.layout_empty_data)
        // mItemIndex is cleared first, so tapping a store or brand row opens its page and leaves
        // no goods row expanded. Tapping a goods row expands that row instead of navigating, and
        // any other group_type does nothing.
        mAdapter?.setOnItemClickListener { adapter, view, i ->
            mItemIndex = -1
            val item = mListGoods[i]
            when (mReq.group_type) {
                6 -> {
                    DataStoreActivity.startPage(
                        this, mHost, mToken, mCookie, item.store_id, item.store_name,
                        mReq.start_time, mReq.end_time
                    )
                }

                2 -> {
                    DataBrandActivity.startPage(
                        this, mHost, mToken, mCookie, item.brand_id, item.brand_name,
                        mReq.start_time, mReq.end_time
                    )
                }

                1 -> {
                    mItemIndex = i
                    mAdapter?.notifyDataSetChanged()
                }
            }
        }

        // Pull-to-refresh repeats reLoadData's order: header totals now, ranking one second later.
        refresh.setEnableLoadMore(false)
        refresh.setRefreshHeader(MaterialHeader(this))
        refresh.setOnRefreshListener {
            presenter.queryHeaderData(mReq)
            refresh.postDelayed({
                presenter.queryRankData(mReq)
            }, 1000)
        }
    }

    // Sort header tap: tv_h3, tv_h4 and tv_h5 map to sort_type 1, 2 and 3. sort_sing is one flag
    // shared by all columns; it flips between 1 and -1 on each tap, and any other value becomes 1,
    // so tapping a different column also flips direction. For example, from 1, tapping tv_h4 gives
    // sort_type 2, sort_sing -1 and the descending icon on tv_h4 only.
    private fun query(id: Int, tvs: MutableList<TextView>) {
        mReq.sort_type = when (id) {
            R.id.tv_h3 -> 1
            R.id.tv_h4 -> 2
            R.id.tv_h5 -> 3
            else -> 1
        }
        mReq.sort_sing = if (mReq.sort_sing == 1) -1 else 1
        val resDrawable = when (mReq.sort_sing) {
            -1 -> R.drawable.ic_sort_dsc
            1 -> R.drawable.ic_sort_asc
            else -> R.drawable.ic_sort_normal
        }
        tvs.forEach {
            it.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, if (it.id == id) resDrawable else R.drawable.ic_sort_normal, 0)
        }
        // Rows are cleared before the query, so the empty view shows until results arrive.
        mListGoods.clear()
        mAdapter?.notifyDataSetChanged()
        presenter.queryRankData(mReq)
    }

}
