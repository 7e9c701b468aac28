/*
 * Checks DateUtils's day, week and month ranges and its duration text. ms reads a local ISO time
 * in the system zone, and text formats back with the same pattern. Because of that, the expected
 * values are wall-clock strings that do not depend on the machine's zone. February 2024 is used
 * because it is a leap month: it has 29 days, and its first Monday is the 5th. The last
 * week-of-month row therefore runs into March 3.
 */
package com.galrizo.mobile.utils

import com.galrizo.mobile.host.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.LocalDateTime
import java.time.ZoneId

class DateUtilsTest : AppTest() {

    private fun ms(text: String) = LocalDateTime.parse(text).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    private fun text(ms: Long) = DateUtils.getFormatTime(ms, "yyyy-MM-dd'T'HH:mm:ss")

    @Test
    fun dayWeekAndMonthRangesRunFromTheFirstDaysStartToTheLastDaysEnd() {
        // A mid-afternoon time, so each start and end visibly moves to 00:00:00 or 23:59:59.
        val t = ms("2024-02-10T15:30:20")
        assertEquals(listOf("2024-02-10T00:00:00", "2024-02-10T23:59:59"), listOf(DateUtils.getOneDayStart(t), DateUtils.getOneDayEnd(t)).map(::text))

        val days = DateUtils.getDaysInMonth(t)
        assertEquals(listOf(29, 1, 29), listOf(days.size, DateUtils.getFormatTime(days.first().day, "d").toInt(), DateUtils.getFormatTime(days.last().day, "d").toInt()))

        // the weeks that start on a Monday of the month, Monday 00:00 to Sunday 23:59:59
        assertEquals(
            listOf("1 2024-02-05T00:00:00 2024-02-11T23:59:59", "2 2024-02-12T00:00:00 2024-02-18T23:59:59",
                "3 2024-02-19T00:00:00 2024-02-25T23:59:59", "4 2024-02-26T00:00:00 2024-03-03T23:59:59"),
            DateUtils.getWeeksInMonth(t).map { "${it.index} ${text(it.start)} ${text(it.end)}" })

        // With 10 as the second argument, the start is 2024-11-01, which is ten months after
        // February.
        assertEquals(listOf("2024-02-01T00:00:00", "2024-02-29T23:59:59", "2024-11-01T00:00:00"),
            listOf(DateUtils.getMonthStart(t), DateUtils.getMonthEnd(t), DateUtils.getMonthStart(t, 10)).map(::text))
    }

    /**
     * getWeekStart moves back to Monday but keeps the time of day, 15:30:20. getWeeks rows, by
     * contrast, run whole days.
     */
    @Test
    fun weeksStartOnMondayAndDurationsCountWholeHours() {
        // the Monday of a Sunday's week, wherever the locale starts its weeks
        assertEquals("2024-02-05T15:30:20", text(DateUtils.getWeekStart(ms("2024-02-11T15:30:20"))))
        // one row per calendar week of the month, from its Monday, the last ending on the month's last day
        fun weeks(day: String) = DateUtils.getWeeks(ms(day)).map { "${it.index} ${DateUtils.getFormatTime(it.start, "MM-dd")} ${DateUtils.getFormatTime(it.end, "MM-dd")}" }
        // April 1, 2024 is a Monday, so week 1 starts on it, and the fifth week is cut short at
        // 04-30.
        assertEquals(listOf("1 04-01 04-07", "2 04-08 04-14", "3 04-15 04-21", "4 04-22 04-28", "5 04-29 04-30"), weeks("2024-04-10T15:30:20"))
        // October 1, 2024 is a Tuesday, so week 1 starts on Monday 09-30, in September.
        assertEquals(listOf("1 09-30 10-06", "2 10-07 10-13", "3 10-14 10-20", "4 10-21 10-27", "5 10-28 10-31"), weeks("2024-10-10T15:30:20"))
        // (25·60+1)·60+1 = 90061 s. Hours are not folded into days, so 25 shows, and minutes and
        // seconds are padded to two digits.
        assertEquals("25 时 01 分 01 秒", DateUtils.formatDuring(((25 * 60 + 1) * 60 + 1) * 1000L))
    }
}
