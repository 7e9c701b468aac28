/*
 * Runs a stock-counting screen where products are added by hardware scanner, camera scan or
 * search, and each row's counted quantity can be changed or deleted. Input arrives through key
 * events, bus events and editor actions, goes to the presenter, and comes back through the view
 * callbacks. Those callbacks edit mDataList, which the adapter shares as its backing list. Every
 * list change ends in refreshRV, which sorts the rows, redraws them, and asks the presenter to
 * reload the stored totals shown on the save button.
 */
package com.galrizo.mobile.ui.home.inventory

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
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
import com.galrizo.mobile.mvp.presenter.InventoryPresenter
import com.galrizo.mobile.mvp.view.InventoryView
import com.galrizo.mobile.ui.scan.ScanActivity
import com.galrizo.mobile.utils.AnimatorUtil
import com.galrizo.mobile.utils.LogUtils
import com.galrizo.mobile.utils.UiUtils
import com.galrizo.mobile.utils.barcode.BarcodeScannerResolver
import com.galrizo.mobile.utils.barcode.isBarcodeKeyEvent
import com.galrizo.mobile.utils.listener.AppBarStateChangeListener
import com.galrizo.mobile.widget.SwipeItemLayout
import com.galrizo.mobile.widget.dialog.ModifyStockDialog
import com.galrizo.mobile.widget.dialog.MsgDialog
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jakewharton.rxbinding3.view.clicks
import java.util.concurrent.TimeUnit

/**
 * Marked deprecated with a warning that points callers to RecordTaskActivity; the screen still
 * works as before.
 */
@Deprecated(level = DeprecationLevel.WARNING, message = "废弃", replaceWith = ReplaceWith("com.galrizo.mobile.ui.home.record.RecordTaskActivity"))
class InventoryActivity : BaseActivity<InventoryView, InventoryPresenter>(), InventoryView {


    /**
     * The same list object is handed to the adapter, so any change here must be followed by a
     * notify call to show on screen.
     */
    private val mDataList: MutableList<InventoryDetail> = mutableListOf<InventoryDetail>()
    private var mAdapter: BaseQuickAdapter<InventoryDetail, BaseViewHolder>? = null
    /**
     * Row that should play the highlight animation on its next bind; -1 means none.
     */
    private var mFocusIndex = -1
    private var mBarcodeScannerResolver: BarcodeScannerResolver? = null

    override fun createPresenter(): InventoryPresenter = InventoryPresenter()

