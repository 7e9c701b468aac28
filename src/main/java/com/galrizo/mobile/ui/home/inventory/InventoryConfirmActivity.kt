/*
 * Shows the stored inventory details as a searchable list where the user can edit stock, delete or
 * sync single items, and submit the whole count with a remark. The presenter loads rows from the
 * database and hands them to onLoadDataFromDB, which fills mItemDataList and gives it to the
 * adapter. A search shows the matching subset in mSearchDataList instead. Searches start from
 * typed text, keyboard actions, hardware scanner key events or bus events from a scan page. Every
 * edit, delete or refresh ends by reloading from the database, which puts the full list back in
 * the adapter.
 */
package com.galrizo.mobile.ui.home.inventory

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.galrizo.mobile.R
import com.galrizo.mobile.base.BaseActivity
import com.galrizo.mobile.bean.InventoryDetail
import com.galrizo.mobile.bean.InventoryItem
import com.galrizo.mobile.bus.Bus
import com.galrizo.mobile.bus.BusEvent
import com.galrizo.mobile.bus.EventCode
import com.galrizo.mobile.mvp.presenter.InventoryPresenter
import com.galrizo.mobile.mvp.view.InventoryView
import com.galrizo.mobile.ui.scan.ScanActivity
import com.galrizo.mobile.utils.AnimatorUtil
import com.galrizo.mobile.utils.LogUtils
import com.galrizo.mobile.utils.MkvUtils
import com.galrizo.mobile.utils.UiUtils
import com.galrizo.mobile.utils.barcode.BarcodeScannerResolver
import com.galrizo.mobile.utils.barcode.isBarcodeKeyEvent
import com.galrizo.mobile.utils.listener.AppBarStateChangeListener
import com.galrizo.mobile.widget.SwipeItemLayout
import com.galrizo.mobile.widget.adapter.MyInventoryItemAdapter
import com.galrizo.mobile.widget.dialog.ModifyStockDialog
import com.galrizo.mobile.widget.dialog.MsgDialog
import com.galrizo.mobile.widget.dialog.MsgInputDialog
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.button.MaterialButton
import com.jakewharton.rxbinding3.view.clicks

import java.util.concurrent.TimeUnit

import kotlin.ReplaceWith

import me.yokeyword.indexablerv.IndexableLayout

/**
 * Search results refer to the same InventoryItem objects held in mItemDataList, because filter
 * keeps the item references, so changing a detail in one list is seen in the other.
 */
@Deprecated("废弃",ReplaceWith("com.galrizo.mobile.ui.home.record.RecordTaskActivity"))
class InventoryConfirmActivity : BaseActivity<InventoryView, InventoryPresenter>(), InventoryView {
    override fun createPresenter() = InventoryPresenter()

    /**
     * Null until initRV runs, so every use goes through ?. and any adapter call made before then
     * is skipped.
     */
    private var mAdapter : MyInventoryItemAdapter? = null
    private var mAppBarIsExpand = false
    /**
     * Rebuilt from the database on each load and used as the identity source for delete, update
     * and the finish check.
     */
    private val mItemDataList = ArrayList<InventoryItem>()
    /**
     * Cleared and refilled on every search; it is the list the adapter shows while a keyword
     * filter is active.
     */
    private val mSearchDataList = ArrayList<InventoryItem>()
    /**
     * Created in onCreate and set to null in onDestroy, so scanner key events after destruction
     * are dropped.
     */
    private var mBarcodeScannerResolver: BarcodeScannerResolver? = null

    /**
     * Gives the simple class name, which pages started from here echo back as fromActivityName so
     * onEvent can pick out its own events.
     */
    override fun getBusFromPage()= this::class.java.simpleName

