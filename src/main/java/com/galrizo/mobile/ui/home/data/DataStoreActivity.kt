/*
 * Shows one store's sales summary cards and ranked product list for an optional time range passed
 * in through the launching intent. startPage packs the host, credentials, store id, store name and
 * range bounds into extras. onCreate reads them, gives the connection values to the presenter,
 * then initView wires the screen and runs the first queries. Every list query goes through
 * queryData, which sends the sort and filter state held in this activity's fields. Results arrive
 * through setCardViewData and onQuerySuccess, and tab switches, header taps and pull-to-refresh
 * change that state and query again.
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
import com.galrizo.mobile.mvp.presenter.StoreDataPresenter
import com.galrizo.mobile.mvp.view.StoreDataView
import com.galrizo.mobile.utils.DateUtils
import com.galrizo.mobile.utils.getValue
import com.galrizo.mobile.utils.noneNullStringValue
import com.galrizo.mobile.utils.toAmount
import com.galrizo.mobile.widget.MyTabView
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class DataStoreActivity : BaseActivity<StoreDataView, StoreDataPresenter>(), StoreDataView {

    /**
     * Built in initView and null before then, hence the safe calls. It is backed by mListGoods, so
     * changes to that list appear only after notifyDataSetChanged.
     */
    private var mAdapter: BaseQuickAdapter<Goods, BaseViewHolder>? = null
    /**
     * Sale type sent with every list query: 1 for tab 0, 2 for tab 1.
     */
    private var mSaleType = 1
    /**
     * Sort order, where 1 gets the ascending icon and -1 the descending one. It starts at -1, so
     * the first header tap turns it to 1.
     */
    private var mOrderBy = -1
    /**
     * Sort column code: 1, 2 or 3 for headers tv_h3, tv_h4 and tv_h5.
     */
    private var mSortBy = 1
    private val mListGoods = ArrayList<Goods>()
    /**
     * Range bounds in milliseconds, read from the extras. -1 means no bound was passed.
     */
    private var mStartTime: Long = -1
    private var mEndTime: Long = -1

    override fun createPresenter(): StoreDataPresenter {
        return StoreDataPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data_store)
        val storeId = intent.getStringExtra(ARG_STORE_ID)
        val host = intent.getStringExtra(ARG_HOST)
        val token = intent.getStringExtra(ARG_TOKEN)
        val cookie = intent.getStringExtra(ARG_COOKIE)
        mStartTime = intent.getLongExtra(ARG_START_TIME, -1)
        mEndTime = intent.getLongExtra(ARG_END_TIME, -1)
        // The presenter gets its connection values before initView, because initView already fires
        // the first header and list queries.
        presenter.init(host, token, cookie, storeId)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra(ARG_STORE_NAME)
        findViewById<View>(R.id.back).setOnClickListener { finish() }
        // With no start or a start of today, the label shows only the current date. Otherwise it
        // shows the formatted start and end dates.
        findViewById<TextView>(R.id.tv_date).text = if (mStartTime == -1L || DateUtils.isToday(mStartTime)) {
            DateUtils.getCurrentTime("yyyy-MM-dd EEEE")
        } else {
            "从: ${DateUtils.getFormatTime(mStartTime, "yyyy-MM-dd EEEE")} ~ ${   DateUtils.getFormatTime(mEndTime, "yyyy-MM-dd EEEE")}"
        }

        // The three sortable headers, passed to query so that every one's icon can be reset on
        // each tap.
        val tvs: MutableList<TextView> = mutableListOf(findViewById(R.id.tv_h3), findViewById(R.id.tv_h4), findViewById(R.id.tv_h5))
        findViewById<TextView>(R.id.tv_h3).setOnClickListener {
            query(it.id, tvs)
        }
        findViewById<TextView>(R.id.tv_h4).setOnClickListener {
            query(it.id, tvs)
        }
        findViewById<TextView>(R.id.tv_h5).setOnClickListener {
            query(it.id, tvs)
        }

        // An index other than 0 or 1 leaves mSaleType unchanged but still queries again.
        findViewById<MyTabView>(R.id.rg).setOnTabSelectListener {
            when (it) {
                0 -> {
                    mSaleType = 1
                }
                1 -> {
                    mSaleType = 2
                }
            }
            queryData()
        }

        findViewById<RecyclerView>(R.id.rv_product).layoutManager = LinearLayoutManager(this)
        mAdapter = object : BaseQuickAdapter<Goods, BaseViewHolder>(R.layout.item_rank_product_full, mListGoods) {
            override fun convert(helper: BaseViewHolder, item: Goods) {
                // The rank is 1-based, so the first row shows 1.
                helper.setText(R.id.tv_h1, (helper.adapterPosition + 1).toString())
                helper.setText(R.id.tv_h2, item.goods_name.noneNullStringValue("-"))
                helper.setText(R.id.tv_h2_sub, item.properties_name.noneNullStringValue("") + " | 货号:" + item.outer_idt.noneNullStringValue())
                helper.setText(R.id.tv_h3, item.num.getValue().toString())
                helper.setText(R.id.tv_h4, item.total_payment.toAmount())
                helper.setText(R.id.tv_h5, item.count_num.getValue().toString())
            }
        }
        findViewById<RecyclerView>(R.id.rv_product).adapter = mAdapter
        // Shown while mListGoods is empty.
        mAdapter?.setEmptyView(R.layout.layout_empty_data)


        // The summary cards are queried once here with only the range. Later taps and refreshes
        // query only the list.
        presenter.queryHeaderData(mStartTime, mEndTime)
        queryData()

        findViewById<SmartRefreshLayout>(R.id.refresh).setRefreshHeader(MaterialHeader(this))
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            queryData()
        }
        // Each query returns the whole list, so there is no paging.
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
    }

    override fun setCardViewData(realAmount: Long, saleCount: Int, saleAmount: Long, returnCount: Int, returnAmount: Long, stock: Int) {
        findViewById<TextView>(R.id.tv_sale_amount_real).text = realAmount.toAmount()

        findViewById<TextView>(R.id.tv_sale_count).text = saleCount.toString()
        findViewById<TextView>(R.id.tv_sale_amount).text = saleAmount.toAmount()

        findViewById<TextView>(R.id.tv_return_count).text = returnCount.toString()
        findViewById<TextView>(R.id.tv_return_amount).text = returnAmount.toAmount()

        findViewById<TextView>(R.id.tv_stock_left).text = stock.toString()
    }

    // Picks the sort column from the tapped header, flips the sort order and marks the header's icon.
    private fun query(columnId: Int, tvs: List<TextView>) {
        // An unknown id falls back to column 1.
        mSortBy = when (columnId) {
            R.id.tv_h3 -> 1
            R.id.tv_h4 -> 2
            R.id.tv_h5 -> 3
            else -> 1
        }
        // The order flips on every tap, even when a different header is tapped. A first tap on
        // tv_h4 gives sort 2, order 1, the ascending icon on tv_h4 and the normal icon on the
        // others. A following tap on tv_h3 gives sort 1 and order -1.
        mOrderBy = if (mOrderBy == 1) -1 else 1
        val drawable = when (mOrderBy) {
            1 -> {
                R.drawable.ic_sort_asc
            }
            -1 -> {
                R.drawable.ic_sort_dsc
            }
            else -> R.drawable.ic_sort_normal
        }
        tvs.forEach {
            it.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, if (it.id == columnId) drawable else R.drawable.ic_sort_normal, 0)
        }
        // Rows are cleared at once, so the old ordering is not shown while the new query runs.
        mListGoods.clear()
        mAdapter?.notifyDataSetChanged()
        queryData()
    }

    private fun queryData() {
        presenter.queryData(mSaleType, mSortBy, mOrderBy, mStartTime, mEndTime)
    }


    /**
     * Also ends the pull-to-refresh animation that a refresh started.
     */
    override fun hideLoading() {
        super.hideLoading()
        findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
    }

    override fun onQuerySuccess(list: List<Goods>) {
        // Replaces the contents instead of appending. The list is changed in place because the
        // adapter holds this same instance.
        mListGoods.clear()
        mListGoods.addAll(list)
        mAdapter?.notifyDataSetChanged()
    }

    companion object {
        private const val ARG_HOST = "ARG_HOST"
        private const val ARG_TOKEN = "ARG_TOKEN"
        private const val ARG_COOKIE = "arg_cookie"
        private const val ARG_STORE_ID = "ARG_STORE_ID"
        private const val ARG_STORE_NAME = "ARG_STORE_NAME"
        private const val ARG_START_TIME = "ARG_START_TIME"
        private const val ARG_END_TIME = "ARG_END_TIME"
        /**
         * start and end default to -1, meaning no range. The new-task flag lets a context that is
         * not an activity start this screen.
         */
        fun startPage(context: Context, host: String, token: String, cookie: String, storeId: String, storeName: String, start: Long = -1, end: Long = -1) {
            Intent(context, DataStoreActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(ARG_HOST, host)
                putExtra(ARG_TOKEN, token)
                putExtra(ARG_COOKIE, cookie)
                putExtra(ARG_STORE_ID, storeId)
                putExtra(ARG_STORE_NAME, storeName)
                putExtra(ARG_START_TIME, start)
                putExtra(ARG_END_TIME, end)
                context.startActivity(this)
            }
        }
    }
}
