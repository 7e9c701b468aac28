/*
 * Edits one printer's name, SN, default flag and page count, then stores the result. The printer
 * arrives as a JSON string extra, and onCreate copies its fields into a fresh mPrinterInfo.
 * initView fills the form from that copy. saveSetting reads the form back, writes the printer
 * through MkvUtils.setPrinter, and after the dialog posts REFRESH_PRINTER_LIST and closes.
 */
package com.galrizo.mobile.ui.home.printer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.galrizo.mobile.R
import com.galrizo.mobile.base.BaseActivity
import com.galrizo.mobile.bean.PrinterInfo
import com.galrizo.mobile.bus.Bus
import com.galrizo.mobile.bus.BusEvent
import com.galrizo.mobile.bus.EventCode
import com.galrizo.mobile.mvp.BaseAppPresenter
import com.galrizo.mobile.mvp.BaseAppView
import com.galrizo.mobile.utils.JsonUtil
import com.galrizo.mobile.utils.MkvUtils
import com.galrizo.mobile.widget.ClearAbleEditText

class PrinterActivity : BaseActivity<BaseAppView, BaseAppPresenter>() {

    companion object {

        private const val ARG_PRINTER_INFO = "ARG_PRINTER_INFO"

        fun startPage(context: Context, info: PrinterInfo) {
            val starter = Intent(context, PrinterActivity::class.java)
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The printer travels as JSON text, and onCreate parses it back with JsonUtil.
            starter.putExtra(ARG_PRINTER_INFO, JsonUtil.toJson(info))
            context.startActivity(starter)
        }

    }

    override fun createPresenter(): BaseAppPresenter {
        return BaseAppPresenter()
    }

    private var mPrinterInfo = PrinterInfo()
    /**
     * The radio listener is the only code that writes this field. saveSetting then copies it into
     * mPrinterInfo.
     */
    private var isDefault: Boolean = false



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_printer)
        val json = intent.getStringExtra(ARG_PRINTER_INFO)
        val info = JsonUtil.parse(json, PrinterInfo::class.java)
        // If the extra is missing or will not parse, the name and SN become empty, isDefault
        // becomes false, and the page count keeps its PrinterInfo default.
        mPrinterInfo.name = info?.name ?: ""
        mPrinterInfo.sn = info?.sn ?: ""
        mPrinterInfo.isDefault = info?.isDefault ?: false
        mPrinterInfo.page = info?.page ?: mPrinterInfo.page
        initView()
    }

    private fun initView() {
        findViewById<View>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvSaveSetting).setOnClickListener {
            saveSetting()
        }
        // Both listeners are registered before initView checks the radio buttons. Checking a
        // button fires its group's listener, and that is what sets isDefault from the loaded
        // printer. In the same way, a loaded page count other than 1, such as 3, becomes 2.
        findViewById<RadioGroup>(R.id.rgDefault).setOnCheckedChangeListener { _, checkedId ->
            isDefault = checkedId == R.id.rbYes
        }
        findViewById<RadioGroup>(R.id.rgPrintPages).setOnCheckedChangeListener { _, checkedId ->
            mPrinterInfo.page = if (checkedId == R.id.rbOne) 1 else 2
        }
        // "打印机" is the fixed name AddPrinterActivity gives scanned printers. It is shown as an
        // empty field with a hint instead of as text.
        if (mPrinterInfo.name == "打印机") {
            findViewById<EditText>(R.id.etName).setText("")
            findViewById<EditText>(R.id.etName).hint = "请输入注打印机备注名称"
        } else mPrinterInfo.name.let { findViewById<EditText>(R.id.etName).setText(it) }
        mPrinterInfo.sn.let { findViewById<ClearAbleEditText>(R.id.etSn).setText(it) }
        if (mPrinterInfo.isDefault) {
            findViewById<RadioButton>(R.id.rbYes).isChecked = true
        } else {
            findViewById<RadioButton>(R.id.rbNo).isChecked = true
        }
        if (mPrinterInfo.page == 1) {
            findViewById<RadioButton>(R.id.rbOne).isChecked = true
        } else {
            findViewById<RadioButton>(R.id.rbTwo).isChecked = true
        }
    }


    private fun saveSetting() {
        // The name is saved exactly as typed, even when empty.
        mPrinterInfo.name = findViewById<EditText>(R.id.etName).text.toString()
        mPrinterInfo.sn = findViewById<ClearAbleEditText>(R.id.etSn).text.toString()
        mPrinterInfo.isDefault = isDefault
        MkvUtils.setPrinter(this, mPrinterInfo)
        // The event is posted and the screen closed only inside the dialog callback, after the
        // save has been written.
        showWarningDialog("保存成功") {
            Bus.post(BusEvent(EventCode.REFRESH_PRINTER_LIST))
            finish()
        }
    }

}
