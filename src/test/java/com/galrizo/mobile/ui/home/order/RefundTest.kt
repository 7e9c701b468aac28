/*
 * Drives refunds from the order list. It covers the refund screen's limit on what may be refunded,
 * the password dialog, and the refusals for repeated taps and for POS, exchange and card orders.
 * It also covers the server refusing a refund from a screen opened before another refund. Bill
 * amounts are in fen, and yuan turns them into the yuan text the screens show. applied is the step
 * after a refund the app accepted: it waits for the refund screen to finish, then destroys it
 * inside listed so that the list's reload is waited for.
 */
package com.galrizo.mobile.ui.home.order

import android.view.View
import android.widget.EditText
import com.galrizo.mobile.R
import com.galrizo.mobile.widget.dialog.RefundAmountDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class RefundTest : OrderTest() {

    /**
     * Takes the refund total from the summary's detail line, e.g. 74.00 from "退款：74.00 (2笔)".
     */
    private fun refunds(summary: OrderSummaryActivity) =
        Regex("退款：([0-9.]+) ").find(text(summary.window.decorView, R.id.tv_amount_detail))!!.groupValues[1]

    /** Waits for "申请成功", then closes the finished refund screen as the system does and waits for the list it reloads. */
    private fun applied(list: OrderListActivity, refund: ActivityController<RefundActivity>) {
        // The warning on screen, if any, goes into the timeout message, so a refused refund says
        // why.
        waitFor("the refund, shown: ${warning()}") { refund.get().isFinishing }
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast())
        listed(list) { refund.pause().stop().destroy() }
    }

    @Test
    fun anOrderFoundByItsNumberIsRefundedInPartNotBeyondWhatIsLeftAndTheSummaryShowsIt() {
        val list = openOrders()
        val before = refunds(openSummary())

        listed(list) { search(list, "DDB1001") }
        assertEquals(listOf("DDB1001"), tids(list))
        val paid = bill(list, "DDB1001").payment.toLong()
        val refunded = bill(list, "DDB1001").refund_fee.toLong()
        // Half of what is left, in whole fen: paid 10000 and refunded 2000 give 4000.
        val part = (paid - refunded) / 2

        var refund = openRefund(list, "DDB1001")
        assertEquals("DDB1001", text(refund.get().window.decorView, R.id.tv_order_tid))
        // The amount field starts filled with all that may still be refunded.
        assertEquals(yuan(paid - refunded), refund.get().findViewById<EditText>(R.id.et_amount).text.toString())
        askRefund(refund.get(), yuan(part), SELLER_REFUND_PASSWORD)
        applied(list, refund)
        // a refund to a WeChat payment is under way until the channel pays it out
        assertEquals("REFUND_PENDING", bill(list, "DDB1001").status)
        assertEquals(refunded + part, bill(list, "DDB1001").refund_fee.toLong())
        assertTrue(texts(row(list, "DDB1001")).contains("退款中"))

        val left = paid - refunded - part
        refund = openRefund(list, "DDB1001")
        assertEquals(yuan(refunded + part), text(refund.get().window.decorView, R.id.tv_order_refund_amount))
        // One fen more than what is left brings a warning, and the field is set back to the limit.
        refund.get().findViewById<EditText>(R.id.et_amount).setText(yuan(left + 1))
        assertEquals("不能超出可退金额", warning())
        dismissWarning()
        assertEquals(yuan(left), refund.get().findViewById<EditText>(R.id.et_amount).text.toString())

        // The summary's refund total in yuan becomes fen by rounding, e.g. 74.00 to 7400, and must
        // now be larger by the part refunded.
        assertEquals(yuan(Math.round(before.toDouble() * 100) + part), refunds(openSummary()))

        listed(list) { filter(list, R.id.rb_date_30days, R.id.rb_order_status_other) }
        // Closing is offered on an order not yet paid in full, found among the last thirty days'
        // other statuses.
        val unpaid = bills(list).first { it.status == "WAIT_BUYER_PAY" || it.status == "PART_PAY_SUCCESS" }.tid
        listed(list) { tap(list, unpaid, R.id.tv_close_order) }
        assertEquals("TRADE_CLOSED", bill(list, unpaid).status)
        assertTrue(texts(row(list, unpaid)).contains("交易关闭"))
    }

    @Test
    fun whatCanBeRefundedIsWhatWasPaidLessWhatIsRefunded() {
        val list = openOrders()
        listed(list) { search(list, "DDB1006") }
        val refund = openRefund(list, "DDB1006").get()
        // DDB1006 has 15.00 refunded and 45.00 left, which fills both the field and its hint.
        assertEquals("15.00", text(refund.window.decorView, R.id.tv_order_refund_amount))
        val amount = refund.findViewById<EditText>(R.id.et_amount)
        assertEquals("45.00", amount.text.toString())
        assertEquals("请输入退款金额(小于等于45.00)", amount.hint)
        amount.setText("45.01")
        assertEquals("不能超出可退金额", warning())
        dismissWarning()
        assertEquals("45.00", amount.text.toString())
        // A zero amount is let into the field but refused with 金额错误 once applied.
        amount.setText("0")
        refund.findViewById<View>(R.id.tvApplyRefund).performClick()
        assertEquals("金额错误", warning())

        // all of it is being refunded already
        listed(list) { search(list, "DDB1011") }
        openRefund(list, "DDB1011").get().findViewById<View>(R.id.tvApplyRefund).performClick()
        assertEquals("可退金额为0", ShadowToast.getTextOfLatestToast())
        // refunded in full: no refund offered
        listed(list) { search(list, "DDB1005") }
        val row = row(list, "DDB1005")
        row.findViewById<View>(R.id.item_order).performClick()
        assertEquals(View.GONE, row.findViewById<View>(R.id.tv_exchange).visibility)
    }

    @Test
    fun theServerRefusesARefundBeyondWhatIsLeftFromAScreenOpenedBefore() {
        // two refund screens of one order, as on two phones
        val list = openOrders(GUIDE, GUIDE_PASSWORD)
        // Both screens open before either refund, so the second still offers the old limit. The
        // first takes all 30.00 that was left, and the server refuses the second, leaving
        // refund_fee at 3000 fen.
        val first = openRefund(list, "DDB1004")
        val second = openRefund(list, "DDB1004")
        askRefund(first.get(), "30.00", SELLER_REFUND_PASSWORD)
        applied(list, first)
        askRefund(second.get(), "30.00", SELLER_REFUND_PASSWORD)
        waitForWarning("退款金额超过可退金额,可退0.00元")
        assertEquals(3000L, bill(list, "DDB1004").refund_fee.toLong())
    }

    @Test
    fun aWrongPasswordIsRefusedAndTheRefundIsNotSentAgainWithinFiveSeconds() {
        val list = openOrders()
        listed(list) { search(list, "DDB1006") }
        val refund = openRefund(list, "DDB1006").get()
        refund.findViewById<EditText>(R.id.et_amount).setText("1.00")
        refund.findViewById<View>(R.id.tvApplyRefund).performClick()
        val dialog = ShadowDialog.getLatestDialog() as RefundAmountDialog
        dialog.findViewById<View>(R.id.btn_positive).performClick()
        assertEquals("密码不能为空", text(dialog.window!!.decorView, R.id.tv_warning))
        dialog.findViewById<EditText>(R.id.et_pwd).setText("123456")
        // This is a wrong password. Tapping apply again at once is refused on the phone with a
        // toast before the server's answer arrives.
        dialog.findViewById<View>(R.id.btn_positive).performClick()
        val tapped = System.currentTimeMillis()
        refund.findViewById<View>(R.id.tvApplyRefund).performClick()
        assertEquals("点太快了", ShadowToast.getTextOfLatestToast())
        waitForWarning("退款密码错误")

        // About 3.1 seconds after that tap, a correct refund is still refused as too frequent, so
        // refund_fee stays at the 1500 fen it had.
        Thread.sleep(maxOf(0, tapped + 3100 - System.currentTimeMillis()))
        askRefund(refund, "1.00", SELLER_REFUND_PASSWORD)
        assertEquals("请勿频繁发起", warning())
        listed(list) { search(list, "DDB1006") }
        assertEquals(1500L, bill(list, "DDB1006").refund_fee.toLong())
    }

    @Test
    fun posOrdersAndBankCardPaymentsAreNotRefundedOnThePhone() {
        val list = openOrders()
        listed(list) { filter(list, R.id.rb_date_7days) }
        // A POS order and an exchange order each get a warning instead of the refund screen, and
        // no screen is started for either.
        tap(list, "DDB1012", R.id.tv_exchange)
        assertEquals("零售版订单请前往POS端退款", warning())
        dismissWarning()
        assertEquals("换", text(row(list, "DDB1013"), R.id.tv_order_type))
        tap(list, "DDB1013", R.id.tv_exchange)
        assertEquals("服装版请请前往POS端退款", warning())
        dismissWarning()
        assertNull(nextStarted(list))

        // A card payment opens the refund screen but is refused once applied.
        val refund = openRefund(list, "DDB1009")
        askRefund(refund.get(), "1.00", SELLER_REFUND_PASSWORD)
        assertEquals("刷卡不支持在手机上退款", warning())
    }

    @Test
    fun aRefundAsCashGoesThroughTheCashService() {
        val list = openOrders()
        listed(list) { search(list, "DDB1002") }
        val refunded = bill(list, "DDB1002").refund_fee.toLong()
        val refund = openRefund(list, "DDB1002")
        // The cash option is offered on this order. A cash refund ends as REFUND_SUCCESS with the
        // order TRADE_FINISHED at once, unlike the pending WeChat refund.
        val cash = refund.get().findViewById<View>(R.id.rb_cash)
        assertEquals(View.VISIBLE, cash.visibility)
        cash.performClick()
        askRefund(refund.get(), "10.00", SELLER_REFUND_PASSWORD)
        applied(list, refund)
        val bill = bill(list, "DDB1002")
        assertEquals(refunded + 1000, bill.refund_fee.toLong())
        assertEquals("TRADE_FINISHED", bill.status)
        assertEquals("CashPay", bill.refundinfo_list.last().payment_type)
        assertEquals("REFUND_SUCCESS", bill.refundinfo_list.last().pay_status)
    }

    companion object {
        // stubs/server/data.json
        const val SELLER_REFUND_PASSWORD = "666888"
        const val GUIDE = "13800138000"
        const val GUIDE_PASSWORD = "guide5678"
    }
}
