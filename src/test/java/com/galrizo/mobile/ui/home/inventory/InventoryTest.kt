package com.galrizo.mobile.ui.home.inventory

import android.content.Intent
import android.util.Base64
import android.view.View
import android.widget.TextView
import com.galrizo.mobile.App
import com.galrizo.mobile.R
import com.galrizo.mobile.host.AppTest
import com.galrizo.mobile.host.scanCode
import com.galrizo.mobile.utils.MkvUtils
import com.galrizo.mobile.widget.dialog.ProgressingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Logs in, lets the web page hand over its credentials with `inputgoods://` and starts the old inventory screen. */
fun AppTest.openInventory(token: String = "pos-3001-7c1e"): ActivityController<InventoryActivity> {
    val main = openMain()
    val pos = """{"encryptData":"$token","JXC_HOST":"https://jxc.beta-retail.example","COOKIE":"seller=$token","store_id":"2001","staff_id":"3001"}"""
    openLink(main, "inputgoods://" + Base64.encodeToString(pos.toByteArray(), Base64.NO_WRAP))
    return Robolectric.buildActivity(InventoryActivity::class.java, Intent(app, InventoryActivity::class.java)).setup()
}

/** The text of the message dialog showing now, if any. */
private fun dialogText(): String? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    ?.findViewById<TextView>(R.id.tv_content)?.text?.toString()

/** J36: the old stocktake screens, started by the host with explicit intents. */
class InventoryTest : AppTest() {

    private fun tap(id: Int) {
        ShadowDialog.getLatestDialog().findViewById<TextView>(id).performClick()
        idleFor(100)
    }

    @Test
    fun scannedBarcodesAreLookedUpCountedAndKeptUnderTheSubmitId() {
        val screen = openInventory().get()
        val save = screen.findViewById<TextView>(R.id.btn_save)
        scanCode(screen, "6901000000011")
        waitFor("the first scan") { save.text == "保 存 (1/数量:1)" }
        scanCode(screen, "6901000000011")
        waitFor("the second scan") { save.text == "保 存 (1/数量:2)" }

        val rows = (app as App).mDaoSession.inventoryDetailDao.loadAll()
        assertEquals(listOf("纯棉T恤" to 2), rows.map { it.name to it.stock })
        assertEquals(MkvUtils.getString(app, "INVENTORY_SUBMIT_ID"), rows[0].submitId)

        save.performClick()
        assertEquals("保存成功,是否继续盘点?", dialogText())
        tap(R.id.btn_negative)
        val confirm = open(screen, InventoryConfirmActivity::class.java)
        val finish = confirm.findViewById<TextView>(R.id.btn_Finish)
        waitFor("the kept rows") { finish.text == "完 成 清 点 (1/数量:2)" }
        assertEquals(View.VISIBLE, finish.visibility)
    }

    @Test
    fun finishingIsRefusedWhileRowsAreNotUploaded() {
        val screen = openInventory().get()
        scanCode(screen, "6901000000035")
        waitFor("the scan") { screen.findViewById<TextView>(R.id.btn_save).text == "保 存 (1/数量:1)" }
        val confirm = Robolectric.buildActivity(InventoryConfirmActivity::class.java).setup().get()
        val finish = confirm.findViewById<TextView>(R.id.btn_Finish)
        waitFor("the kept rows") { finish.text == "完 成 清 点 (1/数量:1)" }
        finish.performClick()
        tap(R.id.btn_positive)
        // nothing uploads rows (sync events 6/7/8 have no subscriber), so D2 is never sent
        assertEquals("后台有1条数据未完成上传\n您可以左滑点击上传或下拉刷新列表\n[ 注: 列表左边灰色●标记为还未上传 ]", dialogText())
    }

    @Test
    fun searchScreenSearchesTheTypedKeyword() {
        val screen = openInventory().get()
        screen.findViewById<TextView>(R.id.et_product).text = "牛仔"
        screen.findViewById<TextView>(R.id.tv_query).performClick()
        val search = open(screen, SearchActivity::class.java)
        assertEquals("牛仔", search.findViewById<TextView>(R.id.et_product).text.toString())
        idleFor(500)
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading is ProgressingDialog && loading.isShowing)
        waitFor("the answer") { !loading.isShowing }
        // SearchPresenter never hands its list to the screen (onSearchSuccess is never called)
        assertEquals(loading, ShadowDialog.getLatestDialog())
    }

    @Test
    fun theServersRefusalsAreShown() {
        val screen = openInventory(token = "expired").get()
        scanCode(screen, "6901000000011")
        waitFor("the lookup") { dialogText() == "token无效,请重新登录" }
        tap(R.id.btn_negative)

        screen.findViewById<TextView>(R.id.tv_query).performClick()
        open(screen, SearchActivity::class.java)
        idleFor(500)
        waitFor("the search") { dialogText() == "token无效,请重新登录" }
    }
}