    companion object{
        fun startPage(context: Context){
            val intent = Intent(context, InventoryConfirmActivity::class.java).apply {
                // NEW_TASK lets callers start this page from a Context that is not an Activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inventory_confirm)
        // initView must run before the first load so that mAdapter already exists when
        // onLoadDataFromDB receives rows.
        initView()
        presenter.init(application,posInfo)
        presenter.loadAllInventoryDetailFromDB()
        startScanListen()
    }

    private fun startScanListen() {
        mBarcodeScannerResolver = BarcodeScannerResolver().apply {
            setScanSuccessListener { barcode ->
                searchList(barcode, true)
            }
        }
    }

    /**
     * Scanner key events are consumed on both down and up so they never reach the focused
     * EditText, but only ACTION_DOWN is passed to the resolver, so each key is counted once.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (isBarcodeKeyEvent(event)) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                mBarcodeScannerResolver?.resolveKeyEvent(event)
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    private fun removeScanListen() {
        mBarcodeScannerResolver?.removeScanSuccessListener()
        mBarcodeScannerResolver = null
    }


    private fun initView() {
        initAppBar()
        initRV()
        findViewById<View>(R.id.back).setOnClickListener { finish() }
        // throttleFirst drops taps within one second of a handled tap, so the submit dialog is not
        // opened twice by a double tap.
        findViewById<MaterialButton>(R.id.btn_Finish).clicks()
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                finishInventory()
            }
    }

    private fun initAppBar() {
        // Starts collapsed, so the search field stays disabled and the finish button stays visible
        // until the user pulls the bar open.
        findViewById<AppBarLayout>(R.id.myAppBar).setExpanded(false)
        findViewById<AppBarLayout>(R.id.myAppBar).addOnOffsetChangedListener(object :
            AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: State) {
                when (state) {
                    State.EXPANDED -> {
                        //展开
                        findViewById<EditText>(R.id.et_product).apply {
                            isEnabled = true
                            requestFocus()
                        }
                        UiUtils.openKeyboard(
                            this@InventoryConfirmActivity,
                            findViewById(R.id.et_product)
                        )
                        openSearch()
                        mAppBarIsExpand = true
                    }
                    State.COLLAPSED -> {
                        //折叠
                        findViewById<EditText>(R.id.et_product).isEnabled = false
                        UiUtils.closeKeyboard(this@InventoryConfirmActivity)
                        closeSearch()
                        mAppBarIsExpand = false
                    }
                    else -> {
                        //中间状态
                    }
                }
            }
        })

        findViewById<ImageView>(R.id.iv_scan).setOnClickListener {
            ScanActivity.startPage(this,getBusFromPage())
        }

        // Typing searches with hint false, so no "not found" dialog pops up on every keystroke
        // while partial text matches nothing.
        findViewById<EditText>(R.id.et_product).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
               toSearchProduct(false)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

        })

        // These locals are captured by the listener below and outlive each call, so they hold the
        // last action and the time of the last search it ran.
        var mLastAction = -1
        var mLastTime =System.currentTimeMillis()
        findViewById<EditText>(R.id.et_product).setOnEditorActionListener { _, actionId, _ ->
            LogUtils.e("setOnEditorActionListener, $actionId")
            var handled = false
            // IME_NULL covers a plain Enter key. A repeat of the same action within 1000 ms is
            // ignored: SEARCH at t=0 runs a search, SEARCH at 600 ms is skipped, and SEARCH at
            // 1500 ms runs again. A skipped repeat does not move mLastTime, so the window is
            // measured from the last search that ran.
            if (arrayOf(EditorInfo.IME_NULL, EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_GO).contains(actionId)) {
                val curTime = System.currentTimeMillis()
                if (actionId == mLastAction) {
                    //一秒内重复的动作不处理
                    val diff = curTime - mLastTime
                    LogUtils.e("diff, $curTime  -  $mLastTime  =  $diff")
                    if (diff > 1000) {
                        mLastTime = System.currentTimeMillis()
                        toSearchProduct()
                    }
                } else {
                    mLastTime = System.currentTimeMillis()
                    toSearchProduct()
                }
                mLastAction = actionId
                handled = true
            }
            handled
        }

        val view = findViewById<ImageView>(R.id.iv_refresh)
        // Allows one refresh every three seconds. It asks the background sync to start and reloads
        // right away, so the list may still show the state from before the upload.
        view.clicks().throttleFirst(3, TimeUnit.SECONDS).subscribe(){
            val iv = findViewById<ImageView>(R.id.iv_refresh)
            AnimatorUtil.rotateView(iv)
            showToast("请等待后台上传完成")
            Bus.post(BusEvent(EventCode.START_SYNC_INVENTORY))
            presenter.loadAllInventoryDetailFromDB()
        }
        findViewById<TextView>(R.id.tv_query).setOnClickListener {
            toSearchProduct()
        }
    }


    /**
     * The highlight is set before the empty check, so an empty field clears the highlight and
     * leaves the current list untouched.
     */
    private fun toSearchProduct(hint: Boolean = true) {
        val key = findViewById<EditText>(R.id.et_product).text.toString()
        mAdapter?.setHighlightKeyword(key)
        if (TextUtils.isEmpty(key)) {
            return
        }
        searchList(key, hint)
    }


    /**
     * Name matching is case-sensitive, description matching ignores case, and the barcode must be
     * equal. For key "ab": name "Cabin" matches, desc "ABC" matches, barcode "abc" does not. The
     * adapter is given mSearchDataList itself, so later changes to that list show up after a
     * notify.
     */
    private fun searchList(key: String, hint: Boolean) {
        val targetList = mItemDataList.filter {
            val detail = it.detail
            if (detail.name.contains(key) || detail.desc.contains(key, true) || detail.barcode == key) {
                return@filter true
            }
            return@filter false
        }.toMutableList()
        mSearchDataList.clear()
        mSearchDataList.addAll(targetList)
        mAdapter?.setDatas(mSearchDataList)
        mAdapter?.notifyDataSetChanged()
        if (hint && targetList.isEmpty()) {
            showWarningDialog("本列表里没有找到您搜索的内容!")
        }
    }


    private fun initRV() {
        val context: Context = this
        findViewById<IndexableLayout>(R.id.index_rv_layout).setLayoutManager(LinearLayoutManager(context))
        // Uses IndexableLayout's compare mode 0, and the touch listener below enables
        // swipe-to-reveal for delete.
        findViewById<IndexableLayout>(R.id.index_rv_layout).setCompareMode(0)
        mAdapter = MyInventoryItemAdapter(context)
        findViewById<IndexableLayout>(R.id.index_rv_layout).setAdapter(mAdapter)
        findViewById<IndexableLayout>(R.id.index_rv_layout).setOverlayStyle_MaterialDesign(R.color.c_orange)
        //左滑删除
        findViewById<IndexableLayout>(R.id.index_rv_layout).recyclerView.addOnItemTouchListener(
            SwipeItemLayout.OnSwipeItemTouchListener(context)
        )
        mAdapter?.setOnItemClickListener { _, item ->
            //修改库存
            modifyStock(item)
        }
        mAdapter?.setOnItemDeleteClickListener { pos, item ->
            deleteItem(item.detail, pos)
        }
        // Sync is done elsewhere through the bus; the result comes back as SYNC_INVENTORY_RESULT
        // in onEvent.
        mAdapter?.setOnItemSyncClickListener { pos, item ->
            Bus.post(BusEvent(EventCode.SYNC_INVENTORY_ITEM_NOW, item.detail))
        }

    }

    /**
     * Each load resets the adapter to the full list, so a filter showing before the reload is no
     * longer shown. The button shows row count and stock sum: stocks 2, 5 and 1 give "(3/数量:8)",
     * and no rows gives the plain label.
     */
    override fun onLoadDataFromDB(list: List<InventoryDetail>) {
        mItemDataList.clear()
        mItemDataList.addAll(list.map { InventoryItem(it) })
        mAdapter?.setDatas(mItemDataList)
        mAdapter?.notifyDataSetChanged()

        val totalCount = list.size
        var totalStockCount = 0
        list.forEach {
            totalStockCount += it.stock
        }
        findViewById<MaterialButton>(R.id.btn_Finish).text = if(totalCount > 0) "完 成 清 点 ($totalCount/数量:$totalStockCount)" else "完 成 清 点 "
    }


    /**
     * Deletion happens only after the dialog is confirmed; the presenter deletes it and reports
     * back through onInventoryDetailDeleted.
     */
    private fun deleteItem(detail: InventoryDetail, position: Int) {
        val dialog = MsgDialog(this, "是否删除此商品?")
        dialog.setPositiveClickListener {
            presenter.deleteInventoryDetail(detail,position)
        }
        dialog.show()
    }

    /**
     * Barcode serves as identity, and only the first match in each list is removed. The reload at
     * the end then rebuilds mItemDataList from the database.
     */
    override fun onInventoryDetailDeleted(detail: InventoryDetail, position: Int) {
        var index = -1
        mItemDataList.forEachIndexed { i, inventoryItem ->
            if (index == -1 && inventoryItem.detail.barcode == detail.barcode) {
                index = i
                return@forEachIndexed
            }
        }

        if (index != -1) {
            mItemDataList.removeAt(index)
        }
        index = -1
        mSearchDataList.forEachIndexed { i, inventoryItem ->
            if (index == -1 && inventoryItem.detail.barcode == detail.barcode) {
                index = i
                return@forEachIndexed
            }
        }
        if (index != -1) {
            mSearchDataList.removeAt(index)
        }
        refreshRV()
    }



    private fun openSearch() {
        findViewById<MaterialButton>(R.id.btn_Finish).visibility = View.GONE
    }

    private fun closeSearch() {
        findViewById<MaterialButton>(R.id.btn_Finish).visibility = View.VISIBLE
        // Clearing the text fires the TextWatcher, which only clears the highlight because the key
        // is empty.
        findViewById<EditText>(R.id.et_product).setText("")
        mAdapter?.setHighlightKeyword("")
        mAdapter?.setDatas(mItemDataList)
        refreshRV()
    }

    private fun refreshRV() {
        presenter.loadAllInventoryDetailFromDB()
    }


    /**
     * With nothing counted it warns and closes the page. Otherwise the remark typed in the dialog
     * is passed to the presenter, and a successful submit leads to onInventoryFinish.
     */
    private fun finishInventory() {
        if (mItemDataList.isEmpty()) {
            showWarningDialog("暂时没有提交过数据,请先去清点") { finish() }
            return
        }
        val dialog = MsgInputDialog(this, "提交完成后不可继续编辑", "请输入本次提交备注")
        dialog.setOnPositiveBtnClicked { remark ->
            presenter.finishInventory(remark)
        }
        dialog.show()
    }

    override fun onInventoryFinish() {
        // Only after the user dismisses the dialog does it generate a new submit id, tell
        // listeners the count finished, stop background sync and close.
        showWarningDialog("清点完成") {
            MkvUtils.generateSubmitId(this, true)
            Bus.post(BusEvent(EventCode.FINISH_INVENTORY))
            Bus.post(BusEvent(EventCode.STOP_SYNC_INVENTORY))
            finish()
        }
    }

    override fun onEvent(e: BusEvent) {
        super.onEvent(e)
        when (e.type) {
            EventCode.SCAN_BARCODE -> {
                if (e.fromActivityName == "InventoryConfirmActivity") {
                    // setText already runs a quiet search through the TextWatcher. The explicit
                    // call that follows searches again with hint on, so an empty result shows the
                    // warning.
                    findViewById<EditText>(R.id.et_product).setText(e.msg)
                    toSearchProduct()
                }
            }
            EventCode.SYNC_INVENTORY_RESULT -> {
                // A failed sync is reported with the message carried in the event, and the item is
                // not changed.
                val detail = e.data as InventoryDetail
                if (detail.isSync) {
                    showToast("更新成功")
                    updateItem(detail)
                } else {
                    showWarningDialog(e.msg) {}
                }
            }
            EventCode.SCAN_BARCODE_FROM_SERVICE -> {
                // Scanner-service barcodes are searched directly and not written into the search
                // field.
                if(e.fromActivityName == getBusFromPage()){
                    searchList(e.msg, true)
                }
            }
        }
    }

    /**
     * Swaps the whole detail object on the first barcode match in each list and redraws without a
     * reload; any exception is dropped, leaving the lists as they were.
     */
    private fun updateItem(d: InventoryDetail) {
        try {
            var index = -1
            mSearchDataList.forEachIndexed { i, inventoryItem ->
                if (index == -1 && inventoryItem.detail.barcode == d.barcode) {
                    index = i
                    return@forEachIndexed
                }
            }
            if (index != -1) {
                mSearchDataList[index].detail = d
            }
            index = -1
            mItemDataList.forEachIndexed { i, inventoryItem ->
                if (index == -1 && inventoryItem.detail.barcode == d.barcode) {
                    index = i
                    return@forEachIndexed
                }
            }
            if (index != -1) {
                mItemDataList[index].detail = d
            }
            mAdapter?.notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }


    private fun modifyStock(item: InventoryItem) {
        val detail = item.detail
        val dialog = ModifyStockDialog(this, detail)
        // The value from the dialog goes to the presenter together with the current detail;
        // success comes back in onUpdateInventoryDetailSuccess.
        dialog.setOnPosClickListener {
            presenter.updateInventoryDetail(item.detail,it)
        }
        dialog.setOnDismissListener {
            // Closes the keyboard 200 ms after the dialog is dismissed.
            Handler().postDelayed({
                UiUtils.closeKeyboard(this)
            }, 200)
        }
        dialog.show()
    }

    /**
     * Copies only the stock onto the first barcode match in each list, then reloads from the
     * database, which replaces both copies anyway.
     */
    override fun onUpdateInventoryDetailSuccess(d: InventoryDetail) {
        try {
            var index = -1
            mSearchDataList.forEachIndexed { i, inventoryItem ->
                if (index == -1 && inventoryItem.detail.barcode == d.barcode) {
                    index = i
                    return@forEachIndexed
                }
            }
            if (index != -1) {
                mSearchDataList[index].detail.stock = d.stock
            }
            index = -1
            mItemDataList.forEachIndexed { i, inventoryItem ->
                if (index == -1 && inventoryItem.detail.barcode == d.barcode) {
                    index = i
                    return@forEachIndexed
                }
            }
            if (index != -1) {
                mItemDataList[index].detail.stock = d.stock
            }
            refreshRV()
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the listener and the resolver means late scanner callbacks can no longer reach
        // this destroyed page.
        closeScanner()
        removeScanListen()
    }


}
