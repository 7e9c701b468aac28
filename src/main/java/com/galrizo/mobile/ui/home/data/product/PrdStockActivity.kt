/*
 * Shows one product's stock as a ranked list of stores, with a name and quantity per row. The
 * caller passes a Goods object as JSON plus connection values and an optional time range. onCreate
 * first fills the shared request and hands the connection values to the presenter, then builds the
 * views and sends the first query. The same request object is resent on pull-to-refresh and on
 * each tap of the sort header. The presenter's success callback refills the list and header.
 */
package com.galrizo.mobile.ui.home.data.product

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrizo.mobile.R
import com.galrizo.mobile.base.BaseActivity
import com.galrizo.mobile.bean.Goods
import com.galrizo.mobile.bean.PrdStockSaleRequest
import com.galrizo.mobile.bean.PrdStockSaleResponse
import com.galrizo.mobile.mvp.presenter.PrdStockSalePresenter
import com.galrizo.mobile.mvp.view.PrdStockSaleView
import com.galrizo.mobile.utils.JsonUtil
import com.galrizo.mobile.utils.getValue
import com.galrizo.mobile.utils.noneNullStringValue
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * Acts as both the host screen and the PrdStockSaleView that the presenter reports results back
 * to.
 */
class PrdStockActivity : BaseActivity<PrdStockSaleView, PrdStockSalePresenter>(), PrdStockSaleView {
    private val mList = mutableListOf<PrdStockSaleResponse.Data>()
    /**
     * A single request instance shared by the initial query, refresh and sort taps, so a sort
     * change stays in effect for later refreshes.
     */
    private val mReq = PrdStockSaleRequest()
    private lateinit var mAdapter: BaseQuickAdapter<PrdStockSaleResponse.Data, BaseViewHolder>
    private var mGoods: Goods? = null

    companion object {
        private const val ARG_JSON_DATA = "ARG_JSON_DATA"
        private const val ARG_HOST = "ARG_HOST"
        private const val ARG_TOKEN = "ARG_TOKEN"
        private const val ARG_COOKIE = "arg_cookie"
        private const val ARG_START_TIME = "ARG_START_TIME"
        private const val ARG_END_TIME = "ARG_END_TIME"

        /**
         * Goods travels as a JSON string and is parsed back in initData. The -1 defaults are
         * passed unchanged into the request's start and end times. FLAG_ACTIVITY_NEW_TASK lets
         * this be started from a context that is not an Activity.
         */
        fun startPage(context: Context, goods: Goods, host: String, token: String, cookie: String, start: Long = -1L, end: Long = -1L) {
            val i = Intent(context, PrdStockActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            i.putExtra(ARG_JSON_DATA, JsonUtil.toJson(goods))
            i.putExtra(ARG_HOST, host)
            i.putExtra(ARG_TOKEN, token)
            i.putExtra(ARG_COOKIE, cookie)
            i.putExtra(ARG_START_TIME, start)
            i.putExtra(ARG_END_TIME, end)
            context.startActivity(i)
        }
    }

    override fun createPresenter(): PrdStockSalePresenter {
        return PrdStockSalePresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock)
        initData()
        initView()
    }

    /**
     * Must run before initView, because initView reads mGoods and sends the first query, which
     * needs the presenter already initialised with host, token and cookie.
     */
    private fun initData() {
        val json = intent.getStringExtra(ARG_JSON_DATA)
        mGoods = JsonUtil.parse(json, Goods::class.java)

        mReq.barcode = mGoods?.barcode.noneNullStringValue()
        mReq.goods_id = mGoods?.goods_id.noneNullStringValue()
        mReq.sort_type = 3
        // Starts at -1, so the first tap on the sort header flips it to 1.
        mReq.sort_sing = -1
        mReq.type = 2
        mReq.start_time = intent.getLongExtra(ARG_START_TIME, -1L)
        mReq.end_time = intent.getLongExtra(ARG_END_TIME, -1L)

        val host = intent.getStringExtra(ARG_HOST)
        val token = intent.getStringExtra(ARG_TOKEN)
        val cookie = intent.getStringExtra(ARG_COOKIE)
        presenter.init(host, token, cookie)
    }

    private fun initView() {
        val context = this

        findViewById<View>(R.id.back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_prd_name).text = mGoods?.goods_name.noneNullStringValue()
        findViewById<TextView>(R.id.tv_prd_no).text = "货号：" + mGoods?.outer_idt.noneNullStringValue()

        // The empty placeholder stays visible until a successful response contains at least one
        // row.
        findViewById<FrameLayout>(R.id.fl_empty).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)
        mAdapter = object : BaseQuickAdapter<PrdStockSaleResponse.Data, BaseViewHolder>(R.layout.item_prd_stock_distribution, mList) {
            override fun convert(helper: BaseViewHolder, item: PrdStockSaleResponse.Data) {
                // The rank comes from the row position, not from the data, so the first row shows
                // 1 and the third shows 3.
                helper.setText(R.id.tv_h3, (helper.adapterPosition + 1).toString())
                helper.setText(R.id.tv_h4, item.store_name.noneNullStringValue())
                helper.setText(R.id.tv_h5, item.count_num.getValue().toString())
            }
        }
        findViewById<RecyclerView>(R.id.rv).adapter = mAdapter

        findViewById<TextView>(R.id.tv_h3).setOnClickListener {
            // Negation alternates the value between -1 and 1: -1 becomes 1 and shows the ascending
            // icon, and the next tap gives -1 and the descending icon. Each tap then requeries.
            mReq.sort_sing = -mReq.sort_sing
            val iconRes = when (mReq.sort_sing) {
                1 -> R.drawable.ic_sort_asc
                -1 -> R.drawable.ic_sort_dsc
                else -> R.drawable.ic_sort_normal
            }
            findViewById<TextView>(R.id.tv_h3).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, iconRes, 0)
            presenter.queryData(mReq)
        }

        presenter.queryData(mReq)

        findViewById<SmartRefreshLayout>(R.id.refresh).setRefreshHeader(MaterialHeader(context))
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            presenter.queryData(mReq)
        }
        // Every query replaces the whole list, so loading more pages is switched off.
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
    }

    override fun hideLoading() {
        super.hideLoading()
        // Stops the pull-to-refresh animation whenever the base class hides its loading state.
        findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
    }

    override fun onQuerySuccess(data: PrdStockSaleResponse?) {
        findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
        val name = data?.goods_name.noneNullStringValue()
        // The header is overwritten only by non-empty values, so an empty name keeps the one taken
        // from the passed Goods.
        if (!TextUtils.isEmpty(name)) {
            findViewById<TextView>(R.id.tv_prd_name).text = name
        }
        val no = data?.outer_idt.noneNullStringValue()
        if (!TextUtils.isEmpty(no)) {
            findViewById<TextView>(R.id.tv_prd_no).text = "货号：" + no
        }
        findViewById<TextView>(R.id.tv_prd_stock).text = data?.count_num.getValue().toString()
        // Clearing first means a null response or null dataList leaves an empty list, and the
        // placeholder is shown again.
        mList.clear()
        data?.dataList?.let {
            mList.addAll(it)
        }
        findViewById<FrameLayout>(R.id.fl_empty).visibility = if (mList.size > 0) View.GONE else View.VISIBLE
        mAdapter.notifyDataSetChanged()
    }
}
