/*
 * Shows one product's sales broken down by store. The launcher packs the product as JSON, the
 * host, token and cookie, and an optional time range into an Intent, and the screen builds a
 * request from those extras. The presenter is initialised with the host, token and cookie before
 * the first query. It is then queried on start, on pull-to-refresh and whenever a sort header is
 * tapped. Each successful response replaces the header totals and the entire list, and shows or
 * hides the empty placeholder. A single request object is reused for every query, so a chosen sort
 * carries over into later refreshes.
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
import com.galrizo.mobile.utils.toAmount
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * @Description: 门店动销
 */
class PrdStoreActivity : BaseActivity<PrdStockSaleView, PrdStockSalePresenter>(), PrdStockSaleView {

    /**
     * Backing list handed to the adapter; it is cleared and refilled in place so the adapter keeps
     * the same reference.
     */
    private val mList = mutableListOf<PrdStockSaleResponse.Data>()
    /**
     * Assigned in initView before the first query is sent, so onQuerySuccess can rely on it being
     * set.
     */
    private lateinit var mAdapter: BaseQuickAdapter<PrdStockSaleResponse.Data, BaseViewHolder>;

    /**
     * 请求体
     */
    private val mReq = PrdStockSaleRequest();

    /**
     * 商品信息
     */
    private var mGoods: Goods? = null;

    override fun createPresenter(): PrdStockSalePresenter {
        return PrdStockSalePresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_store);

