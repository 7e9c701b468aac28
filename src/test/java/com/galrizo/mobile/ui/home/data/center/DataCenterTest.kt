package com.galrizo.mobile.ui.home.data.center

import android.content.Intent
import android.os.SystemClock
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galrizo.mobile.R
import com.galrizo.mobile.bean.ChartSaleData
import com.galrizo.mobile.host.AppTest
import com.galrizo.mobile.ui.home.data.DataTodayActivity
import com.galrizo.mobile.ui.home.data.DateDataActivity
import com.galrizo.mobile.ui.home.data.SalesData
import com.galrizo.mobile.ui.home.data.SalesData.HOST
import com.galrizo.mobile.ui.home.data.SalesData.TOKEN
import com.galrizo.mobile.ui.home.data.SalesData.yuan
import com.galrizo.mobile.utils.DateUtils
import com.galrizo.mobile.utils.JsonUtil
import com.github.mikephil.charting.charts.LineChart
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class DataCenterTest : AppTest() {

    private fun openCenter(): DataCenterActivity {
        val main = openMain()
        openLink(main, "inventory://" + Base64.encodeToString(SalesData.POS_INFO.toByteArray(), Base64.NO_WRAP))
        val center = open(main, DataCenterActivity::class.java)
        // Waiting on all three keeps later assertions from reading a half-filled screen.
        waitFor("the overview") { center.chart.data != null && center.productRows().isNotEmpty() && center.storeRows().isNotEmpty() }
        return center
    }

    private val DataCenterActivity.chart get() = findViewById<LineChart>(R.id.chart)
    private fun DataCenterActivity.rows() = SalesData.rows(findViewById(R.id.rv_multi))
    private fun DataCenterActivity.productRows() = rows().filter { it.findViewById<View>(R.id.tv_h2_sub) != null }.map { it.text(R.id.tv_title) }
    private fun DataCenterActivity.storeRows() = rows().filter { it.findViewById<View>(R.id.tv_h2_sub) == null && it.findViewById<View>(R.id.tv_title) != null }.map { it.text(R.id.tv_title) }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun lastWeek(group: Int, sort: Int, sing: Int) = SalesData.rank(
        "group_type" to group, "trade_type" to 1, "sort_type" to sort, "sort_sing" to sing,
        *SalesData.range(DateUtils.getWeekAgoTime(), DateUtils.getYesterdayEndLong())
    )

    private fun assertChart(chart: LineChart, points: JsonArray) {
        // Only the first data set is compared, and its entry count must equal the number of
        // points.
        val set = chart.data.getDataSetByIndex(0)
        assertEquals(points.size(), set.entryCount)
        points.forEachIndexed { i, p ->
            assertEquals(yuan(p.asJsonObject, "total_payment").toFloat(), set.getEntryForIndex(i).y, 0.001f)
            // Point times are in seconds, hence the * 1000; the label at x = i is that day's
            // two-digit day of the month.
            assertEquals(DateUtils.getFormatTime(p.asJsonObject["time"].asLong * 1000, "dd"), chart.xAxis.valueFormatter.getFormattedValue(i.toFloat()))
        }
    }

    @Test
    fun theInventoryLinkShowsTodaysTotalsTheChartAndTheTopLists() {
        val center = openCenter()
        val today = SalesData.header()
        // Today's cards use the header asked with no range.
        assertEquals(yuan(today, "total_payment"), center.findViewById<TextView>(R.id.tv_sale_amount).text)
        assertEquals(today["sale_goods_num"].asString, center.findViewById<TextView>(R.id.tv_sale_count).text)
        assertEquals(today["count_num"].asString, center.findViewById<TextView>(R.id.tv_stock_left).text)
        assertChart(center.chart, SalesData.chart(1))
        // Only the first ten products are compared, while the store list is compared whole.
        assertEquals(lastWeek(1, 1, -1).map { it["goods_name"].asString }.take(10), center.productRows())
        assertEquals(lastWeek(6, 1, -1).map { it["store_name"].asString }, center.storeRows())

        // The 30-day button switches the chart to the points of SalesData.chart(2).
        center.findViewById<View>(R.id.rb_30).performClick()
        waitFor("30 days") { center.chart.data.getDataSetByIndex(0).entryCount == 30 }
        assertChart(center.chart, SalesData.chart(2))
    }

    @Test
    fun theHeadersResortTheTopListsAndTheArrowsOpenTodayAndDateData() {
        val center = openCenter()
        val rv = center.findViewById<RecyclerView>(R.id.rv_multi)
        // rank_title_store re-sorts the products by amount, ascending (sort 2, sing 1).
        rv.findViewById<View>(R.id.rank_title_store).performClick()
        val byAmountUp = lastWeek(1, 2, 1).map { it["goods_name"].asString }.take(10)
        waitFor("products by amount") { center.productRows() == byAmountUp }
        // tv_h3_store re-sorts the stores by count, ascending (sort 1, sing 1).
        rv.findViewById<View>(R.id.tv_h3_store).performClick()
        val storesByCountUp = lastWeek(6, 1, 1).map { it["store_name"].asString }
        waitFor("stores by count") { center.storeRows() == storesByCountUp }

        center.findViewById<View>(R.id.today_arrow_right).performClick()
        // nextStarted gives the intent the overview started; the today screen must receive host,
        // token and cookie taken from the link's PosInfo.
        val today = nextStarted(center)!!
        assertEquals(DataTodayActivity::class.java.name, today.component!!.className)
        assertEquals(listOf(HOST, TOKEN, "seller=$TOKEN"), listOf("arg_host", "arg_token", "arg_cookie").map { today.getStringExtra(it) })
        rv.findViewById<View>(R.id.rank_arrow_right).performClick()
        assertEquals(DateDataActivity::class.java.name, nextStarted(center)!!.component!!.className)
    }

    @Test
    fun aLongPressOrDoubleTapOnTheChartOpensItFullScreen() {
        val center = openCenter()
        val chart = center.chart
        // Sends a touch at (100, 100), using the given time as both the down time and the event
        // time.
        fun touch(action: Int, at: Long) = chart.dispatchTouchEvent(MotionEvent.obtain(at, at, action, 100f, 100f, 0))

        val down = SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, down)
        // Holding the press for a second makes it a long press.
        idleFor(1000)
        touch(MotionEvent.ACTION_UP, down + 1000)
        val full = open(center, ChartFullScreenActivity::class.java)
        assertChart(full.findViewById(R.id.chart), SalesData.chart(1))

        // A second passes first, so the taps that follow start well after the long press ended.
        idleFor(1000)
        val t = SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, t)
        touch(MotionEvent.ACTION_UP, t + 50)
        // Two taps 150 ms apart form a double tap, which must start the full-screen chart again.
        touch(MotionEvent.ACTION_DOWN, t + 150)
        touch(MotionEvent.ACTION_UP, t + 200)
        assertEquals(ChartFullScreenActivity::class.java.name, nextStarted(center)!!.component!!.className)
    }

    @Test
    fun withoutItsParametersTheOverviewClosesAndServerRefusalsAreShown() {
        // With no extras at all, a toast shows and the screen finishes.
        val bare = Robolectric.buildActivity(DataCenterActivity::class.java).setup().get()
        assertEquals("缺少参数", ShadowToast.getTextOfLatestToast())
        assertTrue(bare.isFinishing)

        // An extra that is not JSON finishes the screen with a parse toast.
        val intent = Intent(app, DataCenterActivity::class.java).putExtra("arg_json", "not json")
        assertTrue(Robolectric.buildActivity(DataCenterActivity::class.java, intent).setup().get().isFinishing)
        assertEquals("Json解析失败", ShadowToast.getTextOfLatestToast())

        // An expired token still parses, but the server's refusal arrives later as a toast, hence
        // the wait.
        intent.putExtra("arg_json", SalesData.POS_INFO.replace(TOKEN, "expired"))
        Robolectric.buildActivity(DataCenterActivity::class.java, intent).setup()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "查询失败:token无效,请重新登录" }

        // Without its ARG_JSON_DATA extra, the full-screen chart finishes as well.
        val full = Robolectric.buildActivity(ChartFullScreenActivity::class.java).setup().get()
        assertTrue(full.isFinishing)
    }

    @Test
    fun aOnePointChartLeavesTheLabelsBesideItBlank() {
        // the chart widens a one-point x range to -1..1 and asks a label for each whole value
        val point = ChartSaleData().apply { time = 1707494400; total_payment = 1500 }
        val center = Robolectric.buildActivity(DataCenterActivity::class.java, Intent(app, DataCenterActivity::class.java).putExtra("arg_json", SalesData.POS_INFO)).setup().get()
        // Feeds the single point straight to the screen's callback instead of asking the server.
        center.onQueryLineData(mutableListOf(point))
        val day = DateUtils.getFormatTime(point.time * 1000, "dd")
        fun labels(chart: LineChart) = listOf(-1f, 0f, 1f).map { chart.xAxis.valueFormatter.getFormattedValue(it) }
        // read before the looper runs again, which may bring the screen's own chart query
        assertEquals(listOf("", day, ""), labels(center.chart))
        // The full-screen chart takes the points as a JSON list in ARG_JSON_DATA.
        val json = Intent(app, ChartFullScreenActivity::class.java).putExtra("ARG_JSON_DATA", JsonUtil.toJson(listOf(point)))
        val full = Robolectric.buildActivity(ChartFullScreenActivity::class.java, json).setup().get()
        assertEquals(listOf("", day, ""), labels(full.findViewById(R.id.chart)))
    }
}
