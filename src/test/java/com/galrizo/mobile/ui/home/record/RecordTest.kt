/*
 * Drives the stocktake pages opened from the main page's inputgoods link. It covers counting by
 * scanner, camera and search, and then submitting, history, resubmission, voiding, reset and local
 * deletion. The submit button's text carries the counts, e.g. "提 交 (2/数量:3)" for two products and
 * three pieces, so most steps poll it through until, which lets the main looper's clock run
 * between checks. What the server kept is read back from JSON files under the store directory.
 * Uploads are run by starting UploadRecordService from the intent the page sent. Rows and tasks
 * live in the app's DAO session, which the tests read and fill directly.
 */
package com.galrizo.mobile.ui.home.record

import android.app.Activity
import android.app.Dialog
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrizo.mobile.App
import com.galrizo.mobile.R
import com.galrizo.mobile.bean.RecordItem
import com.galrizo.mobile.host.AppTest
import com.galrizo.mobile.host.scanCode
import com.galrizo.mobile.request.ReqUtils
import com.galrizo.mobile.service.UploadRecordService
import com.galrizo.mobile.utils.RecordPusher
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.LocalDate
import java.util.concurrent.CopyOnWriteArrayList

class RecordTest : AppTest() {

    @Test
    fun countedCodesAreSubmittedUploadedAndVoidedInTheHistory() {
        val page = openTask()
        scanCode(page, "6901000000011")
        until("first code") { submitText(page) == "提 交 (1/数量:1)" }
        scanCode(page, "6901000000011")
        // A repeated code raises the piece count of its row, not the product count.
        until("the repeated code") { submitText(page) == "提 交 (1/数量:2)" }
        scanCode(page, "6901000000035")
        until("second code") { submitText(page) == "提 交 (2/数量:3)" }
        scanCode(page, "2024000")
        click(waitDialog("没有找到商品[2024000]\n是否添至清点列表?"), R.id.btn_negative) // 仍要添加
        // An unknown code that is still added counts as one more product. The server keeps it with
        // gid unknown, and the upload has it with an empty SKU, as ",1".
        until("the unknown code") { submitText(page) == "提 交 (3/数量:4)" }

        submit(page, "月末盘点")
        waitDialog("提交成功\n共计:3款 4件")

        shadowOf(page).clickMenuItem(R.id.menu_record)
        val history = open(page, RecordHistoryActivity::class.java)
        // The new stocktake's number starts with PD and names its JSON file in the server's store.
        until("history") { rowText(history, 0, R.id.tv_no).startsWith("PD") }
        val no = rowText(history, 0, R.id.tv_no)
        assertEquals("3/4", rowText(history, 0, R.id.tv_count) + "/" + rowText(history, 0, R.id.tv_sum))
        val kept = stocktake(no)
        assertEquals("月末盘点", kept["remark"].asString)
        assertEquals(3, kept["count"].asInt)
        assertEquals(4, kept["sum"].asInt)
        assertEquals(
            setOf("6901000000011:2:G100", "6901000000035:1:G200", "2024000:1:unknown"),
            kept.getAsJsonArray("goods").map { it.asJsonObject }
                .map { "${it["b"].asString}:${it["num"].asString}:${it["gid"].asString}" }.toSet()
        )
        // The upload is keyed by the stocktake's rec_outer_oid, with one "sku,count" record per
        // product.
        assertEquals(kept["rec_outer_oid"].asString to setOf("K1001,2", "K2001,1", ",1"), upload())

        pick(history, 0, 1) // 作废提交
        click(waitDialog("作废确认"), R.id.btn_positive)
        until("voided row") { rowText(history, 0, R.id.tv_no) == "$no[已作废]" }
        // A voided stocktake is kept with status 3, and its row shows [已作废].
        assertEquals("3", stocktake(no)["status"].asString)
    }

    @Test
    fun countsByCameraAndSearchEditsDeletesAndKeepsRowsAcrossARestart() {
        val page = openTask()
        shadowOf(page).clickMenuItem(R.id.menu_scan)
        idleFor(500)
        // onDecoded hands the code to the page as the camera would, and the page toasts the code
        // and counts it.
        assertTrue(page.findViewById<QRCodeView>(R.id.zv).onDecoded("6901000000035"))
        until("camera code") { submitText(page) == "提 交 (1/数量:1)" }
        assertEquals("6901000000035", ShadowToast.getTextOfLatestToast())

        scanCode(page, "999")
        click(waitDialog("没有找到商品[999]\n是否添至清点列表?"), R.id.btn_positive) // 取消添加
        idleFor(300)
        assertEquals("提 交 (1/数量:1)", submitText(page))

        // A search with one result opens the add dialog titled with the product. The count typed
        // there is added at once, so 3 pieces make 2/4.
        val search = page.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_search).actionView as SearchView
        search.setQuery("帆布", true)
        val results = page.findViewById<RecyclerView>(R.id.rv_search)
        until("search results") { results.visibility == View.VISIBLE && results.childCount == 1 }
        results.getChildAt(0).performClick()
        val add = waitDialog("帆布袋 米白(个)")
        add.findViewById<EditText>(R.id.et_count).setText("3")
        click(add, R.id.btn_positive)
        until("searched product") { submitText(page) == "提 交 (2/数量:4)" }
        assertEquals(View.GONE, results.visibility)