    /**
     * The views are built before the presenter is initialised, so callbacks from init have a list
     * and adapter to update.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inventory)
        initView()
        Bus.post(BusEvent(EventCode.START_SYNC_INVENTORY))
        presenter.init(application, posInfo)
        startScanListen()
    }

    private fun startScanListen() {
        mBarcodeScannerResolver = BarcodeScannerResolver()
        mBarcodeScannerResolver?.setScanSuccessListener { barcode -> onScannerInput(barcode) }
    }

    /**
     * Barcode key events are consumed (true) on both down and up, so they never reach a focused
     * EditText. Only the key-down half is passed to the resolver, whose success listener calls
     * onScannerInput.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return if (event.isBarcodeKeyEvent()) {
            if (KeyEvent.ACTION_DOWN == event.action) {
                mBarcodeScannerResolver?.resolveKeyEvent(event)
            }
            true
        } else {
            super.dispatchKeyEvent(event)
        }
    }

    override fun getBusFromPage(): String = javaClass.simpleName

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        LogUtils.e("onConfigurationChanged ---")
    }

    private fun initView() {
        initAppBar()
        findViewById<View>(R.id.back).setOnClickListener { finish() }
        // throttleFirst passes the first tap and drops taps in the next second, so a double tap
        // opens ScanActivity once. The page name passed along is what onEvent matches scan results
        // against.
        findViewById<FloatingActionButton>(R.id.fabScan).clicks()
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    ScanActivity.startPage(this, getBusFromPage())
                }
        findViewById<ImageButton>(R.id.ib_history).setOnClickListener { toPage(InventoryConfirmActivity::class) }
        findViewById<MaterialButton>(R.id.btn_save).setOnClickListener { save() }
        //init rv
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this)
        mAdapter = object : BaseQuickAdapter<InventoryDetail, BaseViewHolder>(R.layout.item_inventory_swipe, mDataList) {
            override fun convert(helper: BaseViewHolder, item: InventoryDetail) {
                with(helper) {
                    //init swipe delete and add
                    getView<View>(R.id.tv_delete).setOnClickListener {
                        // The position is read at click time, not bind time, so it stays correct
                        // after rows are removed or re-sorted. While the list is being refreshed it
                        // is -1 (NO_POSITION) and the tap is ignored.
                        if (helper.adapterPosition != RecyclerView.NO_POSITION) presenter.deleteInventoryDetail(helper.adapterPosition, item)
                    }
                    getView<View>(R.id.tv_stock).setOnClickListener {
                        modifyStock(helper.adapterPosition)
                    }
                    //init item data
                    setText(R.id.tv_prd_name, item.name)
                    // The item-number and mnemonic parts are left out entirely when empty, so no
                    // bare labels appear in the description line.
                    val outerId = if (TextUtils.isEmpty(item.outerIdt)) {
                        ""
                    } else {
                        "货号:${item.outerIdt} "
                    }
                    val mnemonicCode = if (TextUtils.isEmpty(item.mnemonicCode)) {
                        ""
                    } else {
                        "助记符:${item.mnemonicCode}"
                    }
                    setText(R.id.tv_prd_desc, "条码:${item.barcode} ${item.desc} $outerId$mnemonicCode")
                    setText(R.id.tv_stock, "${item.stock}")
                    //闪烁动画
                    val focusView = getView<View>(R.id.focus_view)
                    // The highlight plays once. Example: focusRvItem(3) sets the index to 3, row 3
                    // rebinds and animates, and the index is reset to -1 so later rebinds of row 3
                    // stay still.
                    if (mFocusIndex == adapterPosition) {
                        AnimatorUtil.onItemFocused(focusView)
                        mFocusIndex = -1
                    }
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv).adapter = mAdapter
        mAdapter?.setEmptyView(R.layout.layout_empty_data)
        findViewById<RecyclerView>(R.id.rv).addOnItemTouchListener(SwipeItemLayout.OnSwipeItemTouchListener(this))
    }

    private fun initAppBar() {
        // The app bar starts collapsed. Collapsing it, by the user or through toSearchProduct,
        // hides the soft keyboard.
        findViewById<AppBarLayout>(R.id.myAppBar).setExpanded(false)
        findViewById<AppBarLayout>(R.id.myAppBar).addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: State) {
                when (state) {
                    State.EXPANDED -> {
                    }
                    State.COLLAPSED -> UiUtils.closeKeyboard(this@InventoryActivity)
                    else -> {
                    }
                }
            }
        })
        // These locals are captured by the listener below, so they keep their values between
        // editor actions. mLastAction starts at -1, so the first action always searches.
        var mLastAction = -1
        var mLastTime = System.currentTimeMillis()
        findViewById<EditText>(R.id.et_product).setOnEditorActionListener { _, actionId, _ ->
            LogUtils.e("setOnEditorActionListener, $actionId")
            // Same action twice within one second is dropped, and mLastTime is not moved on a
            // drop. Example: SEARCH at 0 ms runs, SEARCH at 600 ms (diff 600) is dropped, SEARCH
            // at 1200 ms (diff 1200) runs. A different action runs at once.
            if (actionId in arrayOf(EditorInfo.IME_NULL, EditorInfo.IME_ACTION_SEARCH,
                            EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_GO)) {
                //timer
                val nowTime = System.currentTimeMillis()
                // repeated actions within one second are ignored
                if (actionId == mLastAction) {
                    val diff = nowTime - mLastTime
                    LogUtils.e("diff, $nowTime  -  $mLastTime  =  $diff")
                    if (diff > 1000) {
                        mLastTime = System.currentTimeMillis()
                        toSearchProduct()
                    }
                } else {
                    mLastTime = System.currentTimeMillis()
                    toSearchProduct()
                }
                mLastAction = actionId
                // Returning true consumes the action so the keyboard's default handling does not
                // also run.
                true
            } else {
                false
            }
        }
        findViewById<TextView>(R.id.tv_query).setOnClickListener { toSearchProduct() }
    }

    override fun onInventoryDetailDelete(position: Int, detail: InventoryDetail) {
        mDataList.removeAt(position)
        refreshRV()
    }

    /**
     * The position comes from the click; NO_POSITION means the row is mid-refresh and the tap is
     * ignored.
     */
    private fun modifyStock(position: Int) {
        if (position == RecyclerView.NO_POSITION) return
        val detail = mDataList[position]
        val modifyStockDialog = ModifyStockDialog(this, detail)
        modifyStockDialog.setOnPosClickListener { stock -> presenter.modifyInventoryCount(detail, stock, position) }
        // Closing the keyboard is posted 200 ms after dismissal on the main thread's Handler
        // rather than done inside the dismiss callback.
        modifyStockDialog.setOnDismissListener { Handler().postDelayed({ UiUtils.closeKeyboard(this@InventoryActivity) }, 200) }
        modifyStockDialog.show()
    }

