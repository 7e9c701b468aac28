/*
 * Drives the printer list page and the printer settings page, whose printers are kept in the
 * preferences through MkvUtils. rows reads the list as shown, one "name sn" text per row with ✓ on
 * the default, after waiting until the adapter holds as many rows as the preferences. saved reads
 * the preferences as "name sn isDefault page". Every tap made through click idles the main looper
 * afterwards, so the tap's effects are on screen before anything is read.
 */
package com.galrizo.mobile.ui.home.printer

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galrizo.mobile.R
import com.galrizo.mobile.bean.PrinterInfo
import com.galrizo.mobile.host.AppTest
import com.galrizo.mobile.ui.scan.ScanActivity
import com.galrizo.mobile.ui.scan.showToCamera
import com.galrizo.mobile.utils.MkvUtils
import com.google.zxing.BarcodeFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class PrinterTest : AppTest() {

    @Test
    fun aPrinterScannedBySnBecomesTheDefaultAndItsSettingsAreEdited() {
        val printers = Robolectric.buildActivity(AddPrinterActivity::class.java).setup().get()
        assertEquals(listOf<String>(), rows(printers))
        assertEquals(View.VISIBLE, printers.findViewById<View>(R.id.llEmptyPrinter).visibility)
        click(printers.findViewById(R.id.fabScan))
        val camera = open(printers, ScanActivity::class.java)
        // A scanned SN adds a printer named after it, made the default as the only one, and the
        // camera page closes.
        showToCamera(camera, "SN-8800-0001", BarcodeFormat.QR_CODE)
        assertTrue(camera.isFinishing)
        assertEquals(listOf("打印机 SN-8800-0001 ✓"), rows(printers))

        click(item(printers, 0).findViewById(R.id.main))
        val printer = open(printers, PrinterActivity::class.java)
        val name = printer.findViewById<EditText>(R.id.etName)
        assertEquals("" to "请输入注打印机备注名称", name.text.toString() to name.hint.toString())
        // A new printer's settings start on rbYes and rbOne. After rbNo and rbTwo it is saved with
        // isDefault false and page 2.
        assertTrue(printer.findViewById<RadioButton>(R.id.rbYes).isChecked && printer.findViewById<RadioButton>(R.id.rbOne).isChecked)
        name.setText("收银台")
        click(printer.findViewById(R.id.rbNo))
        click(printer.findViewById(R.id.rbTwo))
        click(printer.findViewById(R.id.tvSaveSetting))
        assertEquals("保存成功", warning())
        // Saving also closes the list page that opened the settings.
        assertTrue(printers.isFinishing)
        assertEquals(listOf("收银台 SN-8800-0001 false 2"), saved())
    }

    @Test
    fun onlyAPrinterSavedAsTheDefaultTakesTheDefault() {
        MkvUtils.setPrinter(app, PrinterInfo().apply { name = "后台"; sn = "SN-OLD"; isDefault = true })
        val printers = Robolectric.buildActivity(AddPrinterActivity::class.java).setup().get()
        click(printers.findViewById(R.id.iv_add_printer))
        val printer = open(printers, PrinterActivity::class.java)
        // The SN field starts holding the prompt as its text, so it must be replaced before
        // saving.
        assertEquals("请填入打印机SN编号", printer.findViewById<EditText>(R.id.etSn).text.toString())
        assertTrue(printer.findViewById<EditText>(R.id.etName).text.startsWith("新打印机"))
        printer.findViewById<EditText>(R.id.etName).setText("前台")
        printer.findViewById<EditText>(R.id.etSn).setText("SN-NEW")
        click(printer.findViewById(R.id.tvSaveSetting))
        warning()
        // The new printer saved as the default takes it from the seeded one and is kept after it.
        assertEquals(listOf("后台 SN-OLD false 1", "前台 SN-NEW true 1"), saved())

        // another printer saved as not the default, then deleted: the default stays
        val again = Robolectric.buildActivity(AddPrinterActivity::class.java).setup().get()
        assertEquals(listOf("后台 SN-OLD", "前台 SN-NEW ✓"), rows(again))
        click(item(again, 0).findViewById(R.id.main))
        val other = open(again, PrinterActivity::class.java)
        click(other.findViewById(R.id.rbNo))
        click(other.findViewById(R.id.tvSaveSetting))
        warning()
        // Saving the old printer again moves it to the end of the kept list, and 前台 stays the
        // default.
        assertEquals(listOf("前台 SN-NEW true 1", "后台 SN-OLD false 1"), saved())
        val third = Robolectric.buildActivity(AddPrinterActivity::class.java).setup().get()
        click(item(third, 1).findViewById(R.id.tv_delete))
        assertEquals(listOf("前台 SN-NEW ✓"), rows(third))
        assertEquals("SN-NEW", MkvUtils.getPrinter(app)?.sn)

        // deleting the default leaves none; the shown list changes only on the main thread, with the adapter told
        item(third, 0).findViewById<View>(R.id.tv_delete).performClick()
        // The sleep does not run the main looper, so the adapter still holds the deleted row. rows
        // then idles until it matches the empty preferences.
        Thread.sleep(300)
        assertEquals(1, third.findViewById<RecyclerView>(R.id.rvPrinter).adapter!!.itemCount)
        assertEquals(listOf<String>(), rows(third))
        assertNull(MkvUtils.getPrinter(app))
    }

    // ---- host helpers ---------------------------------------------------------------------------

    private fun click(view: View) {
        view.performClick()
        idleFor(300)
    }

    /**
     * Reads the newest dialog's message and dismisses it with its negative button, so callers also
     * use it just to close the dialog.
     */
    private fun warning(): String {
        val dialog = ShadowDialog.getLatestDialog()
        val text = dialog.findViewById<TextView>(R.id.tv_content).text.toString()
        click(dialog.findViewById(R.id.btn_negative))
        return text
    }

    /**
     * This works only for rows the RecyclerView has laid out, since a row off screen has no view
     * holder.
     */
    private fun item(page: AddPrinterActivity, i: Int): View =
        page.findViewById<RecyclerView>(R.id.rvPrinter).findViewHolderForAdapterPosition(i)!!.itemView

    /** The list as shown, once the page has read it from the preferences. */
    private fun rows(page: AddPrinterActivity): List<String> {
        val list = page.findViewById<RecyclerView>(R.id.rvPrinter)
        waitFor("the printer list") { list.adapter!!.itemCount == MkvUtils.getPrinterList(app).size }
        idleFor(100)
        return (0 until list.adapter!!.itemCount).map {
            val v = item(page, it)
            v.findViewById<TextView>(R.id.tvPrinterName).text.toString() + " " + v.findViewById<TextView>(R.id.tvPrinterSn).text +
                    if (v.findViewById<View>(R.id.ivChecked).visibility == View.VISIBLE) " ✓" else ""
        }
    }

    /** The printers kept in the preferences. */
    private fun saved() = MkvUtils.getPrinterList(app).map { "${it.name} ${it.sn} ${it.isDefault} ${it.page}" }
}
