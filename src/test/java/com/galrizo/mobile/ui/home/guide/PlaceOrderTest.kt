package com.galrizo.mobile.ui.home.guide

import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galrizo.mobile.R
import com.galrizo.mobile.bean.PrinterInfo
import com.galrizo.mobile.host.AppTest
import com.galrizo.mobile.host.SCANNER
import com.galrizo.mobile.host.digits
import com.galrizo.mobile.host.scanCode
import com.galrizo.mobile.host.type
import com.galrizo.mobile.ui.home.printer.AddPrinterActivity
import com.galrizo.mobile.ui.home.printer.PrinterActivity
import com.galrizo.mobile.ui.scan.ScanProductActivity
import com.galrizo.mobile.ui.scan.showToCamera
import com.galrizo.mobile.utils.MkvUtils
import com.galrizo.mobile.utils.WeightBarcodeParser
import com.galrizo.mobile.widget.dialog.ProgressingDialog
import com.google.zxing.BarcodeFormat
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class PlaceOrderTest : AppTest() {

    @Test
    fun guideOrderFromTheLinkIsPrintedOnAPrinterAddedByHand() {
        val page = openPlaceOrder()
        // Scanning the same code twice raises one line's count instead of adding a second line.
        scan(page, "6901000000011")
        scan(page, "6901000000011")
        scan(page, "6901000000059")
        search(page, "ZTNZK")
        // The search result opens a dialog for its SKU, and confirming that dialog adds the line.
        click(item(page.findViewById(R.id.sv_rv_search_view), 0).findViewById(R.id.item_main_view))
        val spu = ShadowDialog.getLatestDialog()
        assertEquals("直筒牛仔裤", spu.findViewById<TextView>(R.id.tv_title).text.toString())
        click(spu.findViewById(R.id.btn_positive))
        settle()
        assertEquals(listOf("纯棉T恤 6901000000011 x2", "联营羊绒围巾 6901000000059 x1", "直筒牛仔裤 6901000000035 x1"), rows(page))

        // The line at index 1 is the scarf, and its price is set by hand.
        setPrice(page, 1, "70")
        assertEquals("70.00", row(page, 1).findViewById<TextView>(R.id.tv_prd_real_price).text.toString())

        // Adds a printer by hand; saving closes both printer screens.
        click(page.findViewById(R.id.ivPrinterSetting))
        val printers = open(page, AddPrinterActivity::class.java)
        click(printers.findViewById(R.id.iv_add_printer))
        val printer = open(printers, PrinterActivity::class.java)
        // A serial unique to this run lets assertPrinted find exactly one ticket.
        val sn = "SN-" + System.currentTimeMillis()
        printer.findViewById<EditText>(R.id.etSn).setText(sn)
        click(printer.findViewById(R.id.tvSaveSetting))
        assertEquals("保存成功", warning())
        assertTrue(printer.isFinishing && printers.isFinishing)

        print(page)
        settle()
        assertEquals("开票成功", ShadowToast.getTextOfLatestToast())
        // A printed order empties the cart.
        assertEquals(0, rows(page).size)
        // The payable 317.00 is 118.00 + 70.00 + 129.00; the original total of 335.00 counts the
        // scarf at its 88.00.
        assertPrinted(sn,
                "导购: 李导购(3002)",
                "纯棉T恤 红色 M x2  59.00  118.00",
                "联营羊绒围巾 驼色 x1  70.00  70.00",
                "直筒牛仔裤 蓝色 30 x1  129.00  129.00",
                "原价合计 335.00  应付 317.00")
    }

    @Test
    fun theCameraAndAManualCodeAddProducts() {
        val page = openPlaceOrder()
        click(page.findViewById(R.id.fabScanProduct))
        val camera = open(page, ScanProductActivity::class.java)
        // The code shown to the camera is read, which closes the camera screen and looks the code
        // up.
        showToCamera(camera, "6901000000035", BarcodeFormat.EAN_13)
        assertTrue(camera.isFinishing)
        settle()
        click(page.findViewById(R.id.iv_manual))
        val manual = ShadowDialog.getLatestDialog()
        manual.findViewById<EditText>(R.id.et_code).setText("6901000000042")
        click(manual.findViewById(R.id.btn_positive))
        settle()
        // the second is out of stock but may be sold below zero
        assertEquals(listOf("直筒牛仔裤 6901000000035 x1", "直筒牛仔裤 6901000000042 x1"), rows(page))
    }

    @Test
    fun scannerKeysAreReadOnlyFromADeviceOtherThanTheVirtualKeyboard() {
        val page = openPlaceOrder()
        // the same keys typed on the phone's own keyboard are no scan, not even after a pause
        type(page, "Virtual", digits("6901000000011"))
        idleFor(600)
        assertEquals(0, rows(page).size)
        // The same digits sent from the SCANNER device are read as a code.
        type(page, SCANNER, digits("6901000000011"))
        idleFor(600)

        settle()
        assertEquals(listOf("纯棉T恤 6901000000011 x1"), rows(page))
        // Shift gives the next key its shifted character, other keys are read in lower case
        type(page, SCANNER, listOf(KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_B,
                KeyEvent.KEYCODE_MINUS, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_ENTER))
        settle()
        assertEquals("没有找到该商品:商品不存在:Ab-1", warning())
    }

    @Test
    fun weighedAndOutOfStockGoodsAreRefused() {
        val page = openPlaceOrder()
        // flag 21, goods code 10086, amount and weight: the weighed nuts
        scan(page, "211008601234005678")
        assertEquals("不支持称重商品开票", warning())
        // amount 2.01 for 2.000 kg is 1.005 a kg, and 1.00 a kg for 0.015 kg comes to 0.015: both round up
        assertEquals(101L, WeightBarcodeParser.parse("211008600201020000").price)
        assertEquals(2L, WeightBarcodeParser.getTotal(100, 0.015))
        // another flag is not a weight code
        scan(page, "221008601234005678")
        assertEquals("没有找到该商品:商品不存在:221008601234005678", warning())
        // The stock check refuses this line, so the cart is still empty after all three codes.
        scan(page, "6901000000028")
        assertEquals("纯棉T恤库存不足", warning())
        assertEquals(0, rows(page).size)
    }

    @Test
    fun keywordSearchByNameAddsASingleSkuAndRefusesGoodsOffSale() {
        val page = openPlaceOrder()
        click(page.findViewById(R.id.ivSearch))
        click(page.findViewById(R.id.tv_search_mode))
        val modes = ShadowDialog.getLatestDialog()
        // The third entry (index 2) of the search-mode dialog switches to search by name, which
        // the hint then shows.
        click(item(modes.findViewById(R.id.rv_items), 2).findViewById(R.id.cl_item))
        click(modes.findViewById(R.id.btn_positive))
        assertEquals("请输入商品名称", page.findViewById<EditText>(R.id.sv_et_input).hint.toString())
        search(page, "帆布")
        val results = page.findViewById<RecyclerView>(R.id.sv_rv_search_view)
        // A product with a single SKU is added on tap, without the SKU dialog seen in the first
        // test.
        assertEquals("(共1种规格)", item(results, 0).findViewById<TextView>(R.id.tv_prd_sku_count).text.toString())
        click(item(results, 0).findViewById(R.id.item_main_view))
        settle()
        assertEquals(listOf("帆布袋 6901000000066 x1"), rows(page))
        search(page, "棒球帽")
        click(item(results, 0).findViewById(R.id.item_main_view))
        // An off-sale product only raises a toast, and the cart keeps its one line.
        assertEquals("已下架商品不能售卖!", ShadowToast.getTextOfLatestToast())
        assertEquals(1, rows(page).size)
    }

    @Test
    fun theLinkNeedsItsJsonAndTheServerRefusesAWrongPageKey() {
        // With no extras, the screen finishes after a toast.
        val bare = Robolectric.buildActivity(PlaceOrderActivity::class.java).setup().get()
        assertEquals("缺少参数", ShadowToast.getTextOfLatestToast())
        assertTrue(bare.isFinishing)
        val main = openMain()
        // The link carries base64 of text that is not complete JSON, so the screen it opens
        // finishes with a parse toast.
        openLink(main, "placeorder://" + Base64.encodeToString("{staff_id".toByteArray(), Base64.NO_WRAP))
        assertTrue(open(main, PlaceOrderActivity::class.java).isFinishing)
        assertEquals("Json解析错误", ShadowToast.getTextOfLatestToast())

        // A sign key other than the seller's still lets the screen open; the server refuses the
        // search that follows.
        openLink(main, guideLink { it.put("encryptSignKey", "0000111122223333") })
        val page = open(main, PlaceOrderActivity::class.java)
        search(page, "CMTX")
        assertEquals("签名错误", warning())
    }

    @Test
    fun aPhoneNumberLooksUpTheMember() {
        val page = openPlaceOrder()
        // An 11-digit phone number in the search box opens a member dialog.
        search(page, "13900139000")
        val member = ShadowDialog.getLatestDialog()
        assertEquals("会员信息", member.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("赵会员\n\n金卡会员[9.5折]\n\n积分:  1280\n\n生日:  1990-05-20",
                member.findViewById<TextView>(R.id.tv_content).text.toString())
        click(member.findViewById(R.id.btn_negative))
        // An unknown number shows a warning instead.
        search(page, "13600136000")
        assertEquals("会员不存在", warning())
    }

    @Test
    fun cartLinesAreRenamedRecountedRepricedAndRemovedWithinTheirPermissions() {
        val page = openPlaceOrder()
        scan(page, "6901000000011")
        scan(page, "6901000000059")
        // The first line can be neither renamed nor repriced; each tap only shows a warning.
        click(row(page, 0).findViewById(R.id.ll_name))
        assertEquals("非联营商品不支改名称", warning())
        click(row(page, 0).findViewById(R.id.tv_prd_real_price))
        assertEquals("该商品不支持改价", warning())

        click(row(page, 1).findViewById(R.id.ll_name))
        val rename = ShadowDialog.getLatestDialog()
        // An empty name is refused with a toast, and the dialog stays open for the next try.
        rename.findViewById<EditText>(R.id.et_name).setText("")
        click(rename.findViewById(R.id.btn_positive))
        assertEquals("请输入商品名称", ShadowToast.getTextOfLatestToast())
        rename.findViewById<EditText>(R.id.et_name).setText("羊绒围巾")
        click(rename.findViewById(R.id.btn_positive))

        click(row(page, 0).findViewById(R.id.tv_prd_count))
        val count = ShadowDialog.getLatestDialog()
        count.findViewById<EditText>(R.id.et_count).setText("3")
        click(count.findViewById(R.id.btn_positive))
        assertEquals(listOf("纯棉T恤 6901000000011 x3", "羊绒围巾 6901000000059 x1"), rows(page))

        // confirmed untouched, the price dialog keeps the price it shows
        click(row(page, 1).findViewById(R.id.tv_prd_real_price))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive))
        assertEquals("88.00", row(page, 1).findViewById<TextView>(R.id.tv_prd_real_price).text.toString())
        click(row(page, 1).findViewById(R.id.tv_prd_real_price))
        val price = ShadowDialog.getLatestDialog()
        // In discount mode, a value outside 0.1 to 10 is refused as soon as it is typed.
        click(price.findViewById(R.id.rb_discount))
        price.findViewById<EditText>(R.id.et_discount).setText("11")
        assertEquals("只能输入0.1-10", ShadowToast.getTextOfLatestToast())
        price.findViewById<EditText>(R.id.et_discount).setText("8")
        // 8 takes 80% of 88.00, so the line total becomes 70.40.
        click(price.findViewById(R.id.btn_positive))
        val scarf = row(page, 1)
        assertEquals("70.40", scarf.findViewById<TextView>(R.id.tv_prd_total).text.toString())
        // The subtotal view for the reduction appears once the discount applies.
        assertEquals(View.VISIBLE, scarf.findViewById<TextView>(R.id.tv_act_sub_total).visibility)

        click(row(page, 0).findViewById(R.id.tv_delete))
        assertEquals(listOf("羊绒围巾 6901000000059 x1"), rows(page))
        // Clearing the cart asks for confirmation first.
        click(page.findViewById(R.id.tv_prd_clear))
        val clear = ShadowDialog.getLatestDialog()
        assertEquals("确定要清空购物车吗?", clear.findViewById<TextView>(R.id.tv_content).text.toString())
        click(clear.findViewById(R.id.btn_positive))
        assertEquals(0, rows(page).size)
    }

    @Test
    fun printingNeedsAPrinterAndGoodsAndConfirmsZeroPrices() {
        val page = openPlaceOrder()
        // With no printer saved yet, printing opens AddPrinterActivity instead.
        print(page)
        assertEquals(AddPrinterActivity::class.java.name, nextStarted(page)!!.component!!.className)
        val sn = "SN-" + System.currentTimeMillis()
        // A default printer written straight to storage; its page value of 2 appears on the ticket
        // as the copy count.
        MkvUtils.setPrinter(app, PrinterInfo().apply { name = "前台"; this.sn = sn; isDefault = true; this.page = 2 })
        // Printing an empty cart is refused.
        print(page)
        assertEquals("请添加商品", warning())

        scan(page, "6901000000066")
        scan(page, "6901000000059")
        // a markup is charged in full; a zero price needs confirming
        setPrice(page, 0, "20")
        setPrice(page, 1, "0")
        // One zero-priced item: the confirm dialog counts it before the order is sent.
        print(page)
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals("本次开单含有1件价格为0元的商品", confirm.findViewById<TextView>(R.id.tv_content).text.toString())
        click(confirm.findViewById(R.id.btn_positive))
        settle()
        assertEquals("开票成功", ShadowToast.getTextOfLatestToast())
        // The payable 20.00 is 20.00 + 0.00.
        assertPrinted(sn,
                "帆布袋 米白 x1  20.00  20.00",
                "联营羊绒围巾 驼色 x1  0.00  0.00",
                "原价合计 108.00  应付 20.00",
                "份数: 2")
    }

    @Test
    fun anOrderTheServerRefusesKeepsTheCart() {
        val main = openMain()
        // An expired cookie makes the order call fail.
        openLink(main, guideLink { it.put("COOKIE", "seller=expired") })
        val page = open(main, PlaceOrderActivity::class.java)
        // A printer is set, so printing gets as far as the server.
        MkvUtils.setPrinter(app, PrinterInfo().apply { sn = "SN-REFUSED"; isDefault = true })
        scan(page, "6901000000011")
        print(page)
        settle()
        assertEquals("开票失败:登录已失效,请重新登录", ShadowToast.getTextOfLatestToast())
        // The refused order leaves its one line in the cart.
        assertEquals(1, rows(page).size)
    }

    // ---- host helpers ---------------------------------------------------------------------------

    /** The web page's placeorder link: base64 of the LoginInfo JSON of guide 3002 in the stand-in server's data. */
    private fun guideLink(change: (JSONObject) -> Unit = {}): String {
        // Reads the server's own data file, so the link's staff and sign key match what the server
        // checks.
        val data = JSONObject(File("stubs/server/data.json").readText())
        val staff = data.getJSONArray("staff").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
            .first { it.getString("staffId") == "3002" }
        val info = JSONObject()
            .put("HOST", "https://jxc.beta-retail.example")
            .put("COOKIE", "seller=" + staff.getString("encryptData"))
            .put("staff_id", staff.getString("staffId"))
            .put("encryptData", staff.getString("encryptData"))
            .put("encryptSignKey", data.getJSONObject("seller").getString("encryptSignKey"))
            .put("modifyPricePermission", true)
        // Lets a test change one field, such as the sign key or the cookie, before encoding.
        change(info)
        return "placeorder://" + Base64.encodeToString(info.toString().toByteArray(), Base64.NO_WRAP)
    }

    private fun openPlaceOrder(): PlaceOrderActivity {
        val main = openMain()
        openLink(main, guideLink())
        return open(main, PlaceOrderActivity::class.java)
    }

    /** The hardware scanner types [code] and Enter. */
    private fun scan(page: PlaceOrderActivity, code: String) {
        scanCode(page, code)
        settle()
    }

    /** Opens the search bar, types [key] and presses the keyboard's search key (one press a second is taken). */
    private fun search(page: PlaceOrderActivity, key: String) {
        click(page.findViewById(R.id.ivSearch))
        val input = page.findViewById<EditText>(R.id.sv_et_input)
        input.setText(key)
        // Thread.sleep lets a full second of real time pass since the previous press.
        Thread.sleep(1000)
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        settle()
    }

    /** Taps the print button (one tap a second is taken). */
    private fun print(page: PlaceOrderActivity) {
        // A full second of real time passes since the previous tap.
        Thread.sleep(1000)
        click(page.findViewById(R.id.tvPrint))
    }

    private fun setPrice(page: PlaceOrderActivity, line: Int, yuan: String) {
        click(row(page, line).findViewById(R.id.tv_prd_real_price))
        val price = ShadowDialog.getLatestDialog()
        price.findViewById<EditText>(R.id.et_amount).setText(yuan)
        click(price.findViewById(R.id.btn_positive))
    }

    /** Waits until the loading dialog of a server call is gone. */
    private fun settle() {
        // The short idle lets a loading dialog appear before the wait checks for it.
        idleFor(100)
        // Done when the latest dialog is not a ProgressingDialog, which includes having no dialog
        // at all, or when it is no longer showing.
        waitFor("the server's answer") { ShadowDialog.getLatestDialog().let { it !is ProgressingDialog || !it.isShowing } }
    }

    private fun click(view: View) {
        view.performClick()
        // Gives the looper 300 ms to run what the tap posted.
        idleFor(300)
    }

    /** The text of the warning dialog shown; taps its button. */
    private fun warning(): String {
        val dialog = ShadowDialog.getLatestDialog()
        // Fails if the latest dialog is already closed, so a stale dialog is never read.
        assertTrue(dialog.isShowing)
        val text = dialog.findViewById<TextView>(R.id.tv_content).text.toString()
        // Closing the dialog means the next warning() call reads a later one.
        click(dialog.findViewById(R.id.btn_negative))
        return text
    }

    /**
     * Throws if position i has no view holder, for example when that row is not laid out.
     */
    private fun item(list: RecyclerView, i: Int): View = list.findViewHolderForAdapterPosition(i)!!.itemView

    private fun row(page: PlaceOrderActivity, i: Int): View = item(page.findViewById(R.id.rv_product), i)

    private fun rows(page: PlaceOrderActivity): List<String> =
        (0 until page.findViewById<RecyclerView>(R.id.rv_product).adapter!!.itemCount).map {
            val v = row(page, it)
            // Each line reads as name, description and count, for example "… 6901000000011 x2".
            listOf(R.id.tv_prd_name, R.id.tv_prd_desc).joinToString(" ") { id -> v.findViewById<TextView>(id).text } +
                    " x" + v.findViewById<TextView>(R.id.tv_prd_count).text
        }

    /** The ticket the stand-in server printed on the cloud printer [sn] holds [lines]. */
    private fun assertPrinted(sn: String, vararg lines: String) {
        // The space after the serial keeps SN-1 from matching SN-10; single fails unless exactly
        // one ticket matches.
        val ticket = File("stubs/server/store/tickets").listFiles()!!.map { it.readText() }.single { it.contains("打印机: $sn ") }
        // Each expected line must appear somewhere in the ticket, and the whole ticket is shown on
        // failure.
        lines.forEach { assertTrue(ticket, ticket.contains(it)) }
    }

    companion object {
    }
}
