package com.galrizo.mobile.ui.home.order

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galrizo.mobile.R
import com.galrizo.mobile.bean.bill.Bill
import com.galrizo.mobile.host.AppTest
import com.galrizo.mobile.ui.home.MainActivity
import com.galrizo.mobile.widget.dialog.MsgDialog
import com.galrizo.mobile.widget.dialog.RefundAmountDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** The order screens' part of the host: their links, their lists filling, and what the user reads and taps there. */
abstract class OrderTest : AppTest() {

    lateinit var main: MainActivity
    private var lastSearch = 0L

    /** Logs in, opens the page's `ordermanage` link and waits for today's orders. */
    fun openOrders(account: String = MANAGER, password: String = MANAGER_PASSWORD): OrderListActivity {
        main = openMain(account, password)
        openLink(main, "ordermanage://")
        val list = open(main, OrderListActivity::class.java)
        filled(list.findViewById(R.id.rv)) { idleFor(500) }
        return list
    }

    /** Opens the page's `ordersummary` link and waits for today's summary. */
    fun openSummary(): OrderSummaryActivity {
        openLink(main, "ordersummary://")
        val summary = open(main, OrderSummaryActivity::class.java)
        filled(summary.findViewById(R.id.rv)) { idleFor(500) }
        return summary
    }

    /** Runs [action] and waits until [rv]'s rows are filled again from the server. */
    fun filled(rv: RecyclerView, action: () -> Unit) {
        var changed = false
        val watch = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                changed = true
            }
        }
        rv.adapter!!.registerAdapterDataObserver(watch)
        action()
        waitFor("the list to fill") { changed }
        rv.adapter!!.unregisterAdapterDataObserver(watch)
        idleFor(100)
    }

    fun listed(list: OrderListActivity, action: () -> Unit) = filled(list.findViewById(R.id.rv), action)

    @Suppress("UNCHECKED_CAST")
    fun bills(list: OrderListActivity) = (list.findViewById<RecyclerView>(R.id.rv).adapter as BaseQuickAdapter<Bill, *>).data

    fun tids(list: OrderListActivity) = bills(list).map { it.tid }

    fun bill(list: OrderListActivity, tid: String) = bills(list).first { it.tid == tid }

    /** The row the order is shown in, scrolled into view. */
    fun row(list: OrderListActivity, tid: String): View {
        val i = tids(list).indexOf(tid)
        assertTrue("$tid is not listed: ${tids(list)}", i >= 0)
        return row(list.findViewById(R.id.rv), i)
    }

    fun row(rv: RecyclerView, position: Int): View {
        rv.scrollToPosition(position)
        idleFor(100)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Types [text] in the search box and presses the keyboard's search key (the box takes one press a second). */
    fun search(list: OrderListActivity, text: String) {
        Thread.sleep(maxOf(0, lastSearch + 1100 - System.currentTimeMillis()))
        lastSearch = System.currentTimeMillis()
        val box = list.findViewById<EditText>(R.id.et_query)
        box.setText(text)
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /** Opens the filter panel, taps [choices] in it and confirms. */
    fun filter(list: OrderListActivity, vararg choices: Int) {
        list.findViewById<View>(R.id.iv_filter).performClick()
        choices.forEach { list.findViewById<View>(it).performClick() }
        list.findViewById<View>(R.id.btn_ok).performClick()
    }

    /** Expands the order's row and taps one of its buttons. */
    fun tap(list: OrderListActivity, tid: String, button: Int) {
        val row = row(list, tid)
        row.findViewById<View>(R.id.item_order).performClick()
        assertTrue("no ${list.resources.getResourceEntryName(button)} on $tid", row.findViewById<View>(button).visibility == View.VISIBLE)
        row.findViewById<View>(button).performClick()
    }

    /** Starts, as the system would, the screen [from] routed to, and returns its controller. */
    fun <T : Activity> started(from: Activity, type: Class<T>): ActivityController<T> {
        val intent = nextStarted(from) ?: throw AssertionError("${from.javaClass.simpleName} started nothing")
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** Taps 申请退款 on the order and opens the refund screen. */
    fun openRefund(list: OrderListActivity, tid: String): ActivityController<RefundActivity> {
        tap(list, tid, R.id.tv_exchange)
        return started(list, RefundActivity::class.java)
    }

    /** Types the amount, taps 申请退款 and answers the password dialog. */
    fun askRefund(refund: Activity, amount: String, password: String) {
        refund.findViewById<EditText>(R.id.et_amount).setText(amount)
        refund.findViewById<View>(R.id.tvApplyRefund).performClick()
        val dialog = ShadowDialog.getLatestDialog() as RefundAmountDialog
        dialog.findViewById<EditText>(R.id.et_pwd).setText(password)
        dialog.findViewById<View>(R.id.btn_positive).performClick()
    }

    private fun warningDialog() = ShadowDialog.getShownDialogs().lastOrNull { it is MsgDialog && it.isShowing }

    /** The message of the warning dialog on screen, null when there is none. */
    fun warning(): String? = warningDialog()?.findViewById<TextView>(R.id.tv_content)?.text?.toString()

    fun waitForWarning(text: String) = waitFor("\"$text\", shown: ${warning()}") { warning() == text }

    /** Taps 知道了 on the warning dialog. */
    fun dismissWarning() {
        warningDialog()!!.findViewById<View>(R.id.btn_negative).performClick()
        idleFor(100)
    }

    /** Picks the day [daysAgo] days back in the date picker on screen, then [hour]:[minute] in the time picker after it. */
    fun pickDay(daysAgo: Int, hour: Int = 0, minute: Int = 0) {
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -daysAgo) }
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(100)
        val time = ShadowDialog.getLatestDialog() as TimePickerDialog
        time.updateTime(hour, minute)
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleFor(100)
    }

    /** The texts shown inside [view] (hidden parts left out). */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** Amounts as the screens show them: fen to yuan with two decimals. */
    fun yuan(fen: Long) = String.format("%d.%02d", fen / 100, fen % 100)
}
