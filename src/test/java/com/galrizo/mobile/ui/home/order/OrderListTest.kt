/*
 * Tests the order list screen on top of OrderTest, whose helpers open the list, search, filter and
 * read the listed order numbers (tids). Each action that reloads the list is wrapped in listed
 * before the rows are read. The tests cover today's default orders, search by order number, scan,
 * phone, card and barcode, the date presets and custom ranges, paging by fifteen with refresh, and
 * closing an order that a second list screen has already closed.
 */
package com.galrizo.mobile.ui.home.order

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galrizo.mobile.R
import com.galrizo.mobile.ui.scan.ScanActivity
import com.galrizo.mobile.utils.DateUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class OrderListTest : OrderTest() {

    @Test
    fun todaysOrdersLoadFromTheLinkAndOneIsFoundByItsNumberOrAScannedCode() {
        val list = openOrders()
        // the manager's own paid orders of today
        assertEquals(setOf("DDB1001", "DDB1002"), tids(list).toSet())
        // A row shows the member's name and the amount.
        assertTrue(texts(row(list, "DDB1002")).containsAll(listOf("赵会员", "135.00")))

        // An empty search is refused with a warning, and the warning is dismissed before the next
        // step.
        search(list, "")
        assertEquals("请输入查询条件", warning())
        dismissWarning()
        listed(list) { search(list, "DDB1005") }
        assertEquals(listOf("DDB1005"), tids(list))
        assertEquals("退款成功", text(row(list, "DDB1005"), R.id.tv_order_status))

        list.findViewById<View>(R.id.iv_scan).performClick()
        val scan = started(list, ScanActivity::class.java).get()
        // The scan screen records that it was opened from the order list page, so its result goes
        // back to that list.
        assertEquals(OrderListActivity.PAGE, scan.mFromActivity)
        // the camera reads an order number
        listed(list) { scan.onScanResult(0, "DDB1001") }
        // The scanned code is echoed in a toast and the list narrows to that order.
        assertEquals("DDB1001", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("DDB1001"), tids(list))
    }

    @Test
    fun ordersAreSearchedByPhoneCardNumberOrGoodsBarcode() {
        val list = openOrders()
        // Opens the search-mode dialog, picks the option at index, confirms and checks the label.
        // Indexes 1, 2 and 3 give phone, card number and goods barcode. The idle lets the dialog's
        // list lay out, since findViewHolderForAdapterPosition finds nothing before that.
        fun mode(index: Int, name: String) {
            list.findViewById<View>(R.id.tv_search_mode).performClick()
            val options = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_items)
            idleFor(100)
            options.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<View>(R.id.cl_item).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_positive).performClick()
            assertEquals(name, text(list.window.decorView, R.id.tv_search_mode))
        }
        // a phone number finds the member's orders of any day
        mode(1, "手机号")
        listed(list) { search(list, "13900139000") }
        // DDB1011 is not among today's orders, so a phone search is not held to the chosen days.
        assertEquals(setOf("DDB1002", "DDB1011"), tids(list).toSet())
        // a card number or a goods barcode searches the chosen days (today)
        mode(2, "会员卡号")
        listed(list) { search(list, "880000000001") }
        assertEquals(listOf("DDB1002"), tids(list))
        mode(3, "商品条码")
        listed(list) { search(list, "6901000000011") }
        assertEquals(listOf("DDB1001"), tids(list))
    }

    @Test
    fun datePresetsChooseTheDaysListedAndAnEndBeforeTheStartIsRefused() {
        val list = openOrders()
        listed(list) { filter(list, R.id.rb_date_yesterday) }
        assertEquals(setOf("DDB1005", "DDB1006", "DDB1013"), tids(list).toSet())
        val yesterday = DateUtils.getFormatTime(DateUtils.getBeforeDaysTimeLong(-1), "yyyy-MM-dd")
        // The yesterday preset spans that whole day, from 00:00:00 to 23:59:59.
        assertEquals("$yesterday 00:00:00 至 $yesterday 23:59:59", text(list.window.decorView, R.id.tv_filter_date))

        // 7 days back from the start of that day, up to now
        listed(list) { filter(list, R.id.rb_date_7days) }
        assertTrue(tids(list).containsAll(listOf("DDB1001", "DDB1015")))
        // DDB1016 lies outside the 7-day range and appears only in the 30-day list further down.
        assertFalse(tids(list).contains("DDB1016"))

        list.findViewById<View>(R.id.iv_filter).performClick()
        list.findViewById<View>(R.id.tv_choose_start_time).performClick()
        // pickDay's first argument is days back, as the day shown at the next step confirms. Start
        // today and end yesterday put the end before the start, and OK refuses it.
        pickDay(0)
        list.findViewById<View>(R.id.tv_choose_end_time).performClick()
        pickDay(1)
        list.findViewById<View>(R.id.btn_ok).performClick()
        assertEquals("结束时间不能小于开始时间", warning())
        dismissWarning()

        // the picked time of day bounds the range: of the two orders 2 days back (10:00, 15:30) only the first
        list.findViewById<View>(R.id.tv_choose_start_time).performClick()
        // Worked range: start 2 days back at 00:05, end the same day at 10:05. Of the orders at
        // 10:00 and 15:30 only DDB1009 at 10:00 falls inside.
        pickDay(2, 0, 5)
        val day = DateUtils.getFormatTime(DateUtils.getBeforeDaysTimeLong(-2), "yyyy年MM月dd日")
        assertEquals("${day}00:05:00", text(list.window.decorView, R.id.tv_choose_start_time))
        list.findViewById<View>(R.id.tv_choose_end_time).performClick()
        pickDay(2, 10, 5)
        listed(list) { list.findViewById<View>(R.id.btn_ok).performClick() }
        assertEquals(listOf("DDB1009"), tids(list))
    }

    @Test
    fun moreOrdersLoadFifteenAtATimeAndARefreshOrASearchStartsAgain() {
        val list = openOrders()
        val refresh = list.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        // the user scrolls to the end and pulls up, or pulls down; then the list settles
        fun pull(up: Boolean) {
            listed(list) {
                if (up) list.findViewById<RecyclerView>(R.id.rv).scrollToPosition(tids(list).size - 1)
                if (up) refresh.autoLoadMore() else refresh.autoRefresh()
                idleFor(1000)
            }
            idleFor(1000)
        }
        listed(list) { filter(list, R.id.rb_date_30days) }
        // The first page of the 30-day list holds 15 orders.
        assertEquals(15, tids(list).size)
        pull(up = true)
        // the manager's paid orders of 30 days, the oldest 26 days back
        assertTrue(tids(list).size > 15)
        // No order number repeats across the loaded pages.
        assertEquals(tids(list).size, tids(list).toSet().size)
        assertTrue(tids(list).containsAll(listOf("DDB1001", "DDB1014", "DDB1016", "DDB1021")))
        // the last page is in: a further pull asks for nothing and its spinner closes
        refresh.autoLoadMore()
        idleFor(1500)
        // The state back at None shows the extra pull closed without staying stuck loading.
        assertEquals(RefreshState.None, refresh.state)

        pull(up = false)
        // The pull down brings back today's two orders, not the 30-day list.
        assertEquals(setOf("DDB1001", "DDB1002"), tids(list).toSet())

        listed(list) { filter(list, R.id.rb_date_30days) }
        pull(up = true)
        // A search after paging replaces the whole list with the single match.
        listed(list) { search(list, "DDB1021") }
        assertEquals(listOf("DDB1021"), tids(list))
    }

    @Test
    fun anUnpaidOrderIsClosedOnceAndAnotherScreenCannotCloseItAgain() {
        // the same list on two phones
        val list = openOrders()
        // rb_order_status_other is chosen alongside 30 days so that unpaid orders are listed.
        listed(list) { filter(list, R.id.rb_date_30days, R.id.rb_order_status_other) }
        openLink(main, "ordermanage://")
        val other = open(main, OrderListActivity::class.java)
        listed(other) { idleFor(500) }
        listed(other) { filter(other, R.id.rb_date_30days, R.id.rb_order_status_other) }

        // The first order still awaiting payment, either unpaid or part-paid.
        val unpaid = bills(list).first { it.status == "WAIT_BUYER_PAY" || it.status == "PART_PAY_SUCCESS" }.tid
        // Closing on the second screen updates that screen's bill to TRADE_CLOSED and its status
        // text.
        listed(other) { tap(other, unpaid, R.id.tv_close_order) }
        assertEquals("TRADE_CLOSED", bill(other, unpaid).status)
        assertEquals("交易关闭", text(row(other, unpaid), R.id.tv_order_status))
        // The first screen still lists the order as open, so its close button is tapped, and the
        // server refuses because the order is already closed.
        tap(list, unpaid, R.id.tv_close_order)
        waitForWarning("关闭失败:订单状态不能关闭:交易关闭")
    }
}
