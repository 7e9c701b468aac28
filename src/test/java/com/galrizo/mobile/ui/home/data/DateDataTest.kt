/*
 * Checks DateDataActivity, the dated sales screen, against the sales endpoints read directly
 * through SalesData. Each test opens the screen, either from the overview's rank arrow or straight
 * from host, token and cookie extras. It then taps tabs, headers, strips or rows and calls
 * assertShows, which waits for the six cards to equal the header figures for a start_time/end_time
 * pair built by days, and then for the list titles to equal the matching ranking. Ranking
 * parameters default to group 1, trade 1, sort 1 and sing -1. Tests pass only the ones a tap
 * changes, so the expected state carries forward from step to step.
 */
package com.galrizo.mobile.ui.home.data

import android.content.Intent
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galrizo.mobile.R
import com.galrizo.mobile.host.AppTest
import com.galrizo.mobile.ui.home.data.center.DataCenterActivity
import com.galrizo.mobile.ui.home.data.product.PrdStockActivity
import com.galrizo.mobile.ui.home.data.product.PrdStoreActivity
import com.galrizo.mobile.utils.DateUtils
import org.junit.Assert.assertEquals
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.ZoneId

class DateDataTest : AppTest() {

    /**
     * Builds the screen straight from host, token and cookie extras, so it skips the main screen
     * and the inventory link; setup() runs it through create, start and resume.
     */
    private fun openDateData(): DateDataActivity {
        val intent = Intent(app, DateDataActivity::class.java)
            .putExtra("arg_host", SalesData.HOST).putExtra("arg_token", SalesData.TOKEN).putExtra("arg_cookie", "seller=${SalesData.TOKEN}")
        return Robolectric.buildActivity(DateDataActivity::class.java, intent).setup().get()
    }

    /**
     * Midnight at the start of day in the JVM's default zone, in epoch milliseconds.
     * SalesData.time formats in that same default zone, so the resulting string reads 00:00:00.
     */
    private fun ms(day: LocalDate) = day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

    /** [first] 00:00:00 to [last] 23:59:59, as the server reads the app's times */
    private fun days(first: LocalDate, last: LocalDate) = SalesData.range(ms(first), ms(last.plusDays(1)) - 1000)

    /** Waits until the cards show B1's figures for that range, then for the ranking asked a second later. */
    private fun assertShows(screen: DateDataActivity, range: Array<out Pair<String, Any>>, group: Int = 1, trade: Int = 1, sort: Int = 1, sing: Int = -1) {
        // Expected cards come from the header call with the same range, formatted by
        // SalesData.cards: a total_payment of 12345 fen shows as "123.45", and 0 shows as "0.0".
        val cards = SalesData.cards(SalesData.header(*range))
        waitFor("cards $cards") { SalesData.cards(screen) == cards }
        idleFor(1000)
        val rows = SalesData.rank(*range, "group_type" to group, "trade_type" to trade, "sort_type" to sort, "sort_sing" to sing)
            .map { it[when (group) { 6 -> "store_name"; 2 -> "brand_name"; else -> "goods_name" }].asString }
        // Compares the tv_h2 text of every laid-out row in order, so a list of a different length
        // or order keeps the wait going.
        waitFor("rows $rows") { SalesData.texts(screen.findViewById(R.id.rv_today), R.id.tv_h2) == rows }
    }

    /**
     * A getter, so each read takes today's date afresh.
     */
    private val yesterday get() = LocalDate.now().minusDays(1)

    @Test
    fun theOverviewRankArrowOpensYesterdaysFigures() {
        val main = openMain()
        // NO_WRAP keeps the base64 free of line breaks, so the whole PosInfo fits in one link.
        openLink(main, "inventory://" + Base64.encodeToString(SalesData.POS_INFO.toByteArray(), Base64.NO_WRAP))
        val center = open(main, DataCenterActivity::class.java)
        val rv = center.findViewById<RecyclerView>(R.id.rv_multi)
        // The arrow sits in one row of the multi-type list, so seeing it means the overview's
        // lists have loaded.
        waitFor("the overview's lists") { SalesData.rows(rv).any { it.findViewById<View>(R.id.rank_arrow_right) != null } }
        rv.findViewById<View>(R.id.rank_arrow_right).performClick()
        // Reached by the arrow alone, the screen must still select yesterday as a single whole
        // day.
        assertShows(open(center, DateDataActivity::class.java), days(yesterday, yesterday))
    }

