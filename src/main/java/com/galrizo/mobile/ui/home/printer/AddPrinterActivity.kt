/*
 * Lists the stored printers and offers three ways to add one: scanning a barcode, opening a blank
 * edit form, or editing an existing row. loadPrinterList reads MkvUtils storage and refills the
 * one list the adapter was built on. Scan results and saves from PrinterActivity come back as bus
 * events through onEvent. A REFRESH_PRINTER_LIST event closes this screen.
 */
package com.galrizo.mobile.ui.home.printer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrizo.mobile.R
import com.galrizo.mobile.base.BaseActivity
import com.galrizo.mobile.bean.PrinterInfo
import com.galrizo.mobile.bus.BusEvent
import com.galrizo.mobile.bus.EventCode
import com.galrizo.mobile.mvp.BaseAppPresenter
import com.galrizo.mobile.mvp.BaseAppView
import com.galrizo.mobile.ui.scan.ScanActivity
import com.galrizo.mobile.utils.DateUtils
import com.galrizo.mobile.utils.MkvUtils
import com.galrizo.mobile.widget.SwipeItemLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jakewharton.rxbinding3.view.clicks

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddPrinterActivity : BaseActivity<BaseAppView, BaseAppPresenter>() {

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets the caller pass any Context, not only an Activity.
         */
        fun startPage(context: Context) {
            val starter = Intent(context, AddPrinterActivity::class.java)
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(starter)
        }
    }

    override fun createPresenter(): BaseAppPresenter {
        return BaseAppPresenter()
    }

    private lateinit var mAdapter: PrinterAdapter
    private val mPrinterList = mutableListOf<PrinterInfo>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_printer)
        initView()
    }

    private fun initView() {
        findViewById<View>(R.id.back).setOnClickListener {
            finish()
        }

        val fabScan = findViewById<FloatingActionButton>(R.id.fabScan)
        // throttleFirst lets through only the first tap in each one-second window, so quick repeat
        // taps open one scanner. This class's simple name goes along as a tag that onEvent checks.
        fabScan.clicks().throttleFirst(1, TimeUnit.SECONDS).subscribe {
            ScanActivity.startPage(this, AddPrinterActivity::class.java.simpleName)
        }

        // The adapter keeps a reference to mPrinterList itself. loadPrinterList must therefore
        // change that list in place and never assign a new one.
        mAdapter = PrinterAdapter(R.layout.item_set_printer, mPrinterList)
        findViewById<RecyclerView>(R.id.rvPrinter).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvPrinter).adapter = mAdapter
        // The swipe touch listener is attached once here, so each row's hidden delete view can be
        // swiped open.
        findViewById<RecyclerView>(R.id.rvPrinter).addOnItemTouchListener(
            SwipeItemLayout.OnSwipeItemTouchListener(
                this
            )
        )
        loadPrinterList()

        findViewById<ImageView>(R.id.iv_add_printer).setOnClickListener {
            // The draft is not stored here. It reaches storage only if the user saves it in
            // PrinterActivity. The name suffix has ten digits: month, day, hour, minute and
            // second.
            val printerInfo = PrinterInfo().apply {
                isDefault = true
                name = "新打印机${DateUtils.getCurrentTime("MMddHHmmss")}"
                sn = "请填入打印机SN编号"
                page = 1
            }
            PrinterActivity.startPage(this, printerInfo)
        }

    }

    override fun onEvent(e: BusEvent) {
        super.onEvent(e)
        // Only scan results tagged with this class's name are handled, so scans started from other
        // screens are ignored. The scanned text becomes the SN, and the fixed name "打印机" is one
        // that PrinterActivity shows as an empty field.
        if (e.type == EventCode.SCAN_BARCODE && e.fromActivityName == AddPrinterActivity::class.java.simpleName) {
            val printerInfo = PrinterInfo().apply {
                sn = e.msg
                name = "打印机"
                isDefault = true
            }
            MkvUtils.setPrinter(this, printerInfo)
            loadPrinterList()
        }
        // PrinterActivity posts this after a save, so this list screen closes as the user returns.
        if (e.type == EventCode.REFRESH_PRINTER_LIST) {
            finish()
        }
    }

    private fun loadPrinterList() {
        // Storage is read off the main thread. The adapter's list is refilled on Main, right
        // before the empty view and the adapter refresh.
        GlobalScope.launch {
            val printerList = MkvUtils.getPrinterList(this@AddPrinterActivity)
            withContext(Dispatchers.Main) {
                mPrinterList.clear()
                mPrinterList.addAll(printerList)
                refreshRvEmpty()
                // refreshRvEmpty must run after the refill, because it checks mPrinterList as it
                // is at that moment.
                mAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * The empty view is shown only when the list holds zero printers.
     */
    fun refreshRvEmpty() {
        if (mPrinterList.isEmpty()) {
            showView(findViewById(R.id.llEmptyPrinter))
        } else {
            hideView(findViewById(R.id.llEmptyPrinter))
        }
    }


    inner class PrinterAdapter(layoutResId: Int, data: MutableList<PrinterInfo>) :
        BaseQuickAdapter<PrinterInfo, BaseViewHolder>(layoutResId, data) {

        /**
         * The listeners are set again on every bind, so a recycled row always acts on the item it
         * currently shows.
         */
        override fun convert(helper: BaseViewHolder, item: PrinterInfo) {
            helper.getView<View>(R.id.tv_delete).setOnClickListener {
                // Passing true as the third argument, then reloading from storage, makes the list
                // match what MkvUtils now holds.
                MkvUtils.setPrinter(this@AddPrinterActivity, item, true)
                loadPrinterList()
            }
            helper.getView<View>(R.id.main).setOnClickListener {
                PrinterActivity.startPage(this@AddPrinterActivity, item)
            }
            helper.setText(R.id.tvPrinterName, item.name)
            helper.setText(R.id.tvPrinterSn, item.sn)
            // The check mark shows only for printers flagged as default.
            helper.setVisible(R.id.ivChecked, item.isDefault)
        }
    }


}
