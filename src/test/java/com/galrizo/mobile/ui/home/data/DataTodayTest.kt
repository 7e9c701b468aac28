/*
 * Checks today's sales screen, and the store and brand screens opened from its rows, against
 * rankings that SalesData works out from the data the server answers with. Each screen loads its
 * list asynchronously, so every check polls the visible names until they equal the expected
 * ranking. A ranking is chosen by pairs of group type, trade type, sort type and sort direction,
 * where -1 means descending and 1 ascending.
 */
package com.galrizo.mobile.ui.home.data

import android.app.Activity
import android.content.Intent
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galrizo.mobile.R
import com.galrizo.mobile.host.AppTest
import com.galrizo.mobile.ui.home.data.center.DataCenterActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class DataTodayTest : AppTest() {

    private fun openToday(): DataTodayActivity {
        // The extras supply the host, token and cookie directly, so the screen opens without going
        // through the data center.
        val intent = Intent(app, DataTodayActivity::class.java)
            .putExtra("arg_host", SalesData.HOST).putExtra("arg_token", SalesData.TOKEN).putExtra("arg_cookie", "seller=${SalesData.TOKEN}")
        // the screen's own first ranking is in before a test taps, so no two answers can cross
        return Robolectric.buildActivity(DataTodayActivity::class.java, intent).setup().get().also { waitForRows(it, goods()) }
    }

    /** The goods ranking the screen starts with, and returns to on its left tab. */
    private fun goods() = ranked(SalesData.rank("group_type" to 1, "trade_type" to 1, "sort_type" to 1, "sort_sing" to -1), "goods_name")

    /**
     * The today screen lists its rows in rv_today and the store and brand screens in rv_product.
     * All three show the row name in tv_h2.
     */
    private fun Activity.names() = SalesData.texts(findViewById(if (this is DataTodayActivity) R.id.rv_today else R.id.rv_product), R.id.tv_h2)

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * SalesData.cards puts the expected header and the screen into the same form, and the check
     * polls until the two match.
     */
    private fun assertCards(screen: Activity, h: JsonObject) = SalesData.cards(h).let { waitFor("cards $it") { SalesData.cards(screen) == it } }

    /**
     * Keeps one field per row in row order, so rows in a different order fail the comparison.
     */
    private fun ranked(rows: List<JsonObject>, field: String) = rows.map { it[field].asString }

    /**
     * Polls until the names on screen equal the expected list, so a stale or partly loaded list
     * keeps it waiting.
     */
    private fun waitForRows(screen: Activity, expected: List<String>) {
        waitFor("rows $expected") { screen.names() == expected }
    }

    @Test
    fun theOverviewArrowOpensTodaysCardsAndGoodsRanking() {
        val main = openMain()
        // The inventory link carries the POS info in Base64, which opens the data center.
        openLink(main, "inventory://" + Base64.encodeToString(SalesData.POS_INFO.toByteArray(), Base64.NO_WRAP))
        val center = open(main, DataCenterActivity::class.java)
        center.findViewById<View>(R.id.today_arrow_right).performClick()
        val today = open(center, DataTodayActivity::class.java)
        // Group type 1 is goods, ranked by sort type 1 descending, which is also the ranking
        // openToday waits for.
        val goods = ranked(SalesData.rank("group_type" to 1, "trade_type" to 1, "sort_type" to 1, "sort_sing" to -1), "goods_name")
        waitForRows(today, goods)
        assertCards(today, SalesData.header())
        // 34200 fen received today (stubs/server/data.json), nothing returned
        assertEquals(listOf("342.00", "0.0"), listOf(today.text(R.id.tv_sale_amount_real), today.text(R.id.tv_return_amount)))
    }

    @Test
    fun theGroupTabsAndTheHeadersChangeTheRanking() {
        val today = openToday()
        today.findViewById<View>(R.id.rb_center).performClick()
        // The centre tab ranks stores (group 6), the right tab ranks brands (group 2) and the left
        // tab ranks goods (group 1).
        waitForRows(today, ranked(SalesData.rank("group_type" to 6, "trade_type" to 1, "sort_type" to 1, "sort_sing" to -1), "store_name"))
        today.findViewById<View>(R.id.rb_right).performClick()
        waitForRows(today, ranked(SalesData.rank("group_type" to 2, "trade_type" to 1, "sort_type" to 1, "sort_sing" to -1), "brand_name"))
        today.findViewById<View>(R.id.rb_left).performClick()
        // the goods ranking is in before a header is tapped, so the two answers cannot cross
        waitForRows(today, goods())
        // each header tap flips the direction, starting from descending: amount ascending, then stock descending
        today.findViewById<View>(R.id.tv_h4).performClick()
        // One tap on the amount header gives sort type 2 with the direction changed from -1 to 1.
        waitForRows(today, ranked(SalesData.rank("group_type" to 1, "trade_type" to 1, "sort_type" to 2, "sort_sing" to 1), "goods_name"))
        today.findViewById<View>(R.id.tv_h5).performClick()
        // The stock header is sort type 3 and sorts descending, with direction -1.
        val byStock = SalesData.rank("group_type" to 1, "trade_type" to 1, "sort_type" to 3, "sort_sing" to -1)
        waitForRows(today, ranked(byStock, "goods_name"))
        // The stock column shows each row's count_num, in the same order as the names.
        assertEquals(byStock.map { it["count_num"].asString }, SalesData.texts(today.findViewById(R.id.rv_today), R.id.tv_h5))
    }

    /** Taps the first row of the [tab] ranking (group [group]) and checks the [key] screen it opens, whose goods are grouped by [goodsGroup]. */
    private fun <T : Activity> assertFirstRowOpens(today: DataTodayActivity, tab: Int, group: Int, key: String, type: Class<T>, goodsGroup: Int): Pair<T, Pair<String, String>> {
        today.findViewById<View>(tab).performClick()
        val rows = SalesData.rank("group_type" to group, "trade_type" to 1, "sort_type" to 1, "sort_sing" to -1)
        waitForRows(today, ranked(rows, "${key}_name"))
        // Taps the first row, which SalesData.rows takes from the list's row views.
        SalesData.rows(today.findViewById(R.id.rv_today))[0].performClick()
        val screen = open(today, type)
        // The id pair filters both the goods ranking and the cards of the screen that opens, so
        // they cover only that store or brand.
        val id = "${key}_id" to rows[0]["${key}_id"].asString
        assertEquals(rows[0]["${key}_name"].asString, screen.text(R.id.tvTitle))
        // The goods on the opened screen are ranked with the group the caller passes: 6 for a
        // store and 1 for a brand.
        waitForRows(screen, ranked(SalesData.rank("group_type" to goodsGroup, id, "trade_type" to 1, "sort_type" to 1, "sort_sing" to -1), "goods_name"))
        assertCards(screen, SalesData.header(id))
        return screen to id
    }

    @Test
    fun aStoreRowOpensThatStoresDataAndABrandRowThatBrands() {
        val today = openToday()
        assertFirstRowOpens(today, R.id.rb_center, 6, "store", DataStoreActivity::class.java, 6)
        // Both tabs use the same today screen, so the store check has to leave it on the store tab
        // before the brand tab is tapped.
        assertFirstRowOpens(today, R.id.rb_right, 2, "brand", DataBrandActivity::class.java, 1)
    }

    @Test
    fun theBrandScreensHeadersSortTheColumnsTheyName() {
        val (brand, id) = assertFirstRowOpens(openToday(), R.id.rb_right, 2, "brand", DataBrandActivity::class.java, 1)
        assertEquals(listOf("销量", "库存"), listOf(brand.text(R.id.tv_h3), brand.text(R.id.tv_h5)))
        brand.findViewById<View>(R.id.tv_h5).performClick()
        // On the brand screen, one tap on the stock header gives sort type 3 ascending, with
        // direction 1.
        val byStock = SalesData.rank("group_type" to 1, id, "trade_type" to 1, "sort_type" to 3, "sort_sing" to 1)
        waitForRows(brand, ranked(byStock, "goods_name"))
        val list = brand.findViewById<RecyclerView>(R.id.rv_product)
        assertEquals(byStock.map { it["count_num"].asString }, SalesData.texts(list, R.id.tv_h5))
        // The sales column tv_h3 shows each row's num, in the same order as the stock column.
        assertEquals(byStock.map { it["num"].asString }, SalesData.texts(list, R.id.tv_h3))
    }
}
