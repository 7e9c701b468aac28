/*
 * Lists locally kept submit records and offers actions on each one. The presenter loads the
 * records and pushes them back through onItemListChanged, which refills the adapter. Tapping a row
 * opens a three-option dialog: the first option opens RecordDetailActivity for that record's
 * submitId, the second voids it with a typed remark, and the third deletes it locally. The menu's
 * clear action removes all local records after confirmation. Every change goes through a confirm
 * dialog before the presenter is called, and the list on screen changes only when the presenter
 * calls back.
 */
package com.galrizo.mobile.ui.home.record

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrizo.mobile.R
import com.galrizo.mobile.base.BaseActivity
import com.galrizo.mobile.bean.RecordHistory
import com.galrizo.mobile.mvp.presenter.RecordHistoryPresenter
import com.galrizo.mobile.mvp.view.RecordHistoryView
import com.galrizo.mobile.utils.toDate
import com.galrizo.mobile.widget.dialog.MsgDialog
import com.galrizo.mobile.widget.dialog.MsgInputDialog
import com.galrizo.mobile.widget.dialog.OptionDialog

/**
 * 提交记录列表
 */
class RecordHistoryActivity : BaseActivity<RecordHistoryView, RecordHistoryPresenter>(), RecordHistoryView {

    override fun createPresenter(): RecordHistoryPresenter = RecordHistoryPresenter()

    private var mAdapter: BaseQuickAdapter<RecordHistory, BaseViewHolder>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record_history)
        initSome()
    }

    private fun initSome() {
        initView()
        presenter.init(application, posInfo)
        // initView has already created the adapter, so a list returned by loadTaskList always has
        // somewhere to go.
        presenter.loadTaskList()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_record_history_activity, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Only menu_clear is handled here. The super result is returned for every item, including the
     * clear action.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_clear) {
            clearTaskList()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Refills the same list object the adapter was built with and redraws all rows.
     */
    override fun onItemListChanged(list: List<RecordHistory>) {
        mAdapter?.let { adapter ->
            adapter.data.clear()
            adapter.data.addAll(list)
            adapter.notifyDataSetChanged()
        }
    }

    private fun initView() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this)
        val list = mutableListOf<RecordHistory>()
        mAdapter = object :
            BaseQuickAdapter<RecordHistory, BaseViewHolder>(R.layout.item_record_history, list) {

            override fun convert(holder: BaseViewHolder, item: RecordHistory) {
                val tvNo = holder.getView<TextView>(R.id.tv_no)
                val tvRemark = holder.getView<TextView>(R.id.tv_remark)
                val tvCount = holder.getView<TextView>(R.id.tv_count)
                val tvSum = holder.getView<TextView>(R.id.tv_sum)
                val tvDateCreate = holder.getView<TextView>(R.id.tv_date_create)
                val tvDateSubmit = holder.getView<TextView>(R.id.tv_date_submit)
                val itemLayout = holder.getView<View>(R.id.item)
                // The listener is reset on each bind, so it always acts on the item currently
                // shown in this row.
                itemLayout.setOnClickListener {
                    val options = mutableListOf("查看列表", "作废提交", "本地删除")
                    val dialog = OptionDialog(context, options)
                    dialog.setPositiveClickListener {
                        // The index follows the order of options: 0 opens the detail page, 1 voids
                        // the record, and 2 deletes it locally.
                        when (it) {
                            0 -> RecordDetailActivity.startPage(this@RecordHistoryActivity, item.task.submitId)
                            1 -> deprecateTask(item)
                            2 -> deleteTask(item)
                        }
                    }
                    dialog.show()
                }
                // A voided record keeps its number with a marker appended. For example, no "A1"
                // with isDelete true shows "A1[已作废]".
                tvNo.text = "${item.task.no}${if (item.task.isDelete) "[已作废]" else ""}"
                tvRemark.text = "(${item.task.remark})"
                tvCount.text = item.itemCount().toString()
                tvSum.text = item.itemSum().toString()
                // Creation and submit times are both formatted with the same pattern through
                // toDate.
                tvDateCreate.text = "创建时间: ${item.task.createTime.toDate("yyyy-MM-dd HH:mm:ss")}"
                tvDateSubmit.text = "提交时间: ${item.task.submitTime.toDate("yyyy-MM-dd HH:mm:ss")}"
            }
        }
        findViewById<RecyclerView>(R.id.rv).adapter = mAdapter
        mAdapter?.setEmptyView(R.layout.layout_empty_data)
    }

    //删除所有本地记录
    private fun clearTaskList() {
        // With a null adapter the check is false, so the confirmation dialog still appears.
        if (mAdapter?.data?.isEmpty() == true) {
            showToast("没有数据不需要删除")
        } else {
            val dialog = MsgDialog(this, "是否要删除本地所有历史记录", "警告", "取消", "删除", 5)
            // presenter.clearTaskList runs only when the delete button is pressed; cancelling does
            // nothing.
            dialog.setPositiveClickListener {
                presenter.clearTaskList()
            }
            dialog.show()
        }
    }

    //作废任务
    fun deprecateTask(history: RecordHistory) {
        val dialog = MsgInputDialog(
            this, "作废确认", "请输入本次作废备注",
            "作废", false
        )
        dialog.setOnPositiveBtnClicked {
            // it is the remark text from the input dialog.
            presenter.deprecateTask(history, it)
        }
        dialog.show()
    }

    //删除任务
    fun deleteTask(history: RecordHistory) {
        val dialog = MsgDialog(
            this, "是否要删除本地记录", "提示", "不删", "删除"
        )
        dialog.setPositiveClickListener {
            presenter.deleteTask(history)
        }
        dialog.show()
    }

    companion object {
        fun startPage(context: Context) {
            val intent = Intent(context, RecordHistoryActivity::class.java)
            // NEW_TASK allows starting this page from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
