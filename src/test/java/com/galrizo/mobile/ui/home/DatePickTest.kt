/*
 * Opens the date range screen, selects days on its calendar view, taps OK and collects the range
 * the screen posts on the bus. pick registers the test as a subscriber before the screen exists,
 * so every range posted with type 3 lands in picked, in order. Days are built as local midnights,
 * so expected bounds can be compared as exact millisecond values.
 */
package com.galrizo.mobile.ui.home

import android.view.View
import com.galrizo.mobile.R
import com.galrizo.mobile.bus.Bus
import com.galrizo.mobile.bus.BusEvent
import com.galrizo.mobile.host.AppTest
import com.savvi.rangedatepicker.CalendarPickerView
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import java.util.Calendar
import java.util.Date

/** The range calendar, started by the host; nothing in the app receives the range it posts. */
class DatePickTest : AppTest() {
    private val picked = mutableListOf<DatePickActivity.DatePick>()

    @Subscribe
    fun onBusEvent(e: BusEvent) {
        // Events of other types on the same bus are ignored.
        if (e.type == 3) picked.add(e.data as DatePickActivity.DatePick)
    }

    /**
     * Example: offset -1 gives yesterday at 00:00:00.000 local time, whatever time the test runs.
     */
    private fun day(offset: Int): Date = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, offset)
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.time

    private fun pick(vararg days: Date): DatePickActivity {
        Bus.reg(this)
        val screen = Robolectric.buildActivity(DatePickActivity::class.java).setup().get()
        val calendar = screen.findViewById<CalendarPickerView>(R.id.calendar_view)
        // selectDate returns false for a day the view does not accept, so such a day fails here.
        days.forEach { assertTrue(calendar.selectDate(it)) }
        screen.findViewById<View>(R.id.tvOk).performClick()
        return screen
    }

    @Test
    fun aPickedRangeRunsFromItsFirstDaysStartToItsLastDaysEnd() {
        val screen = pick(day(-3), day(-1))
        // The range ends one second before the midnight that follows its last day. Picking day -3
        // to day -1 ends at today's 00:00 minus 1000 ms, which is 23:59:59 on day -1.
        val end = day(0).time - 1000
        assertEquals(listOf(DatePickActivity.DatePick(day(-3).time, end)), picked)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aPastDayAloneRunsToItsEnd() {
        pick(day(-2))
        assertEquals(listOf(DatePickActivity.DatePick(day(-2).time, day(-1).time - 1000)), picked)
    }

    @Test
    fun todayAloneRunsFromMidnightToNow() {
        // the calendar opens with today selected
        val before = System.currentTimeMillis()
        pick()
        val pick = picked.single()
        assertEquals(day(0).time, pick.start)
        // The end is taken at the click, so it must fall between one second before the test
        // started and now.
        assertTrue(pick.end in before - 1000..System.currentTimeMillis())
    }
}