    override fun onEvent(e: BusEvent) {
        super.onEvent(e)
        when (e.type) {
            // Only results tagged with this page's name, the same value getBusFromPage gives to
            // ScanActivity, are handled. Camera scans go to onQrCodeInput; scanner-service input
            // goes to onScannerInput.
            EventCode.SCAN_BARCODE -> if (e.fromActivityName == "InventoryActivity") {
                onQrCodeInput(e.msg)
            }
            EventCode.SCAN_BARCODE_FROM_SERVICE -> if (e.fromActivityName == "InventoryActivity") {
                onScannerInput(e.msg)
            }
            // A null or empty product list from the search page is ignored.
            EventCode.QUERY_PRD -> with(e.data as MutableList<InventoryDetail>?) {
                if (this != null && this.size > 0) {
                    presenter.addInventoryDetails(this)
                }
            }
            EventCode.FINISH_INVENTORY -> finish()
        }
    }

    /**
     * A scanner hit on a listed barcode adds one to that row's count (stock 4 becomes 5). An
     * unlisted barcode is looked up with the dialog flag false, so onQuerySuccess adds it
     * directly.
     */
    private fun onScannerInput(barcode: String) {
        mDataList.firstOrNull { it.barcode == barcode }?.let {
            val newStockCount = it.stock + 1
            presenter.modifyInventoryCount(it, newStockCount, mDataList.indexOf(it))
        } ?: presenter.searchProduct(barcode, false)
    }

    /**
     * A camera scan of a listed barcode only scrolls to and highlights the row; it does not change
     * the count.
     */
    private fun onQrCodeInput(barcode: String) {
        val indexOfFirst = mDataList.indexOfFirst { it.barcode == barcode }
        if (-1 == indexOfFirst) {
            presenter.searchProduct(barcode)
        } else {
            focusRvItem(indexOfFirst)
        }
    }

    /**
     * Rows match on barcode and goodsId together. For a single item already present, the row is
     * focused instead of added. For several items, only those absent from the current list are
     * added; example: 3 incoming with 1 already listed adds 2. Duplicates within the incoming list
     * itself are not filtered.
     */
    override fun onInventoryAddSuccess(list: MutableList<InventoryDetail>) {
        if (list.size == 1) {
            val detail = list[0]
            val indexOf = mDataList.indexOfFirst { detail.barcode == it.barcode && detail.goodsId == it.goodsId }
            if (indexOf == -1) {
                mDataList.add(detail)
            } else {
                focusRvItem(indexOf)
            }
        } else {
            val filter = list.filter { item -> mDataList.none { it.barcode == item.barcode && it.goodsId == item.goodsId } }
            mDataList.addAll(filter)
        }
        refreshRV()
    }