    @Test
    fun theReturnTabTheHeadersAndAStoreRowKeepTheChosenDay() {
        val date = openDateData()
        val range = days(yesterday, yesterday)
        assertShows(date, range)
        // The second tab switches the ranking to trade type 2; the cards depend only on the range,
        // so they stay the same.
        date.findViewById<View>(R.id.myTab_tvB).performClick()
        assertShows(date, range, trade = 2)
        // Tapping tv_h4 sorts by type 2, ascending (sing 1).
        date.findViewById<View>(R.id.tv_h4).performClick()
        assertShows(date, range, trade = 2, sort = 2, sing = 1)

        // Back on the first tab, trade type returns to 1 while the header's sort stays.
        date.findViewById<View>(R.id.myTab_tvA).performClick()
        assertShows(date, range, sort = 2, sing = 1)
        // rb_center groups by store (6) and still uses the chosen sort.
        date.findViewById<View>(R.id.rb_center).performClick()
        assertShows(date, range, group = 6, sort = 2, sing = 1)
        // Opens the first store the screen lists, which is why the store id is read from the first
        // row of that same ranking.
        SalesData.rows(date.findViewById(R.id.rv_today))[0].performClick()
        val store = open(date, DataStoreActivity::class.java)
        val storeId = SalesData.rank(*range, "group_type" to 6, "trade_type" to 1, "sort_type" to 2, "sort_sing" to 1)[0]["store_id"].asString
        // Inside the store, the goods list returns to the default sort 1, descending, but keeps
        // the day's range and the store id.
        val goods = SalesData.rank(*range, "store_id" to storeId, "group_type" to 6, "trade_type" to 1, "sort_type" to 1, "sort_sing" to -1)
        val cards = SalesData.cards(SalesData.header(*range, "store_id" to storeId))
        waitFor("the store's day") {
            SalesData.texts(store.findViewById(R.id.rv_product), R.id.tv_h2) == goods.map { it["goods_name"].asString } && SalesData.cards(store) == cards
        }
        // After both match, a second more passes and the list is checked again, so a later reply
        // that changed it would fail the test.
        idleFor(1000)
        assertEquals(goods.map { it["goods_name"].asString }, SalesData.texts(store.findViewById(R.id.rv_product), R.id.tv_h2))
    }

    @Test
    fun aGoodsRowsButtonsAndABrandRowOpenTheChosenDaysFigures() {
        val date = openDateData()
        val range = days(yesterday, yesterday)
        assertShows(date, range)
        val rv = date.findViewById<RecyclerView>(R.id.rv_today)
        val goods = SalesData.rank(*range, "group_type" to 1, "trade_type" to 1, "sort_type" to 1, "sort_sing" to -1)[0]
        // Product details ask for the first goods row's barcode and goods_id, over the same range,
        // with sort 3 descending.
        val product = arrayOf("barcode" to goods["barcode"].asString, "goods_id" to goods["goods_id"].asString, *range, "sort_type" to 3, "sort_sing" to -1)
        // Type 2 gives the per-store stock list and type 1 the per-store sales list, destructured
        // in that order.
        val (stocks, sales) = listOf(2, 1).map { type -> SalesData.product(*product, "type" to type)["salewhse"].asJsonArray.map { it.asJsonObject["store_name"].asString } }
        // The first tap on the row shows its buttons, which the two clicks below use.
        SalesData.rows(rv)[0].performClick()
        SalesData.rows(rv)[0].findViewById<View>(R.id.bt_stock).performClick()
        val stock = open(date, PrdStockActivity::class.java)
        waitFor("stock per store") { SalesData.texts(stock.findViewById(R.id.rv), R.id.tv_h4) == stocks }
        SalesData.rows(rv)[0].findViewById<View>(R.id.bt_store).performClick()
        val store = open(date, PrdStoreActivity::class.java)
        waitFor("sales per store") { SalesData.texts(store.findViewById(R.id.rv), R.id.tv_store_name) == sales }

        // rb_right groups by brand (2).
        date.findViewById<View>(R.id.rb_right).performClick()
        assertShows(date, range, group = 2)
        val brandId = SalesData.rank(*range, "group_type" to 2, "trade_type" to 1, "sort_type" to 1, "sort_sing" to -1)[0]["brand_id"].asString
        // The brand screen lists goods (group 1) limited by brand_id, with the default sort.
        val brandGoods = SalesData.rank(*range, "brand_id" to brandId, "group_type" to 1, "trade_type" to 1, "sort_type" to 1, "sort_sing" to -1)
        SalesData.rows(rv)[0].performClick()
        val brand = open(date, DataBrandActivity::class.java)
        waitFor("the brand's day") { SalesData.texts(brand.findViewById(R.id.rv_product), R.id.tv_h2) == brandGoods.map { it["goods_name"].asString } }
    }

