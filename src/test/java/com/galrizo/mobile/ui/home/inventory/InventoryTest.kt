package com.galrizo.mobile.ui.home.inventory

import android.content.Intent
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrizo.mobile.App
import com.galrizo.mobile.R
import com.galrizo.mobile.host.AppTest
import com.galrizo.mobile.host.MqttAppTest
import com.galrizo.mobile.host.scanCode
import com.galrizo.mobile.utils.MkvUtils
import com.galrizo.mobile.widget.dialog.ProgressingDialog
import com.google.gson.JsonParser
import me.yokeyword.indexablerv.IndexableLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Logs in, lets the web page hand over its credentials with `inputgoods://` and starts the old inventory screen. */
fun AppTest.openInventory(token: String = "pos-3001-7c1e", store: String = "2001"): ActivityController<InventoryActivity> {
    // The link is opened on the logged-in main screen, so the log-in has to come first.
    val main = openMain()
    // The token appears twice, as encryptData and inside the seller cookie. store_id picks the
    // store, and aRefusedUploadIsShownAndFinishingWaitsForIt passes "2999" so the server refuses
    // the uploads.
    val pos = """{"encryptData":"$token","JXC_HOST":"https://jxc.beta-retail.example","COOKIE":"seller=$token","store_id":"$store","staff_id":"3001"}"""
    // NO_WRAP keeps the Base64 text free of line breaks, so it stays one unbroken link.
    openLink(main, "inputgoods://" + Base64.encodeToString(pos.toByteArray(), Base64.NO_WRAP))
    // setup() runs create, start and resume, so the returned screen can take scans at once.
    return Robolectric.buildActivity(InventoryActivity::class.java, Intent(app, InventoryActivity::class.java)).setup()
}

/** The text of the message dialog showing now, if any. */
private fun dialogText(): String? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    ?.findViewById<TextView>(R.id.tv_content)?.text?.toString()

/** The old stocktake screens, started by the host with explicit intents. */
class InventoryTest : MqttAppTest() {

    // Acts on the latest dialog only, so a dialog must have been shown first. The 100 ms idle lets
    // the work the click posts run before the next check.
    private fun tap(id: Int) {
        ShadowDialog.getLatestDialog().findViewById<TextView>(id).performClick()
        idleFor(100)
    }

    @Test
    fun scannedBarcodesAreLookedUpCountedAndKeptUnderTheSubmitId() {
        val screen = openInventory().get()
        val save = screen.findViewById<TextView>(R.id.btn_save)
        // Scanning the same code again raises the quantity but not the product count: two scans
        // give (1/数量:2), not (2/数量:2).
        scanCode(screen, "6901000000011")
        waitFor("the first scan") { save.text == "保 存 (1/数量:1)" }
        scanCode(screen, "6901000000011")
        waitFor("the second scan") { save.text == "保 存 (1/数量:2)" }

        // Both scans merge into one stored row whose stock is 2.
        val rows = (app as App).mDaoSession.inventoryDetailDao.loadAll()
        assertEquals(listOf("纯棉T恤" to 2), rows.map { it.name to it.stock })
        // The row takes the submit id that is current when it is stored, which ties it to the
        // server stocktake later.
        assertEquals(MkvUtils.getString(app, "INVENTORY_SUBMIT_ID"), rows[0].submitId)

        // Saving asks whether to continue counting; the negative button leads on to the confirm
        // list.
        save.performClick()
        assertEquals("保存成功,是否继续盘点?", dialogText())
        tap(R.id.btn_negative)
        val confirm = open(screen, InventoryConfirmActivity::class.java)
        val finish = confirm.findViewById<TextView>(R.id.btn_Finish)
        // The confirm page counts the same stored rows, so it repeats 1 product and quantity 2.
        waitFor("the kept rows") { finish.text == "完 成 清 点 (1/数量:2)" }
        assertEquals(View.VISIBLE, finish.visibility)
    }

    // countAndSave sets this, and aDeletedRowIsRevokedOnTheServer reuses it for its search step,
    // so that test must call countAndSave first.
    private lateinit var screen: InventoryActivity

    /** Counts two products on [screen], saves, and lets the log-in's background service upload the rows; returns the list page. */
    private fun countAndSave(store: String = "2001"): InventoryConfirmActivity {
        screen = openInventory(store = store).get()
        // The doc comment says the background service uploads the rows, so it is started before
        // any row is saved.
        runVoicePlayService()
        val save = screen.findViewById<TextView>(R.id.btn_save)
        scanCode(screen, "6901000000035")
        waitFor("the first scan") { save.text == "保 存 (1/数量:1)" }
        scanCode(screen, "6901000000035")
        waitFor("the second scan") { save.text == "保 存 (1/数量:2)" }
        scanCode(screen, "6901000000066")
        // Worked count: 6901000000035 twice, then 6901000000066 once, gives 2 products and
        // quantity 3.
        waitFor("the third scan") { save.text == "保 存 (2/数量:3)" }
        save.performClick()
        tap(R.id.btn_negative) // 查看列表
        return open(screen, InventoryConfirmActivity::class.java)
    }