        val rows = page.findViewById<RecyclerView>(R.id.rv)
        until("rows") { rows.childCount == 2 }
        // The searched product is in the first row. Setting its count to 5 gives 2/6, and deleting
        // the other row's single piece leaves 1/5.
        rows.getChildAt(0).findViewById<View>(R.id.tv_stock).performClick()
        val edit = waitDialog("帆布袋  米白(个)")
        edit.findViewById<EditText>(R.id.et_count).setText("5")
        click(edit, R.id.btn_positive)
        until("edited count") { submitText(page) == "提 交 (2/数量:6)" }
        rows.getChildAt(1).findViewById<View>(R.id.tv_delete).performClick()
        until("deleted row") { submitText(page) == "提 交 (1/数量:5)" }

        shadowOf(page).clickMenuItem(R.id.menu_voice)
        idleFor(500)
        assertEquals("语音提示已开启", ShadowToast.getTextOfLatestToast())
        // 6901000000066 is the searched product, so its count goes from 5 to 6 and is spoken. With
        // voice off, the count of 7 is not spoken, and only the switch messages and 6 件 reach the
        // speech engine.
        scanCode(page, "6901000000066")
        until("a count with voice") { submitText(page) == "提 交 (1/数量:6)" }
        shadowOf(page).clickMenuItem(R.id.menu_voice)
        idleFor(500)
        scanCode(page, "6901000000066")
        until("a count without voice") { submitText(page) == "提 交 (1/数量:7)" }
        assertEquals(listOf("语音提示已开启", "6 件", "语音已关闭"),
            shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).spokenTextList)

        // A new page restores the rows kept in the DAO session.
        val again = Robolectric.buildActivity(RecordTaskActivity::class.java).setup().get()
        until("rows after a restart") { submitText(again) == "提 交 (1/数量:7)" }
    }

    @Test
    fun anEmptyListAndMoreThan500RowsAreNotSubmitted() {
        val page = openTask()
        idleFor(500)
        page.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("请先添加盘点商品", ShadowToast.getTextOfLatestToast())

        scanCode(page, "6901000000011")
        until("first code") { submitText(page) == "提 交 (1/数量:1)" }
        val items = (app as App).mDaoSession.recordItemDao
        val row = items.loadAll().single()
        val submitId = row.submitId
        // Clones the one row 500 times with new ids and barcodes, so the task holds 501 rows.
        items.insertInTx((0 until 500).map { i -> items.load(row.id).apply { id = null; barcode = "X$i" } })

        page.findViewById<View>(R.id.btn_submit).performClick()
        val confirm = waitDialog("提交确认")
        // An empty remark is refused before anything is sent.
        click(confirm, R.id.btn_positive)
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        confirm.findViewById<EditText>(R.id.et_code).setText("太多")
        click(confirm, R.id.btn_positive)
        // The page refuses with the 200-row limit message. The task stays unsubmitted, and no
        // stocktake with its submitId reaches the server.
        waitDialog("请分次提交,每次不超过200条数据")
        assertFalse((app as App).mDaoSession.recordTaskDao.loadAll().single { it.submitId == submitId }.isSubmitted)
        assertTrue(stocktakes().none { it["rec_outer_oid"].asString == submitId })
    }

    @Test
    fun aRefusedSubmitKeepsTheTaskAndResetStartsANewOne() {
        // Store 2999 makes the server refuse the submit with 门店不存在.
        val page = openTask(store = "2999")
        idleFor(500)
        // Reset with no rows only toasts.
        shadowOf(page).clickMenuItem(R.id.menu_reset)
        assertEquals("没有数据不需要重置", ShadowToast.getTextOfLatestToast())

        scanCode(page, "6901000000011")
        until("first code") { submitText(page) == "提 交 (1/数量:1)" }
        submit(page, "门店错")
        waitDialog("门店不存在")
        // After the refusal the submit button is enabled again and the task is kept unsubmitted.
        assertTrue(page.findViewById<View>(R.id.btn_submit).isEnabled)
        val tasks = (app as App).mDaoSession.recordTaskDao
        val old = tasks.loadAll().single()
        assertFalse(old.isSubmitted)

        shadowOf(page).clickMenuItem(R.id.menu_reset)
        click(waitDialog("重置确认"), R.id.btn_positive)
        // Reset replaces the task with one new unsubmitted task under a new submitId and deletes
        // every row.
        until("reset") { submitText(page) == "提 交" && tasks.loadAll().size == 1 }
        assertNotEquals(old.submitId, tasks.loadAll().single().submitId)
        assertTrue((app as App).mDaoSession.recordItemDao.loadAll().isEmpty())
    }

    @Test
    fun historyResubmitsATaskThenDeletesLocally() {
        val page = openTask()
        val tasks = (app as App).mDaoSession.recordTaskDao
        for ((code, remark) in listOf("6901000000011" to "第一次", "6901000000066" to "第二次")) {
            scanCode(page, code)
            until("code") { submitText(page) == "提 交 (1/数量:1)" }
            submit(page, remark)
            click(waitDialog("提交成功\n共计:1款 1件"), R.id.btn_positive) // 继续清点
            // Continuing after a submit starts a new unsubmitted task for the next count.
            until("new task") { tasks.loadAll().count { !it.isSubmitted } == 1 }
        }
        shadowOf(page).clickMenuItem(R.id.menu_record)
        val history = open(page, RecordHistoryActivity::class.java)
        until("history") { history.findViewById<RecyclerView>(R.id.rv).childCount == 2 }
        // History lists the newest stocktake first.
        assertEquals("(第二次)", rowText(history, 0, R.id.tv_remark))

        pick(history, 0, 0) // 查看列表
        val detail = open(history, RecordDetailActivity::class.java)
        until("detail") { detail.findViewById<TextView>(R.id.btn_submit).text == "重 复 提 交 (1/数量:1)" }
        detail.findViewById<View>(R.id.btn_submit).performClick()
        waitDialog("重复提交成功")
        // Resubmitting sends the task's rows again. The upload holds K5001 with count 1, and the
        // server keeps a stocktake with remark 重复提交 under the upload's submitId.
        val (submitId, records) = upload()
        assertEquals(setOf("K5001,1"), records)
        val again = stocktakes().single { it["rec_outer_oid"].asString == submitId }
        assertEquals("重复提交", again["remark"].asString)
        assertEquals("6901000000066", again.getAsJsonArray("goods")[0].asJsonObject["b"].asString)

        pick(history, 1, 2) // 本地删除
        click(waitDialog("是否要删除本地记录"), R.id.btn_positive)
        // Deleting the older row locally leaves the newer one.
        until("one left") { history.findViewById<RecyclerView>(R.id.rv).childCount == 1 }
        assertEquals("(第二次)", rowText(history, 0, R.id.tv_remark))

        shadowOf(history).clickMenuItem(R.id.menu_clear)
        val clear = waitDialog("是否要删除本地所有历史记录")
        // The clear-all button stays disabled during a count-down, so the wait allows up to 8
        // seconds.
        until("count-down", 8000) { clear.findViewById<View>(R.id.btn_positive).isEnabled }
        click(clear, R.id.btn_positive)
        until("cleared") { (history.findViewById<RecyclerView>(R.id.rv).adapter as BaseQuickAdapter<*, *>).data.isEmpty() }
        shadowOf(history).clickMenuItem(R.id.menu_clear)
        assertEquals("没有数据不需要删除", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anUploadReportsItsSuccessAlone() {
        RecordPusher.init(app)
        val states = CopyOnWriteArrayList<Int>()
        val item = RecordItem().apply { sysSkuId = "K1001"; stock = 2 }
        // The test waits for state 1 and fails on any negative state reported along the way.
        RecordPusher.execute(listOf(item), "2001", ReqUtils.genUUID()) { state, _, _ -> states += state }
        until("the upload", 20000) { 1 in states }
        assertEquals(listOf<Int>(), states.filter { it < 0 })
    }

    // ---- the host's and the web page's part -----------------------------------------------------

    /** The page's stocktake link: the PosInfo of staff 3001 (stubs/server/data.json) in base64. */
    private fun openTask(store: String = "2001"): RecordTaskActivity {
        val main = openMain()
        // Builds the PosInfo JSON with store_id taken from store, so a test can name a store the
        // server refuses. It is sent base64-encoded without line breaks in the inputgoods link.
        val pos = """{"encryptData":"pos-3001-7c1e","encryptSignKey":"5f2b9c7e1a4d8e3f6b0c2a9d7e4f1b3c",""" +
                """"JXC_HOST":"https://jxc.beta-retail.example","COOKIE":"seller=pos-3001-7c1e","store_id":"$store","staff_id":"3001"}"""
        openLink(main, "inputgoods://" + Base64.encodeToString(pos.toByteArray(), Base64.NO_WRAP))
        return open(main, RecordTaskActivity::class.java)
    }

    /** Like waitFor, letting the main looper's clock run on (layout frames, delayed posts). */
    private fun until(what: String, timeoutMs: Long = 15000, done: () -> Boolean) = waitFor(what, timeoutMs) { idleFor(20); done() }

    /** Taps submit and confirms with [remark]. */
    private fun submit(page: Activity, remark: String) {
        page.findViewById<View>(R.id.btn_submit).performClick()
        val confirm = waitDialog("提交确认")
        confirm.findViewById<EditText>(R.id.et_code).setText(remark)
        click(confirm, R.id.btn_positive)
    }

    private fun submitText(page: Activity) = page.findViewById<TextView>(R.id.btn_submit).text.toString()

    /** The showing dialog whose title or text is [text]. */
    private fun waitDialog(text: String): Dialog {
        // Finds the last showing dialog whose tv_title or tv_content equals the text. Dialogs
        // lacking those views are skipped by the null checks.
        var found: Dialog? = null
        until("dialog $text") {
            found = ShadowDialog.getShownDialogs().lastOrNull { d ->
                d.isShowing && listOf(R.id.tv_title, R.id.tv_content).any { d.findViewById<TextView>(it)?.text?.toString() == text }
            }
            found != null
        }
        return found!!
    }

    private fun click(dialog: Dialog, button: Int) {
        dialog.findViewById<View>(button).performClick()
        idleFor(100)
    }

    /**
     * Gives an empty string while the row is not laid out yet, so until can keep polling it.
     */
    private fun rowText(page: Activity, row: Int, id: Int) =
        page.findViewById<RecyclerView>(R.id.rv).getChildAt(row)?.findViewById<TextView>(id)?.text?.toString() ?: ""

    /** Taps history row [row] and chooses option [option] of its menu. */
    private fun pick(history: Activity, row: Int, option: Int) {
        history.findViewById<RecyclerView>(R.id.rv).getChildAt(row).findViewById<View>(R.id.item).performClick()
        val options = waitDialog("请选择")
        val list = options.findViewById<RecyclerView>(R.id.rv_items)
        // The options list fills after the dialog shows, so its three entries are waited for
        // before one is tapped.
        until("options") { list.childCount == 3 }
        list.getChildAt(option).findViewById<View>(R.id.cl_item).performClick()
        click(options, R.id.btn_positive)
    }

    // ---- what the stand-in server holds -----------------------------------------------------------

    private val store = File("stubs/server/store")

    /**
     * A missing stocktakes directory gives an empty list through orEmpty.
     */
    private fun stocktakes(): List<JsonObject> =
        File(store, "stocktakes").listFiles().orEmpty().map { JsonParser.parseString(it.readText()).asJsonObject }

    private fun stocktake(no: String) = JsonParser.parseString(File(store, "stocktakes/$no.json").readText()).asJsonObject

    /** Runs the last upload the pages started, as the system would: its submitId and the records of the object stored. */
    private fun upload(): Pair<String, Set<String>> {
        // Drains every service start recorded so far and keeps the last UploadRecordService
        // intent.
        val intent = generateSequence { shadowOf(app).nextStartedService }
            .last { it.component?.className == UploadRecordService::class.java.name }
        // The extra ending in .txt is the file name. The submitId is what follows its first dash,
        // without the suffix.
        val name = intent.extras!!.keySet().map { intent.extras!!.get(it).toString() }.single { it.endsWith(".txt") }
        val submitId = name.removeSuffix(".txt").substringAfter("-")
        Robolectric.buildService(UploadRecordService::class.java, intent).create().startCommand(0, 1)
        // The uploaded object is stored under today's date and store 2001.
        val file = File(store, "s3/mdfs/mdfs/log/${LocalDate.now()}/inventory/2001/$submitId.txt")
        until("upload of $file", 20000) { file.exists() }
        // Records are separated by |::|. Empty pieces are dropped, and duplicates merge in the
        // set.
        return submitId to file.readText().split("|::|").filter { it.isNotEmpty() }.toSet()
    }
}
