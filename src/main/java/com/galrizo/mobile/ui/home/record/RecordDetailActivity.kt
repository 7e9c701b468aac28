/*
 * Shows the items of one earlier submit record and lets the user submit them again. The submit id
 * arrives as an intent extra and goes to the presenter, which reports back through the
 * RecordDetailView callbacks: onItemListChanged fills the list and button label, and onGetTaskFail
 * closes the page after a warning. Upload progress comes through onTaskUploading,
 * onTaskUploadError and onReSubmitSuccess, which toggle the submit button and loading state.
 * initView runs before any presenter call, so the adapter exists by the time a callback can
 * arrive.
 */
package com.galrizo.mobile.ui.home.record

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrizo.mobile.R
import com.galrizo.mobile.base.BaseActivity
import com.galrizo.mobile.bean.RecordItem
import com.galrizo.mobile.mvp.presenter.RecordDetailPresenter
import com.galrizo.mobile.mvp.view.RecordDetailView
import com.galrizo.mobile.utils.AmountUtils
import com.galrizo.mobile.utils.noneNullStringValue
import com.galrizo.mobile.widget.dialog.MsgDialog

/**
 * 提交记录详情
 */
class RecordDetailActivity : BaseActivity<RecordDetailView, RecordDetailPresenter>(), RecordDetailView {

    override fun createPresenter(): RecordDetailPresenter = RecordDetailPresenter()

    private var mUniqueId = ""

    private var mAdapter: BaseQuickAdapter<RecordItem, BaseViewHolder>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record_detail)
        initSome()
    }

    private fun initSome() {
        initView()
        // The presenter is initialised before the detail request, so getTaskDetail always runs on
        // an initialised presenter.
        presenter.init(application, posInfo)
        // getStringExtra gives null when the extra is missing, so the id goes through
        // noneNullStringValue before the request is made.
        val submitId = intent.getStringExtra(SUBMIT_ID).noneNullStringValue()
        presenter.getTaskDetail(submitId)
    }

    /**
     * Replaces the adapter's backing list in place rather than swapping lists, then redraws every
     * row.
     */
    override fun onItemListChanged(list: List<RecordItem>) {
        mAdapter?.let { adapter ->
            adapter.data.clear()
            adapter.data.addAll(list)
            adapter.notifyDataSetChanged()
        }
        // Sums stock across all items for the button label. For example, two items with stock 3
        // and 5 give "重 复 提 交 (2/数量:8)", and an empty list shows just "重 复 提 交".
        var stock = 0
        for (item in list) {
            stock += item.stock
        }
        findViewById<Button>(R.id.btn_submit).text =
            if (list.size > 0) "重 复 提 交 (${list.size}/数量:$stock)" else "重 复 提 交"
    }

    override fun onGetTaskFail() {
        showWarningDialog("获取失败") {
            finish()
        }
    }

    override fun onTaskUploading(uniqueId: String) {
        mUniqueId = uniqueId
        // Disabling the button stops a second submit from starting during an upload. Only
        // onTaskUploadError turns it back on; on success the page closes.
        findViewById<Button>(R.id.btn_submit).isEnabled = false
        showLoading("正在上传数据,勿进行其他操作,请等待提交完成", false)
    }

    override fun onTaskUploadError(msg: String) {
        findViewById<Button>(R.id.btn_submit).isEnabled = true
        hideLoading()
        showWarningDialog(msg)
    }

    override fun onReSubmitSuccess() {
        //重复提交成功,直接关闭这个页面即可
        val dialog = MsgDialog(this, "重复提交成功")
        dialog.setNegativeClickListener {
            finish()
        }
        dialog.setPositiveClickListener {
            finish()
        }
        showDialog(dialog)
    }

    private fun initView() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            submit()
        }
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this)
        val list = mutableListOf<RecordItem>()
        mAdapter = object : BaseQuickAdapter<RecordItem, BaseViewHolder>(R.layout.item_record_swipe, list) {
            override fun convert(holder: BaseViewHolder, item: RecordItem) {
                // Rows are numbered in reverse. With 3 items, the first row shows 3 and the last
                // shows 1.
                holder.getView<TextView>(R.id.tv_index)
                    .text = (data.size - holder.adapterPosition).toString()
                val desc = "[${item.desc}]"
                val price = " ¥${AmountUtils.changeF2Y(item.sellPrice)}"
                holder.setText(R.id.tv_prd_name_desc_price, item.name + desc + price)
                // The mnemonic prefix and the outer id suffix appear only when they are non-empty.
                // For example, mnemonic "AB", barcode "123" and outer "X9" give "[AB] 123 / X9 ".
                val code = if (TextUtils.isEmpty(item.mnemonicCode)) "" else "[${item.mnemonicCode}] "
                val outer = if (!TextUtils.isEmpty(item.outerIdt)) " / ${item.outerIdt} " else ""
                holder.setText(R.id.tv_prd_desc, code + item.barcode + outer)
                holder.setText(R.id.tv_stock, item.stock.toString())
            }
        }
        findViewById<RecyclerView>(R.id.rv).adapter = mAdapter
        mAdapter?.setEmptyView(R.layout.layout_empty_data)
    }

    private fun submit() {
        // If mAdapter were null, the comparison is false, so the code falls through to reSubmit
        // instead of the toast.
        if (mAdapter?.data?.isEmpty() == true) {
            showToast("请先添加盘点商品")
        } else {
            presenter.reSubmit(this)
        }
    }

    companion object {
        private const val SUBMIT_ID = "SUBMIT_ID"

        fun startPage(context: Context, submitId: String) {
            val intent = Intent(context, RecordDetailActivity::class.java)
            // NEW_TASK lets callers start this page from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(SUBMIT_ID, submitId)
            context.startActivity(intent)
        }
    }
}