    // Reloads from the database on every read, so a waitFor predicate sees rows the background
    // upload has changed.
    private val rows get() = (app as App).mDaoSession.inventoryDetailDao.loadAll()

    // Parses every stored stocktake file and keeps the one whose rec_outer_oid equals the submit
    // id. single throws if none or several match. orEmpty turns a missing directory into an empty
    // list, which then fails single.
    private fun stocktake(submitId: String) = File("stubs/server/store/stocktakes").listFiles().orEmpty()
        .map { JsonParser.parseString(it.readText()).asJsonObject }.single { it["rec_outer_oid"].asString == submitId }

    // Maps each goods entry's barcode b to its num string, e.g. "6901000000035" to "2". If a
    // barcode repeats, the last entry wins.
    private fun goods(submitId: String) =
        stocktake(submitId).getAsJsonArray("goods").associate { it.asJsonObject["b"].asString to it.asJsonObject["num"].asString }

    @Test
    fun countedRowsUploadInTheBackgroundAndFinishTheCount() {
        val confirm = countAndSave()
        val submitId = MkvUtils.getString(app, "INVENTORY_SUBMIT_ID")
        // The server is read only after both rows report isSync, because the uploads finish in the
        // background.
        waitFor("the uploads") { rows.size == 2 && rows.all { it.isSync } }
        assertEquals(mapOf("6901000000035" to "2", "6901000000066" to "1"), goods(submitId))

        val finish = confirm.findViewById<TextView>(R.id.btn_Finish)
        waitFor("the kept rows") { finish.text == "完 成 清 点 (2/数量:3)" }
        // A scan on the confirm page narrows the list to that code. The wait idles on each check
        // until the progress dialog has closed.
        scanCode(confirm, "6901000000066")
        waitFor("the list shown") { idleFor(100); ShadowDialog.getLatestDialog().let { it !is ProgressingDialog || !it.isShowing } }
        assertEquals(listOf("帆布袋"), names(confirm)) // the scanned code's row alone
        finish.performClick()
        tap(R.id.btn_positive)
        // Finishing asks for confirmation. Once it completes, the server stocktake's status reads
        // "2" and the local rows are removed.
        waitFor("the finish") { dialogText() == "清点完成" }
        assertEquals("2", stocktake(submitId)["status"].asString)
        assertTrue(rows.isEmpty())
    }

    @Test
    fun aDeletedRowIsRevokedOnTheServer() {
        val confirm = countAndSave()
        val submitId = MkvUtils.getString(app, "INVENTORY_SUBMIT_ID")
        waitFor("the uploads") { rows.size == 2 && rows.all { it.isSync } }
        val finish = confirm.findViewById<TextView>(R.id.btn_Finish)
        waitFor("the kept rows") { finish.text == "完 成 清 点 (2/数量:3)" }
        // Deleting asks for confirmation. The row stays stored but is marked unsynced until the
        // server revoke succeeds.
        rowOf(confirm, "帆布袋").findViewById<View>(R.id.tv_delete).performClick()
        tap(R.id.btn_positive)
        assertFalse(rows.single { it.name == "帆布袋" }.isSync)

        // Cleared so that the toast checked next can only come from the refresh.
        ShadowToast.reset()
        // The refresh sends the pending revoke. Afterwards the server goods hold only the T-shirt
        // barcode with its count of 2.
        confirm.findViewById<View>(R.id.iv_refresh).performClick()
        waitFor("the revoke") { rows.all { it.isSync } }
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast())
        assertEquals(mapOf("6901000000035" to "2"), goods(submitId))