    override fun onQuerySuccess(inventoryDetail: InventoryDetail, showModifyCountDialog: Boolean) {
        val indexOfFirst = mDataList.indexOfFirst { it.barcode == inventoryDetail.barcode && it.goodsId == inventoryDetail.goodsId }
        if (indexOfFirst == -1) {
            // With the dialog flag set, the item is not listed yet. The entered count goes to the
            // position-less modifyInventoryCount, and onModifyInventoryCountSuccess treats
            // position -1 as a new row to append.
            if (showModifyCountDialog) {
                val dialog = ModifyStockDialog(this, "", "", 1)
                dialog.setOnPosClickListener { stock -> presenter.modifyInventoryCount(inventoryDetail, stock) }
                dialog.setOnDismissListener { Handler().postDelayed({ UiUtils.closeKeyboard(this@InventoryActivity) }, 200) }
                dialog.show()
            } else {
                mDataList.add(inventoryDetail)
                refreshRV()
            }
        } else {
            focusRvItem(indexOfFirst)
        }
    }

    /**
     * Calling notifyItemChanged makes convert rebind the row, where it sees mFocusIndex and plays
     * the highlight.
     */
    private fun focusRvItem(index: Int) {
        if (index == -1) return
        mFocusIndex = index
        findViewById<RecyclerView>(R.id.rv).smoothScrollToPosition(index)
        mAdapter?.notifyItemChanged(index)
    }

    /**
     * Only stock and addTime are copied onto the existing row. The new addTime then moves it to
     * the top when refreshRV sorts.
     */
    override fun onModifyInventoryCountSuccess(d: InventoryDetail, position: Int) {
        if (position == -1) {
            mDataList.add(d)
        } else {
            mDataList[position].stock = d.stock
            mDataList[position].addTime = d.addTime
        }
        refreshRV()
    }

    private fun refreshRV() {
        // Newest addTime comes first, so added or just-counted rows appear at the top. The whole
        // set is redrawn because sorting can move any row.
        if (mDataList.size > 1) {
            mDataList.sortByDescending { it.addTime }
        }
        mAdapter?.notifyDataSetChanged()
        presenter.loadAllInventoryDetailFromDB()
    }

    /**
     * The label reflects the stored records, not mDataList. Example: 3 stored rows with stocks 2,
     * 5 and 1 give "(3/数量:8)". No rows gives the plain label.
     */
    override fun onLoadDataFromDB(list: List<InventoryDetail>) {
        super.onLoadDataFromDB(list)
        val size = list.size
        val sum = list.sumBy { it.stock }
        findViewById<MaterialButton>(R.id.btn_save).text = if (size > 0) "保 存 ($size/数量:$sum)" else "保 存 "
    }

    /**
     * An empty list only shows a toast. Otherwise a sync is posted, and both dialog buttons clear
     * the list and refresh the totals; the negative button also opens InventoryConfirmActivity.
     */
    private fun save() {
        if (mDataList.isEmpty()) {
            showToast("请先添加盘点商品")
            return
        }
        Bus.post(BusEvent(EventCode.START_SYNC_INVENTORY))
        MsgDialog(this, "保存成功,是否继续盘点?", "提示", "查看列表", "继续盘点").apply {
            setNegativeClickListener {
                toPage(InventoryConfirmActivity::class)
                mDataList.clear()
                refreshRV()
            }
            setPositiveClickListener {
                mDataList.clear()
                refreshRV()
            }
            show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        closeScanner()
        removeScanListen()
    }

    /**
     * The listener is removed and the reference dropped, so later key events have no resolver to
     * reach.
     */
    private fun removeScanListen() {
        mBarcodeScannerResolver?.removeScanSuccessListener()
        mBarcodeScannerResolver = null
    }

    /**
     * Takes the search box text as it is, even when empty, and collapses the app bar, which also
     * hides the keyboard.
     */
    private fun toSearchProduct() {
        val key = findViewById<EditText>(R.id.et_product).text.toString()
        SearchActivity.startPage(this, key)
        findViewById<AppBarLayout>(R.id.myAppBar).setExpanded(false)
    }

    /**
     * These three overrides only delegate to the base implementation.
     */
    override fun onInventoryFinish() {
        super.onInventoryFinish()
    }

    override fun onInventoryDetailDeleted(detail: InventoryDetail, i: Int) {
        super.onInventoryDetailDeleted(detail, i)
    }

    override fun onUpdateInventoryDetailSuccess(detail: InventoryDetail) {
        super.onUpdateInventoryDetailSuccess(detail)

    }

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK allows starting the screen from a non-Activity context such as a
         * service.
         */
        fun startPage(context: Context) {
            val intent = Intent(context, InventoryActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

}
