/*
 * Searches inventory by text, lets the user mark result rows by barcode and edit a row's stock,
 * then sends the marked rows out on the event bus. The text passed in at launch is searched once
 * after a short delay; later searches come from the query button or the keyboard action, both
 * going through search(), and results come back through onSearchSuccess. mDataList holds the
 * current results and mChooseMap the choice per barcode; every change ends in refreshRV, which
 * redraws the list and recomputes the save button label. Saving posts the chosen rows, clears the
 * text, results and choices, and then asks whether to keep searching.
 */
package com.galrizo.mobile.ui.home.inventory

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrizo.mobile.R
import com.galrizo.mobile.base.BaseActivity
import com.galrizo.mobile.bean.InventoryDetail
import com.galrizo.mobile.bus.Bus
import com.galrizo.mobile.bus.BusEvent
import com.galrizo.mobile.bus.EventCode
import com.galrizo.mobile.mvp.presenter.SearchPresenter
import com.galrizo.mobile.mvp.view.SearchView
import com.galrizo.mobile.utils.UiUtils
import com.galrizo.mobile.widget.dialog.ModifyStockDialog
import com.galrizo.mobile.widget.dialog.MsgDialog
import com.jakewharton.rxbinding3.view.clicks
import kotlinx.android.synthetic.main.activity_search.*
import java.util.concurrent.TimeUnit

/**
 * 库存搜索
 * 已弃
 */
@Deprecated("已废弃")
class SearchActivity : BaseActivity<SearchView, SearchPresenter>(), SearchView {

