/*
 * Shows sales data for one brand as a summary card plus a ranked list of goods, where the user can
 * change the sale type, the sort column and the sort direction. startPage packs the connection
 * values, the brand id and name, and an optional start and end into the intent. A value of -1 for
 * start or end means no span was given. onCreate reads these extras and hands them to the
 * presenter through init, and must do so before initView fires the first queries. The tabs, the
 * sort headers and pull-to-refresh all go through queryData, which sends the current mSaleType,
 * mSortBy, mOrderBy and time span to the presenter. The presenter answers through setCardViewData,
 * onQuerySuccess and hideLoading.
 */
package com.galrizo.mobile.ui.home.data

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrizo.mobile.R
import com.galrizo.mobile.base.BaseActivity
import com.galrizo.mobile.bean.Goods
import com.galrizo.mobile.mvp.presenter.BrandDataPresenter
import com.galrizo.mobile.mvp.view.BrandDataView
import com.galrizo.mobile.utils.DateUtils
import com.galrizo.mobile.utils.getValue
import com.galrizo.mobile.utils.noneNullStringValue
import com.galrizo.mobile.utils.toAmount
import com.galrizo.mobile.widget.MyTabView
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class DataBrandActivity : BaseActivity<BrandDataView, BrandDataPresenter>(), BrandDataView {
    override fun createPresenter(): BrandDataPresenter {
        return BrandDataPresenter()
    }

    companion object {
        private const val ARG_HOST = "ARG_HOST"

        private const val ARG_TOKEN = "ARG_TOKEN" //token

        private const val ARG_COOKIE = "arg_cookie" //cookie

        private const val ARG_BRAND_ID = "ARG_BRAND_ID" //品牌id

        private const val ARG_BRAND_NAME = "ARG_BRAND_NAME" //品牌名称

        private const val ARG_START_TIME = "ARG_START_TIME" //开始时间

        private const val ARG_END_TIME = "ARG_END_TIME" //结束时间

        /**
         * When start and end are left at -1L, the date label shows only the current date, and the
         * -1 values are still passed to the presenter as they are.
         */
        fun startPage(
            context: Context,
            host: String,
            token: String,
            cookie: String,
            brandId: String,
            brandName: String,
            start: Long = -1L,
            end: Long = -1L
        ) {
            val intent = Intent(context, DataBrandActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(ARG_HOST, host)
            intent.putExtra(ARG_TOKEN, token)
            intent.putExtra(ARG_COOKIE, cookie)
            intent.putExtra(ARG_BRAND_ID, brandId)
            intent.putExtra(ARG_BRAND_NAME, brandName)
            intent.putExtra(ARG_START_TIME, start)
            intent.putExtra(ARG_END_TIME, end)
            context.startActivity(intent)
        }
    }

    private var mAdapter: BaseQuickAdapter<Goods, BaseViewHolder>? = null
    private var mSaleType = 1// 销售类型(1:原有商品,2:赠品), 默认原有商品
    /**
     * Starts at -1, so the first tap on any sort header flips it to 1 (ascending).
     */
    private var mOrderBy = -1// 排序：1:升序，-1：降序
    private var mSortBy = 1 // 排序方式: 1:销售件数，2:销售金额, 3:销售数量
    private val mListGoods = mutableListOf<Goods>()

    /**
     * Filled from the intent in onCreate and sent unchanged with every header and list query.
     */
    private var mStartTime = -1L
    private var mEndTime = -1L
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data_brand)
        val brandId = intent.getStringExtra(ARG_BRAND_ID)
        val host = intent.getStringExtra(ARG_HOST)
        val token = intent.getStringExtra(ARG_TOKEN)
        val cookie = intent.getStringExtra(ARG_COOKIE)
        mStartTime = intent.getLongExtra(ARG_START_TIME, -1)
        mEndTime = intent.getLongExtra(ARG_END_TIME, -1)
        // startPage always puts all four strings, so these !! hold when the page is opened through
        // it. If an extra is missing, this line throws.
        presenter.init(host!!, token!!, cookie!!, brandId!!)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra(ARG_BRAND_NAME)
        findViewById<View>(R.id.back).setOnClickListener { finish() }
        // If there is no span, or the span starts today, the label shows only the current date.
        // Otherwise it shows "从: start ~ end", with both days formatted by DateUtils.
        findViewById<TextView>(R.id.tv_date).text = if (mStartTime == -1L || DateUtils.isToday(mStartTime)) {
            DateUtils.getCurrentTime("yyyy-MM-dd EEEE")
        } else {
            val startTimeDesc = DateUtils.getFormatTime(mStartTime, "yyyy-MM-dd EEEE")
            val endTimeDesc = DateUtils.getFormatTime(mEndTime, "yyyy-MM-dd EEEE")
            "从: $startTimeDesc ~ $endTimeDesc"
        }
        //排序图标集合
        val sortDrawable = mutableListOf<TextView>().apply {
            add(findViewById(R.id.tv_h3))
            add(findViewById(R.id.tv_h4))
            add(findViewById(R.id.tv_h5))
        }
        //排序
        findViewById<TextView>(R.id.tv_h3).setOnClickListener {
            query(it.id, sortDrawable)
        }
        findViewById<TextView>(R.id.tv_h4).setOnClickListener {
            query(it.id, sortDrawable)
        }
        findViewById<TextView>(R.id.tv_h5).setOnClickListener {
            query(it.id, sortDrawable)
        }
        findViewById<MyTabView>(R.id.rg).setOnTabSelectListener {
            // Tab index 0 maps to sale type 1 and index 1 maps to type 2. Any other index keeps
            // the current type but still reloads the list.
            mSaleType = when (it) {
                0 -> 1
                1 -> 2
                else -> mSaleType
            }
            queryData()
        }

        findViewById<RecyclerView>(R.id.rv_product).layoutManager = LinearLayoutManager(this)
        mAdapter = object :
            BaseQuickAdapter<Goods, BaseViewHolder>(
                R.layout.item_rank_product_full,
                mListGoods
            ) {
            override fun convert(helper: BaseViewHolder, item: Goods) {
                // The rank is the adapter position plus one, so it follows the order in which the
                // presenter returned the goods.
                helper.setText(R.id.tv_h1, "${helper.adapterPosition + 1}")
                helper.setText(R.id.tv_h2, item.goods_name.noneNullStringValue("-"))
                helper.setText(
                    R.id.tv_h2_sub,
                    "${item.properties_name.noneNullStringValue()} | 货号:${item.outer_idt.noneNullStringValue()}"
                )
                helper.setText(R.id.tv_h3, item.num.getValue().toString())
                helper.setText(R.id.tv_h4, item.total_payment.toAmount())
                helper.setText(R.id.tv_h5, item.count_num.getValue().toString())
            }
        }
        findViewById<RecyclerView>(R.id.rv_product).adapter = mAdapter
        // The empty layout appears whenever mListGoods has no items, including right after query
        // clears it.
        mAdapter?.setEmptyView(R.layout.layout_empty_data)

        // The header card is requested only here. Tab changes, sort taps and refresh call
        // queryData alone, so they leave the card as it is.
        presenter.queryHeaderData(mStartTime, mEndTime)
        queryData()

        findViewById<SmartRefreshLayout>(R.id.refresh).setRefreshHeader(MaterialHeader(this))
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            queryData()
        }
        // Load-more is off because each query replaces the whole list, with no paging.
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
    }

    override fun setCardViewData(
        realAmount: Long,
        saleCount: Int,
        saleAmount: Long,
        returnCount: Int,
        returnAmount: Long,
        stock: Int
    ) {
        findViewById<TextView>(R.id.tv_sale_amount_real).text = realAmount.toAmount()
        findViewById<TextView>(R.id.tv_sale_count).text = saleCount.toString()
        findViewById<TextView>(R.id.tv_sale_amount).text = saleAmount.toAmount()
        findViewById<TextView>(R.id.tv_return_count).text = returnCount.toString()
        findViewById<TextView>(R.id.tv_return_amount).text = returnAmount.toAmount()
        findViewById<TextView>(R.id.tv_stock_left).text = stock.toString()
    }

    /**
     * mOrderBy flips on every tap, whichever column is tapped. For example, tapping tv_h3 turns -1
     * into 1 (ascending), and then tapping tv_h4 turns 1 into -1 (descending). Since mOrderBy only
     * ever holds 1 or -1, the tapped column always gets a direction icon.
     */
    private fun query(columnId: Int, tvs: List<TextView>) {
        mSortBy = when (columnId) {
            R.id.tv_h3 -> 1   //数量
            R.id.tv_h4 -> 2   //销售额
            R.id.tv_h5 -> 3   //库存
            else -> 1  //默认销售数量
        }
        mOrderBy = if (mOrderBy == 1) -1 else 1
        val drawableDirection = when (mOrderBy) {
            -1 -> {
                R.drawable.ic_sort_dsc
            }
            1 -> {
                R.drawable.ic_sort_asc
            }
            else -> {
                R.drawable.ic_sort_normal
            }
        }
        tvs.forEach {
            it.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, if (it.id == columnId) {
                    drawableDirection
                } else {
                    R.drawable.ic_sort_normal
                }, 0
            )
        }
        // The old rows are cleared and redrawn before the new query, so the previous order does
        // not stay on screen while loading.
        mListGoods.clear()
        mAdapter?.notifyDataSetChanged()
        queryData()
    }

    private fun queryData() {
        presenter.queryData(mSaleType, mSortBy, mOrderBy, mStartTime, mEndTime)
    }

    override fun onQuerySuccess(list: MutableList<Goods>) {
        // The adapter was built on mListGoods itself, so the list is refilled in place rather than
        // replaced, and then the adapter is notified.
        mListGoods.clear()
        mListGoods.addAll(list)
        mAdapter?.notifyDataSetChanged()
    }

    override fun hideLoading() {
        super.hideLoading()
        // This ends the pull-to-refresh animation every time the presenter hides loading, whether
        // or not a query succeeded.
        findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
    }
}