    @Test
    fun theMonthAndDayStripsAndTheMonthPickerAskForWholeDays() {
        val date = openDateData()
        assertShows(date, days(yesterday, yesterday))
        // The first day of yesterday's month; on the 1st of a month this is last month.
        val month = yesterday.withDayOfMonth(1)
        date.findViewById<View>(R.id.rb_month).performClick()
        // The month strip asks for the whole month, from the 1st to the day before the next
        // month's 1st; a 30-day month ends on the 30th at 23:59:59.
        assertShows(date, days(month, month.plusMonths(1).minusDays(1)))
        date.findViewById<View>(R.id.rb_day).performClick()
        // Back on the day strip, the selection becomes the month's first day.
        assertShows(date, days(month, month))

        // last month from the day strip, then this month from the month strip that leaves checked
        val last = LocalDate.now().withDayOfMonth(1).minusMonths(1)
        for (month in listOf(last, last.plusMonths(1))) {
            date.findViewById<View>(R.id.tv_date).performClick()
            // The month picker is the latest popup window; the part of tv_year before 年 is read as
            // the year.
            val pop = shadowOf(app).latestPopupWindow.contentView
            val year = pop.findViewById<TextView>(R.id.tv_year).text.split("年")[0].toInt()
            // One arrow click moves one year; the months asked are last month and this month, so
            // the shown year is at most one away.
            if (month.year != year) pop.findViewById<View>(if (month.year < year) R.id.iv_left else R.id.iv_right).performClick()
            // btn_1 to btn_12 are the months in order, so the index is monthValue - 1; March (3)
            // picks btn_3.
            pop.findViewById<View>(listOf(R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7,
                R.id.btn_8, R.id.btn_9, R.id.btn_10, R.id.btn_11, R.id.btn_12)[month.monthValue - 1]).performClick()
            // The picker title shows the month without padding, while the screen label checked
            // next pads it to two digits, so 3 becomes 03.
            assertEquals("${month.year}年${month.monthValue}月", pop.findViewById<TextView>(R.id.tv_year).text)
            shadowOf(app).latestPopupWindow.dismiss()
            assertEquals("%d年%02d月".format(month.year, month.monthValue), date.findViewById<TextView>(R.id.tv_date).text)
            assertShows(date, days(month, month.plusMonths(1).minusDays(1)))
        }
    }

    @Test
    fun aFutureDayOrMonthIsRefused() {
        val date = openDateData()
        val strip = date.findViewById<RecyclerView>(R.id.rv_date)
        // Index of the first DateUtils.getDaysInMonth() entry whose day lies past
        // DateUtils.getTodayEndLong(), or -1 when none does.
        var future = DateUtils.getDaysInMonth().indexOfFirst { it.day > DateUtils.getTodayEndLong() }
        if (future < 0) {
            date.findViewById<View>(R.id.rb_month).performClick()
            // With no future day, the month strip is used, taking its rows as months from January:
            // index monthValue is the next month, so 6 in June points at July.
            future = LocalDate.now().monthValue
            // In December no later month exists on the strip, so the test is skipped rather than
            // failed.
            assumeTrue(future < 12)
        }
        // The label before the tap; the refused tap must leave it unchanged.
        val shown = date.findViewById<TextView>(R.id.tv_date).text.toString()
        SalesData.rows(strip)[future].performClick()
        assertEquals("不可以选则未来时间", ShadowToast.getTextOfLatestToast())
        assertEquals(shown, date.findViewById<TextView>(R.id.tv_date).text)
        // The tapped row's underline stays hidden.
        assertEquals(View.INVISIBLE, SalesData.rows(strip)[future].findViewById<View>(R.id.view_line).visibility)
    }
}