    private var mAdapter: BaseQuickAdapter<InventoryDetail, BaseViewHolder>? = null
    private val mDataList: MutableList<InventoryDetail> = mutableListOf()
    /**
     * Keyed by barcode, not position, so rows sharing a barcode are chosen or unchosen together;
     * an absent key and false both mean not chosen.
     */
    private val mChooseMap = mutableMapOf<String, Boolean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        presenter.init(posInfo)
        initView()
    }

    override fun createPresenter(): SearchPresenter {
        return SearchPresenter()
    }

    @SuppressLint("CheckResult")
    private fun initView() {
        btn_save.setOnClickListener {
            sendEvent()
        }
        back.setOnClickListener { finish() }
        val searchText = intent.getStringExtra(ARG_SEARCH_TEXT)
        et_product.setText(searchText)
        // Runs the first search with the launch text 500 ms after setup.
        et_product.postDelayed({ search() }, 500)

        // Taps within one second of an accepted tap are dropped, so quick double taps send one
        // search.
        tv_query.clicks()
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { search() }
        back.setOnClickListener { finish() }
        et_product.setOnEditorActionListener { _, actionId, _ ->
            if (arrayOf(EditorInfo.IME_ACTION_UNSPECIFIED,
                            EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_GO,
                            EditorInfo.IME_ACTION_SEARCH).contains(actionId)) {
                // callOnClick goes through the click listener RxBinding installed, so keyboard
                // searches share the same one-second throttle.
                tv_query.callOnClick()
                true
            } else {
                false
            }
        }
        rv.layoutManager = LinearLayoutManager(this)
        mAdapter = object : BaseQuickAdapter<InventoryDetail, BaseViewHolder>(R.layout.item_inventory_swipe, mDataList) {
            override fun convert(helper: BaseViewHolder, item: InventoryDetail) {
                val tvPrdName = helper.getView<TextView>(R.id.tv_prd_name)
                val tvPrdDecs = helper.getView<TextView>(R.id.tv_prd_desc)
                setSpan(tvPrdName, item.name)
                val outIde = if (TextUtils.isEmpty(item.outerIdt)) "" else ("货号:${item.outerIdt} ")
                val helpCode = if (TextUtils.isEmpty(item.mnemonicCode)) "" else ("助记符:${item.mnemonicCode}")
                val decs = "条码:${item.barcode} ${item.desc} $outIde$helpCode"
                setSpan(tvPrdDecs, decs)
                // Chosen rows get the c_alpha20 background, all others c_alpha.
                val bgColor = if (mChooseMap.containsKey(item.barcode) && mChooseMap[item.barcode] == true) {
                    R.color.c_alpha20
                } else {
                    R.color.c_alpha
                }
                helper.setBackgroundResource(R.id.main, bgColor)
                helper.getView<View>(R.id.main).setBackgroundResource(bgColor)
                // adapterPosition is read when tapped, not when bound, so the handler gets the
                // row's current position.
                helper.getView<View>(R.id.main).setOnClickListener { onChooseItem(helper.adapterPosition) }
                helper.getView<TextView>(R.id.tv_stock).text = item.stock.toString()
                helper.getView<TextView>(R.id.tv_stock).setOnClickListener {
                    modifyCount(helper.adapterPosition)
                }
            }
        }
        rv.adapter = mAdapter
        mAdapter?.setEmptyView(R.layout.layout_empty_data)
    }

    /**
     * 选择条目
     */
    private fun onChooseItem(position: Int) {
        // A row tapped while the list is being refreshed has no position yet and is ignored.
        if (position == RecyclerView.NO_POSITION) return
        val item = mDataList[position]
        if (mChooseMap.containsKey(item.barcode)) {
            val state = mChooseMap[item.barcode] ?: false
            // Toggles an existing entry: true becomes false and false becomes true; an absent
            // barcode is set to true below.
            mChooseMap[item.barcode] = !state
        } else {
            mChooseMap[item.barcode] = true
        }
        refreshRV()
    }

    private fun search() {
        val query = et_product.text.toString()
        presenter.searchProduct(query)
    }

    /**
     * Selections are kept across searches, so a barcode chosen earlier stays chosen if it
     * reappears in new results; the save button counts only the chosen rows of these results.
     */
    override fun onSearchSuccess(list: MutableList<InventoryDetail>) {
        mDataList.clear()
        mDataList.addAll(list)
        refreshRV()
    }

    /**
     * 修改单条条目的数量
     */
    private fun modifyCount(position: Int) {
        if (position == RecyclerView.NO_POSITION) return
        val param = mDataList[position]
        val msgDialog = ModifyStockDialog(this, param)
        // The entered value is written onto the list's own item, so both the row and the save
        // button total pick it up on refresh.
        msgDialog.setOnPosClickListener { inputText ->
            param.stock = inputText
            refreshRV()
        }
        // The keyboard is closed 200 ms after the dialog goes away.
        msgDialog.setOnDismissListener { Handler().postDelayed({
            UiUtils.closeKeyboard(this)
        }, 200) }
        msgDialog.show()
    }

    /**
     * 刷新列表
     */
    internal fun refreshRV() {
        mAdapter?.notifyDataSetChanged()
        // Only chosen rows among the current results count: chosen rows with stock 3 and 5 give
        // the label "添 加 (2/数量:8)", and none chosen gives the plain label.
        val size = mDataList.filter {
            mChooseMap[it.barcode] ?: false
        }.size
        val sumCount = mDataList.filter {
            mChooseMap[it.barcode] ?: false
        }.sumBy { it.stock }
        btn_save.text = if (size > 0) "添 加 ($size/数量:$sumCount)" else " 添 加 "
    }

    /**
     * 高亮查询关键字
     */
    private fun setSpan(tv: TextView, str: String) {
        val text = et_product.text.toString()
        if (text.trim().isNotEmpty()) {
            // Matching is case-sensitive against the untrimmed query, and only its first
            // occurrence is coloured; a blank query or no match leaves the text plain.
            if (str.contains(text)) {
                val start = str.indexOf(text)
                val end = start + text.length
                val res = SpannableString(str)
                res.setSpan(ForegroundColorSpan(ContextCompat.getColor(applicationContext, R.color.t_red)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                tv.setText(res)
                return
            }
        }
        tv.text = str
    }

    /**
     * 发送选择列表到父界面,并询问是否继续搜索
     */
    private fun sendEvent() {
        // Keeps result order and includes only rows whose barcode maps to true.
        val eventList = mDataList.filter {
            mChooseMap[it.barcode] ?: false
        }
        if (eventList.isEmpty()) {
            showToast("请先选择商品")
            return
        }
        Bus.post(BusEvent(EventCode.QUERY_PRD, eventList))
        et_product.setText("")
        mDataList.clear()
        // Clearing the map also drops choices for barcodes outside the current results.
        mChooseMap.clear()
        refreshRV()
        // Choosing the negative button closes the page; otherwise it stays open with an empty list
        // for a new search.
        MsgDialog(this, "添加成功,是否继续搜索?")
                .setNegativeClickListener {
                    finish()
                }
                .show()
    }


    companion object {
        private const val ARG_SEARCH_TEXT = "ARG_SEARCH_TEXT"
        fun startPage(context: Context, searchText: String) {
            val intent = Intent(context, SearchActivity::class.java)
            // NEW_TASK lets the page be started from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(ARG_SEARCH_TEXT, searchText)
            context.startActivity(intent)
        }
    }
}
