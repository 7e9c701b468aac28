/*
 * Shows a sales summary and a ranked list for the current day, with both fetched through
 * TodayDataPresenter. Callers open it with startPage, which passes host, token and cookie as
 * extras; onCreate hands these to the presenter before any query runs. One SalesDataRequest, mReq,
 * is shared by every control: the radio group sets group_type, the tab view sets trade_type and
 * the column headers set sort_type and sort_sing. Each of these changes calls queryRankData, and
 * results return through onQuerySuccess into mListGoods, which the adapter displays.
 * Pull-to-refresh asks for the header data, then for the ranking a second later, and hideLoading
 * stops the refresh animation.
 */
package com.galrizo.mobile.ui.home.data

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrizo.mobile.R
import com.galrizo.mobile.base.BaseActivity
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
import com.galrizo.mobile.widget.MyTabView
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class DataTodayActivity : BaseActivity<TodayDataView, TodayDataPresenter>(), TodayDataView {
    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets the screen be started from a context that is not an
         * Activity, such as the application context.
         */
        fun startPage(context: Context, host: String, token: String, cookie: String) {
            context.startActivity(
                Intent(
                    context,
                    DataTodayActivity::class.java
                ).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    putExtra(ARG_HOST, host)
                    putExtra(ARG_TOKEN, token)
                    putExtra(ARG_COOKIE, cookie)
                })
        }

        /**
         * These keys are shared by startPage and onCreate, so both must use the same names.
         */
        private const val ARG_HOST = "arg_host"
        private const val ARG_TOKEN = "arg_token"
        private const val ARG_COOKIE = "arg_cookie"
    }

    override fun createPresenter(): TodayDataPresenter {
        return TodayDataPresenter()
    }

    private lateinit var mHost: String
    private lateinit var mToken: String
    private lateinit var mCookie: String
    /**
     * Stays null until initRv builds the adapter, and every use goes through ?. for that reason.
     */
    private var mAdapter: BaseQuickAdapter<Goods, BaseViewHolder>? = null
    /**
     * The adapter's backing list, which is filled in place so the adapter keeps the same
     * reference.
     */
    private val mListGoods = ArrayList<Goods>()
    /**
     * Every query sends this one request object, so group, trade and sort fields keep their values
     * until a control changes them.
     */
    private val mReq = SalesDataRequest()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data_today)
        mHost = intent.getStringExtra(ARG_HOST)
        mToken = intent.getStringExtra(ARG_TOKEN)
        mCookie = intent.getStringExtra(ARG_COOKIE)
        // The presenter is given host, token and cookie before initView, because initView already
        // sends queries.
        presenter.init(mHost, mToken, mCookie)
        initView()
    }

    private fun initView() {
        findViewById<View>(R.id.back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_date).text =
            DateUtils.getCurrentTime("yyyy-MM-dd EEEE")
        initRv()
        // The checked button sets both the header label and group_type (1, 2 or 6). The adapter
        // uses group_type to pick which name to show, and the item click uses it to pick where to
        // go. Any change reloads the ranking.
        findViewById<RadioGroup>(R.id.rg).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_left -> {
                    findViewById<TextView>(R.id.tv_h2).text = "商品信息"
                    mReq.group_type = 1
                }
                R.id.rb_right -> {
                    findViewById<TextView>(R.id.tv_h2).text = "品牌"
                    mReq.group_type = 2
                }
                R.id.rb_center -> {
                    findViewById<TextView>(R.id.tv_h2).text = "门店"
                    mReq.group_type = 6
                }
            }
            presenter.queryRankData(mReq)
        }
        // The header query goes out before group_type and sort_type are set to 1, so it carries
        // whatever values SalesDataRequest starts with. The first rank query carries group 1 and
        // sort 1.
        presenter.queryHeaderData(mReq)
        mReq.group_type = 1
        mReq.sort_type = 1
        presenter.queryRankData(mReq)
    }


    /**
     * Queries the header now and the ranking 1000 ms later, posted on the tvTitle view.
     */
    private fun reLoadData() {
        presenter.queryHeaderData(mReq)
        findViewById<TextView>(R.id.tvTitle).postDelayed({
            presenter.queryRankData(mReq)
        }, 1000)
    }

    /**
     * Called by the presenter. The Long amounts are formatted with toAmount, and the counts are
     * shown as plain integers.
     */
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

    override fun hideLoading() {
        super.hideLoading()
        findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
    }

    /**
     * Replaces the rows in place and redraws the list. An empty result shows the empty view that
     * initRv registers.
     */
    override fun onQuerySuccess(list: List<Goods>) {
        mListGoods.clear()
        mListGoods.addAll(list)
        mAdapter?.notifyDataSetChanged()
    }

    private fun initRv() {
        // The three sortable column headers; query uses this list to reset the sort icons on the
        // headers that were not clicked.
        val tvs = mutableListOf<TextView>(
            findViewById(R.id.tv_h3),
            findViewById(R.id.tv_h4),
            findViewById(R.id.tv_h5)
        )
        findViewById<TextView>(R.id.tv_h3).setOnClickListener {
            query(it.id, tvs)
        }
        findViewById<TextView>(R.id.tv_h4).setOnClickListener {
            query(it.id, tvs)
        }
        findViewById<TextView>(R.id.tv_h5).setOnClickListener {
            query(it.id, tvs)
        }
        // Tab 1 maps to trade_type 2, and tab 0 or any other index maps to 1. For example,
        // selecting tab 1 reloads the ranking with trade_type 2.
        findViewById<MyTabView>(R.id.rg_today_sale_return).setOnTabSelectListener {
            mReq.trade_type = when (it) {
                1 -> {
                    2
                }
                0 -> {
                    1
                }

                else -> 1
            }
            presenter.queryRankData(mReq)
        }
        findViewById<RecyclerView>(R.id.rv_today).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_today).apply {
            val divider = DividerItemDecoration(this@DataTodayActivity, DividerItemDecoration.VERTICAL)
            val mDivider = ContextCompat.getDrawable(
                this@DataTodayActivity,
                R.drawable.line_rv_divider
            )
            // The custom divider drawable is applied only when the resource resolves; otherwise
            // the decoration keeps its default divider.
            if (mDivider != null) {
                divider.setDrawable(mDivider)
            }
            addItemDecoration(divider)
        }
        mAdapter = object : BaseQuickAdapter<Goods, BaseViewHolder>(
            R.layout
                .item_rank_product_full, mListGoods
        ) {
            override fun convert(helper: BaseViewHolder, item: Goods) {
                // The rank shown is the position plus one, so the first row shows 1.
                helper.setText(R.id.tv_h1, (helper.adapterPosition + 1).toString())
                // The name is chosen by group_type at bind time: goods_name for 1, brand_name for
                // 2, store_name for 6, and an empty string for anything else.
                helper.setText(
                    R.id.tv_h2, when (mReq.group_type) {
                        1 -> {
                            item.goods_name.noneNullStringValue()
                        }
                        2 -> {
                            item.brand_name.noneNullStringValue()
                        }
                        6 -> {
                            item.store_name.noneNullStringValue()
                        }
                        else -> {
                            ""
                        }
                    } ?: "-"
                )

                val tvSpec = helper.getView<TextView>(R.id.tv_h2_sub)
                // Only group 1 rows show the spec line. Their stock and store buttons are gone
                // unless the row's position equals index, which is set by tapping that row.
                if (mReq.group_type == 1) {
                    tvSpec.text = "${item.properties_name.noneNullStringValue()} | 货号:${item.outer_idt.noneNullStringValue()}"
                    tvSpec.visibility = View.VISIBLE
                    helper.setGone(R.id.bt_stock, index != helper.adapterPosition.getValue())
                    helper.setGone(R.id.bt_store, index != helper.adapterPosition.getValue())
                    // Both buttons pass the item, the session values and the current mReq time
                    // range on to the detail screen.
                    helper.getView<TextView>(R.id.bt_stock).setOnClickListener {
                        PrdStockActivity.startPage(
                            this@DataTodayActivity,
                            item,
                            mHost,
                            mToken,
                            mCookie,
                            mReq.start_time,
                            mReq.end_time
                        )
                    }
                    helper.getView<TextView>(R.id.bt_store).setOnClickListener {
                        PrdStoreActivity.startPage(
                            this@DataTodayActivity,
                            item,
                            mHost,
                            mToken,
                            mCookie,
                            mReq.start_time,
                            mReq.end_time
                        )
                    }
                } else {
                    tvSpec?.visibility = View.GONE
                }
                // These three columns match sort_type 1, 2 and 3, which the headers tv_h3, tv_h4
                // and tv_h5 select in query.
                helper.setText(R.id.tv_h3, item.num.getValue().toString())
                helper.setText(R.id.tv_h4, item.total_payment.toAmount())
                helper.setText(R.id.tv_h5, item.count_num.getValue().toString())
            }
        }
        // index is reset to -1 on every tap. In group 1 it is set to the tapped position and the
        // list redraws, so only that row shows its buttons. In groups 2 and 6 the tap opens the
        // brand or store detail screen with that row's id and name.
        mAdapter?.setOnItemClickListener { _, _, position ->
            index = -1
            val item = mListGoods[position]
            when (mReq.group_type) {
                1 -> {
                    index = position
                    mAdapter?.notifyDataSetChanged()
                }
                2 -> { // 跳转品牌详情
                    DataBrandActivity.startPage(
                        this,
                        mHost,
                        mToken,
                        mCookie,
                        item.brand_id,
                        item.brand_name,
                        mReq.start_time,
                        mReq.end_time
                    )

                }
                6 -> {
                    DataStoreActivity.startPage(this, mHost, mToken, mCookie, item.store_id, item.store_name, mReq.start_time, mReq.end_time)
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv_today).adapter = mAdapter
        // Shown whenever mListGoods is empty, including the gap between query clearing the list
        // and the next result.
        mAdapter?.setEmptyView(R.layout.layout_empty_data)
        // 添加下拉刷新的功能
        findViewById<SmartRefreshLayout>(R.id.refresh).setRefreshHeader(MaterialHeader(this))
        // Refresh reloads the header at once and the ranking 1000 ms later. hideLoading ends the
        // animation through finishRefresh.
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            presenter.queryHeaderData(mReq)
            findViewById<SmartRefreshLayout>(R.id.refresh).postDelayed({
                presenter.queryRankData(mReq)
            }, 1000)
        }
        // Load-more is off, so each ranking result replaces the list as a single page.
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
    }

    /**
     * Position of the goods row whose buttons are shown, or -1 for none. It is initialised at
     * construction, before initRv's callbacks can run.
     */
    private var index = -1

    /**
     * The header id maps to sort_type: tv_h4 gives 2, tv_h5 gives 3 and anything else gives 1.
     */
    private fun query(id: Int, tvs: List<TextView>) {
        val type = when (id) {
            R.id.tv_h4 -> {
                2
            }
            R.id.tv_h5 -> {
                3
            }

            else -> 1
        }
        mReq.sort_type = type
        // Flips between 1 and -1 on every click, whichever column is clicked. For example, if
        // sort_sing starts at a value other than 1, the first click gives 1 (ascending icon) and
        // the next gives -1 (descending icon).
        mReq.sort_sing = if (mReq.sort_sing == 1) -1 else 1
        val drawableId = when (mReq.sort_sing) {
            1 -> {
                R.drawable.ic_sort_asc
            }
            -1 -> {
                R.drawable.ic_sort_dsc
            }
            else -> {
                R.drawable.ic_sort_normal
            }

        }
        // After the flip sort_sing is always 1 or -1. So the clicked header gets the ascending or
        // descending icon, and the normal icon appears only on the other headers.
        tvs.forEach { item ->
            item.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0,
                if (item.id == id) {
                    drawableId
                } else {
                    R.drawable.ic_sort_normal
                }, 0
            )
        }
        // Clears the rows before querying, so the list shows empty until onQuerySuccess refills it
        // with the new sort order.
        mListGoods.clear()
        mAdapter?.notifyDataSetChanged()
        presenter.queryRankData(mReq)
    }
}
