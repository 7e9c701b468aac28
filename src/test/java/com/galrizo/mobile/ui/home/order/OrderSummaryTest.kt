/*
 * Checks the order summary screen reached from the main page's link: the dates shown for the
 * presets and for a picked range, and yesterday's takings split by pay method. Each change of
 * range is made inside filled, which waits until the list's adapter reports new data from the
 * server before anything is read.
 */
package com.galrizo.mobile.ui.home.order

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.galrizo.mobile.R
import com.galrizo.mobile.utils.DateUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class OrderSummaryTest : OrderTest() {

    /**
     * Builds the text the date fields show: the day from DateUtils in the year-month-day pattern,
     * followed by the time of day given.
     */
    private fun day(daysAgo: Int, time: String) =
        DateUtils.getFormatTime(DateUtils.getBeforeDaysTimeLong(-daysAgo), "yyyy年MM月dd日") + time

    @Test
    fun theSummaryLinkShowsTheTakingsByPayMethodWithTheirShares() {
        // openSummary follows the link from main, so main must be set first.
        main = openMain()
        val summary = openSummary()
        val screen = summary.window.decorView
        assertEquals(day(0, "00:00:00"), text(screen, R.id.tv_date_start))

        filled(summary.findViewById(R.id.rv)) { summary.findViewById<View>(R.id.rb_yesterday).performClick() }
        assertEquals(day(1, "00:00:00"), text(screen, R.id.tv_date_start))
        assertEquals(day(1, "23:59:59"), text(screen, R.id.tv_date_end))
        // yesterday: Alipay 59.00 refunded in full, UnionPay 60.00 less 15.00, cash 35.00
        assertEquals("￥80.00", text(screen, R.id.tv_amount_summary))
        // Takings are 59.00 + 60.00 + 35.00 = 154.00 from three payments, and refunds are 59.00 +
        // 15.00 = 74.00 from two, so the net shown above is 80.00.
        assertEquals("收款金额：154.00 (3笔)    ︳ 退款：74.00 (2笔)", text(screen, R.id.tv_amount_detail))
        val rv = summary.findViewById<RecyclerView>(R.id.rv)
        val rows = (0 until rv.adapter!!.itemCount).associate {
            val row = row(rv, it)
            text(row, R.id.tv_pay_method) to listOf(text(row, R.id.tv_percent), row.findViewById<ProgressBar>(R.id.progressBar).progress.toString(),
                text(row, R.id.tv_total_amount), text(row, R.id.tv_detail_in), text(row, R.id.tv_detail_out))
        }
        assertEquals(listOf("0.0%", "0", "￥0.0", "收款：1 笔  共￥59.00", "退款：1 笔  共￥59.00"), rows["支付宝"])
        // Shares are of the 80.00 net. UnionPay is 45.00 / 80.00 = 56.25% and the progress bar
        // holds the whole part, 56. Cash is 35.00 / 80.00 = 43.75% and 43. Alipay nets 0.
        assertEquals(listOf("56.25%", "56", "￥45.00", "收款：1 笔  共￥60.00", "退款：1 笔  共￥15.00"), rows["银联"])
        assertEquals(listOf("43.75%", "43", "￥35.00", "收款：1 笔  共￥35.00", "退款：0 笔  共￥0.0"), rows["现金"])
    }

    @Test
    fun presetsRunFromTheStartOfTheirFirstDayAndAnEndBeforeTheStartIsRefused() {
        main = openMain()
        val summary = openSummary()
        val screen = summary.window.decorView
        filled(summary.findViewById(R.id.rv)) { summary.findViewById<View>(R.id.rb_seven_days).performClick() }
        // Presets include today, so seven days start six days back and thirty days start
        // twenty-nine back.
        assertEquals(day(6, "00:00:00"), text(screen, R.id.tv_date_start))
        filled(summary.findViewById(R.id.rv)) { summary.findViewById<View>(R.id.rb_thirty_days).performClick() }
        assertEquals(day(29, "00:00:00"), text(screen, R.id.tv_date_start))
        val shown = text(screen, R.id.tv_amount_summary)

        // a custom range: the start, then the end picker opens by itself
        summary.findViewById<View>(R.id.tv_date_start).performClick()
        pickDay(0)
        // The end picked is one day before the start, so the screen toasts that the end may not
        // precede the start and keeps the totals it showed.
        pickDay(1)
        assertEquals("结束时间不能小于开始时间", ShadowToast.getTextOfLatestToast())
        assertEquals(shown, text(screen, R.id.tv_amount_summary))
    }
}