        // initData must run first: initView reads mGoods and sends the first query using mReq and
        // the presenter that initData prepares.
        initData();
        initView();
    }

    private fun initData() {
        val jsonData: String = intent.getStringExtra(ARG_JSON_DATA)
        // Reverses the JsonUtil.toJson call in startPage.
        mGoods = JsonUtil.parse(jsonData, Goods::class.java)

        mReq.barcode = mGoods?.barcode.noneNullStringValue()
        mReq.goods_id = mGoods?.goods_id.noneNullStringValue()
        // Defaults are sort type 3 (the tv_h5 header) with sort_sing -1, which reload's icon
        // mapping treats as descending.
        mReq.sort_type = 3
        mReq.sort_sing = -1
        mReq.type = 1
        // -1 is used when no time range was passed, matching the defaults in startPage.
        mReq.start_time = intent.getLongExtra(ARG_START_TIME, -1);
        mReq.end_time = intent.getLongExtra(ARG_END_TIME, -1);

        val host = intent.getStringExtra(ARG_HOST)
        val token = intent.getStringExtra(ARG_TOKEN)
        val cookie = intent.getStringExtra(ARG_COOKIE)
        presenter.init(host, token, cookie);
    }

    private fun initView() {
        findViewById<View>(R.id.back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_prd_name).text = mGoods?.goods_name.noneNullStringValue()
        findViewById<TextView>(R.id.tv_prd_no).text =
            "货号：" + mGoods?.outer_idt.noneNullStringValue()

        // The placeholder stays visible until a response brings at least one row.
        findViewById<FrameLayout>(R.id.fl_empty).visibility = View.VISIBLE;

        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this);
        mAdapter = object : BaseQuickAdapter<PrdStockSaleResponse.Data, BaseViewHolder>(
            R.layout.item_prd_store_sale,
            mList
        ) {
            override fun convert(helper: BaseViewHolder, item: PrdStockSaleResponse.Data) {

                // Shows a 1-based rank from the row's adapter position.
                helper.setText(R.id.tv_index, (helper.adapterPosition + 1).toString())
                helper.setText(R.id.tv_store_name, item.store_name.noneNullStringValue())
                helper.setText(R.id.tv_sale_count, item.num.getValue().toString())
                helper.setText(R.id.tv_pay_amount, item.payment.getValue().toAmount())
                helper.setText(R.id.tv_store_stock, item.count_num.getValue().toString())
            }
        };
        findViewById<RecyclerView>(R.id.rv).adapter = mAdapter;

        findViewById<TextView>(R.id.tv_h3).setOnClickListener {
            reload(1, findViewById(R.id.tv_h3))
        }
        findViewById<TextView>(R.id.tv_h4).setOnClickListener {
            reload(2, findViewById(R.id.tv_h4))
        }
        findViewById<TextView>(R.id.tv_h5).setOnClickListener {
            reload(3, findViewById(R.id.tv_h5))
        }

        // The initial load uses the default sort set in initData.
        presenter.queryData(mReq);


        findViewById<SmartRefreshLayout>(R.id.refresh).setRefreshHeader(MaterialHeader(this))
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            presenter.queryData(mReq);
        }
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false);
    }

    override fun hideLoading() {
        super.hideLoading()
        // Stops the pull-to-refresh spinner once the presenter reports that loading has finished.
        findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh();
    }

    /**
     * 设置排序参数
     */
    private fun reload(sortType: Int, tv: TextView) {
        mReq.sort_type = sortType
        // The direction flips on every tap, whichever header is tapped. For example, from the
        // defaults (-1), tapping tv_h4 gives sort type 2 with direction 1 (ascending). Tapping
        // tv_h3 next gives sort type 1 with direction -1 (descending).
        mReq.sort_sing = -mReq.sort_sing

        mutableListOf(
            findViewById<TextView>(R.id.tv_h3),
            findViewById<TextView>(R.id.tv_h4),
            findViewById<TextView>(R.id.tv_h5)
        )
            .forEach {
                // Resets every other header to the neutral icon so only the active column shows a
                // direction.
                if (it != tv) {
                    it.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ic_sort_normal,
                        0
                    )
                }
            }

        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0,
            0,
            when (mReq.sort_sing) {
                -1 -> R.drawable.ic_sort_dsc
                1 -> R.drawable.ic_sort_asc
                else -> R.drawable.ic_sort_normal
            },
            0
        )

        // Reuses the same request, so a later pull-to-refresh keeps this sort.
        presenter.queryData(mReq);
    }

    override fun onQuerySuccess(data: PrdStockSaleResponse?) {

        // Response values replace the intent-supplied name and item number only when they are
        // non-empty.
        data?.goods_name.noneNullStringValue().let {
            if (!TextUtils.isEmpty(it)) {
                findViewById<TextView>(R.id.tv_prd_name).text = it;
            }
        }
        data?.outer_idt.noneNullStringValue().let {
            if (!TextUtils.isEmpty(it)) {
                findViewById<TextView>(R.id.tv_prd_no).text = "货号：$it";
            }
        }

        findViewById<TextView>(R.id.tv_prd_stock).text = data?.total_num.getValue().toString()
        findViewById<TextView>(R.id.tv_prd_sale).text = data?.total_payment.getValue().toAmount()

        /**
         * 重置列表数据
         */
        mList.clear();
        // A null dataList leaves the list empty, which shows the placeholder.
        data?.dataList?.let {
            mList.addAll(it);
        }
        findViewById<FrameLayout>(R.id.fl_empty).visibility =
            if (mList.size > 0) View.GONE else View.VISIBLE;

        // A full refresh is used because the contents were replaced wholesale.
        mAdapter.notifyDataSetChanged();
    }

    companion object {
        private const val ARG_JSON_DATA = "ARG_JSON_DATA"
        private const val ARG_HOST = "ARG_HOST"
        private const val ARG_TOKEN = "ARG_TOKEN"
        private const val ARG_COOKIE = "arg_cookie"
        private const val ARG_START_TIME = "ARG_START_TIME"
        private const val ARG_END_TIME = "ARG_END_TIME"

        fun startPage(
            context: Context,
            goods: Goods, host: String,
            token: String, cookie: String,
            start: Long = -1,
            end: Long = -1
        ) {
            val intent = Intent(context, PrdStoreActivity::class.java)
            // NEW_TASK lets callers start the screen from a Context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(ARG_JSON_DATA, JsonUtil.toJson(goods))
            intent.putExtra(ARG_HOST, host);
            intent.putExtra(ARG_TOKEN, token);
            intent.putExtra(ARG_COOKIE, cookie);
            intent.putExtra(ARG_START_TIME, start);
            intent.putExtra(ARG_END_TIME, end);
            context.startActivity(intent)
        }
    }
}