        // found again on the search screen and added: the row is back and uploaded again
        screen.findViewById<TextView>(R.id.et_product).text = "FBD"
        screen.findViewById<TextView>(R.id.tv_query).performClick()
        val search = open(screen, SearchActivity::class.java)
        // Idles so the search request is sent and answered before the list is read.
        idleFor(500)
        val found = search.findViewById<RecyclerView>(R.id.rv)
        waitFor("the product found") { found.findViewById<View>(R.id.main) != null }
        // Choosing the result and saving on the search screen adds it back. The inventory count
        // returns to 2 products and quantity 3.
        found.findViewById<View>(R.id.main).performClick()
        search.findViewById<View>(R.id.btn_save).performClick()
        val save = screen.findViewById<TextView>(R.id.btn_save)
        waitFor("the row back") { save.text == "保 存 (2/数量:3)" }
        save.performClick()
        // Saving uploads again, restoring the bag's barcode with num 1 beside the earlier count.
        waitFor("the upload") { goods(submitId) == mapOf("6901000000035" to "2", "6901000000066" to "1") }
    }

    @Test
    fun aRefusedUploadIsShownAndFinishingWaitsForIt() {
        val confirm = countAndSave(store = "2999")
        // With store 2999 every upload is refused. Each row records one attempt and the refusal
        // message.
        waitFor("the refusals") { rows.size == 2 && rows.all { it.syncTimes == 1 } }
        assertEquals(listOf("门店不存在", "门店不存在"), rows.map { it.syncErrorMsg })

        val finish = confirm.findViewById<TextView>(R.id.btn_Finish)
        waitFor("the kept rows") { finish.text == "完 成 清 点 (2/数量:3)" }
        // Closes the dialogs the refusals opened, so dialogText then reads only the new answer.
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        rowOf(confirm, "帆布袋").findViewById<View>(R.id.tv_sync).performClick() // 上传 now
        waitFor("the answer") { dialogText() == "门店不存在" }
        // A manual upload counts as one more attempt, so this row now has 2.
        assertEquals(2, rows.single { it.name == "帆布袋" }.syncTimes)
        tap(R.id.btn_positive)

        finish.performClick()
        tap(R.id.btn_positive)
        // Finishing is held back while rows are unsynced, and the message counts the 2 pending
        // rows.
        assertEquals("后台有2条数据未完成上传\n您可以左滑点击上传或下拉刷新列表\n[ 注: 列表左边灰色●标记为还未上传 ]", dialogText())
    }

    /** The confirm page's row of the product [name]. */
    private fun rowOf(page: InventoryConfirmActivity, name: String): View {
        // Only children the RecyclerView has laid out are searched, so the row must be on screen.
        // single fails if the name matches no row or more than one.
        val list = page.findViewById<IndexableLayout>(R.id.index_rv_layout).recyclerView
        return (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.tv_prd_name)?.text?.toString() == name }
    }

    /** The names of the confirm page's rows shown. */
    private fun names(page: InventoryConfirmActivity): List<String> {
        // Children with no tv_prd_name view are skipped, so the result lists product rows only.
        val list = page.findViewById<IndexableLayout>(R.id.index_rv_layout).recyclerView
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_prd_name)?.text?.toString() }
    }

    @Test
    fun searchScreenListsTheProductsFound() {
        val screen = openInventory().get()
        screen.findViewById<TextView>(R.id.et_product).text = "FBD"
        screen.findViewById<TextView>(R.id.tv_query).performClick()
        val search = open(screen, SearchActivity::class.java)
        assertEquals("FBD", search.findViewById<TextView>(R.id.et_product).text.toString())
        idleFor(500)
        val list = search.findViewById<RecyclerView>(R.id.rv)
        waitFor("the answer") { list.findViewById<TextView>(R.id.tv_prd_name) != null }
        // The adapter holds exactly one result for FBD.
        assertEquals(1, (list.adapter as BaseQuickAdapter<*, *>).data.size)
        assertEquals("帆布袋", list.findViewById<TextView>(R.id.tv_prd_name).text.toString())

        // chosen, then tapped again before the list is laid out anew: that tap has no row
        val row = list.findViewById<View>(R.id.main)
        row.performClick()
        // The second click comes before the list is laid out again. The count stays at 1 product
        // and quantity 1, so that click adds nothing.
        row.performClick()
        idleFor(100)
        assertEquals("添 加 (1/数量:1)", search.findViewById<TextView>(R.id.btn_save).text.toString())
    }

    @Test
    fun theServersRefusalsAreShown() {
        // With the token "expired" the server refuses. The scan lookup and the search both show
        // the refusal in a dialog.
        val screen = openInventory(token = "expired").get()
        scanCode(screen, "6901000000011")
        waitFor("the lookup") { dialogText() == "token无效,请重新登录" }
        // Closes the lookup's dialog so that the search's own dialog is the one read next.
        tap(R.id.btn_negative)

        screen.findViewById<TextView>(R.id.tv_query).performClick()
        open(screen, SearchActivity::class.java)
        idleFor(500)
        waitFor("the search") { dialogText() == "token无效,请重新登录" }
    }
}
