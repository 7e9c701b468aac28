/*
 * Turns the device clock and epoch-millisecond timestamps into day, week, month and year
 * boundaries, formatted strings and calendar lists, working in the default time zone. Every method
 * builds its own Calendar or GregorianCalendar and SimpleDateFormat, so calls share no state and
 * can run in any order. Several methods build on others: getMonthStart and getMonthEnd move to the
 * month's first or last day and then call getOneDayStart or getOneDayEnd, getBeforeDaysTimeLong
 * calls getNeedTime, and getWeeks and getWeeksInMonth start from getMonthStart. The object also
 * builds time-stamped ids and random strings, and it turns a coordinate string into an address
 * through Geocoder.
 */
package com.galrizo.mobile.utils

import android.content.Context
import android.location.Geocoder
import com.galrizo.mobile.bean.DateBean
import com.galrizo.mobile.bean.WeekData
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

object DateUtils {

    // Property forms of the getters below; @JvmName keeps them apart from getXxx() on the JVM
    val todayStart: String @JvmName("todayStartValue") get() = getTodayStart()
    /**
     * Every property read calls its getter again, so reading todayStart and then todayEnd on
     * either side of midnight gives two different days.
     */
    val todayEnd: String @JvmName("todayEndValue") get() = getTodayEnd()
    val todayStartLong: Long @JvmName("todayStartLongValue") get() = getTodayStartLong()
    val todayEndLong: Long @JvmName("todayEndLongValue") get() = getTodayEndLong()
    val yesterdayStartLong: Long @JvmName("yesterdayStartLongValue") get() = getYesterdayStartLong()
    val yesterdayEndLong: Long @JvmName("yesterdayEndLongValue") get() = getYesterdayEndLong()
    val curTimeLong: Long @JvmName("curTimeLongValue") get() = getCurTimeLong()

    /**
     * 当前时间（yyyyMMddHHmmss）后接4位随机数字
     */
    fun getUid(): String {
        // The timestamp has one-second resolution in the default zone, so two calls in the same
        // second differ only in the random tail.
        val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
        val str = sdf.format(Date())
        // 1 + random * 9 lies in [1, 10), so multiplying by 1000 and truncating gives 1000..9999,
        // which is always four digits. For example, a random value of 0.5 gives 5.5 * 1000 = 5500.
        return str + (1 + Math.random() * 9).times(1000).toInt()

    }

    /**
     * @param size 产生随机数的位数
     */
    fun generateNonce(size: Int): String {
        // The seed has 62 characters: ten digits, then lowercase letters, then uppercase letters.
        val seed = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
        // random is below 1, so the index floor(62 * r) stays within 0..61. A size of 0 or less
        // gives an empty string because the range is empty.
        return (0 until size).map { seed[(seed.length * Math.random()).toInt()] }.joinToString("")
    }


    /**
     * 获取某个时间点
     *
     * @param hour   时
     * @param minute 分
     * @param second 秒
     */
    fun getNeedTime(hour: Int, minute: Int, second: Int, addDay: Int, vararg args: Int): Long {
        val cal = Calendar.getInstance()
        // The day shift comes before the clock fields are set, so addDay = -1 with 0, 0, 0 gives
        // the previous midnight, and positive values move forward.
        if (addDay != 0) cal.add(Calendar.DAY_OF_MONTH, addDay)
        cal[Calendar.HOUR_OF_DAY] = hour
        cal[Calendar.MINUTE] = minute
        cal[Calendar.SECOND] = second
        // Milliseconds are overwritten only when exactly one extra argument is passed. With none,
        // or with more than one, the clock's current millisecond stays in the result.
        if (args.size == 1) {
            cal[Calendar.MILLISECOND] = args[0]
        }
        return cal.timeInMillis
    }

    fun getCurTimeLong(): Long {
        return System.currentTimeMillis()
    }

    fun getCurMonth(current: Long = System.currentTimeMillis()): Int {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = current
        // Calendar.MONTH is zero-based, so January gives 0 and December 11, the same indices that
        // getMonthsInYear uses.
        return calendar.get(Calendar.MONTH)
    }

    fun isSameMonth(time: Long, current: Long = System.currentTimeMillis()): Boolean {
        val calendarCurrent = Calendar.getInstance()
        calendarCurrent.timeInMillis = current
        val currentYear = calendarCurrent.get(Calendar.YEAR)
        val currentMonth = calendarCurrent.get(Calendar.MONTH)

        val calendarParam = Calendar.getInstance()
        calendarParam.timeInMillis = time
        val paramYear = calendarParam.get(Calendar.YEAR)
        val paramMonth = calendarParam.get(Calendar.MONTH)
        // Year and month must both match, so the same month in different years gives false. Both
        // instants are read in the default time zone.
        return currentYear == paramYear && currentMonth == paramMonth
    }

    fun getYearAgoTime(): Long {
        val gc = GregorianCalendar()
        // Adding a year keeps the time of day, and the calendar clamps a leap day to the 28th of
        // February.
        gc.add(Calendar.YEAR, -1)
        return gc.timeInMillis
    }

    fun getSecondTime(): Long {
        // Integer division truncates, so 1,999 ms gives 1 second.
        return getCurTimeLong() / 1000
    }


    /**
     *
     * @return yyyy-MM-dd
     */
    fun getTodayString(): String {
        val currentTime = Date(System.currentTimeMillis())
        val formatter = SimpleDateFormat(
                "yyyy-MM-dd",
                Locale.CHINESE
        )
        return formatter.format(currentTime)
    }

    /**
     * 与有格式的时间对应
     *
     * @return yyyy-MM-dd HH:mm:ss
     */
    fun getCurrentTime(): String {
        val currentTime = Date(System.currentTimeMillis())
        val formatter = SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                Locale.CHINESE
        )
        return formatter.format(currentTime)
    }

    /**
     * A plain getCurrentTime() call resolves to the no-argument overload above, because Kotlin
     * prefers the candidate that needs no default values. Both overloads give the same text.
     */
    fun getCurrentTime(pattern: String = "yyyy-MM-dd HH:mm:ss"): String {
        val currentTime = Date(System.currentTimeMillis())
        val formatter = SimpleDateFormat(
                pattern, Locale.CHINESE
        )
        return formatter.format(currentTime)
    }

    /**
     * 获取当天开始时间
     */
    fun getTodayStart(): String {
        // 获取当前日期
        val calendar = GregorianCalendar()

        // Fields set on a new calendar keep today's date, so this gives 00:00:00.000 of the
        // current day in the default zone.
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0

        val formatter = SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                Locale.CHINESE
        )
        return formatter.format(Date(calendar.timeInMillis))
    }

    fun getTodayStartLong(): Long {
        //获取当前日期
        val calendar = GregorianCalendar()

        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0

        return calendar.timeInMillis
    }

    /**
     * 获取当天结束时间
     */
    fun getTodayEnd(): String {
        // 获取当前日期
        val calendar = GregorianCalendar()

        // The end is 23:59:59 with milliseconds cleared, which matches the second-level string
        // format.
        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar[Calendar.MINUTE] = 59
        calendar[Calendar.SECOND] = 59
        calendar[Calendar.MILLISECOND] = 0

        val formatter = SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                Locale.CHINESE
        )
        return formatter.format(Date(calendar.timeInMillis))
    }

    fun getTodayEndLong(): Long {
        //        // 获取当前日期
        val calendar = GregorianCalendar()

        // This is the same end-of-day instant as getTodayEnd, as epoch milliseconds, so its
        // millisecond part is 000.
        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar[Calendar.MINUTE] = 59
        calendar[Calendar.SECOND] = 59
        calendar[Calendar.MILLISECOND] = 0

        return calendar.timeInMillis
    }

    fun getYear(current: Long = System.currentTimeMillis()): Int {
        // 获取当前日期
        val calendar = GregorianCalendar()
        calendar.timeInMillis = (current)
        return calendar[Calendar.YEAR]
    }


    /**
     * 获取昨天时间
     */
    fun getYesterday(): String {
        //        // 获取当前日期
        val calendar = GregorianCalendar()

        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0

        // The date moves after the time is cleared, and add keeps the midnight wall time, so the
        // result is yesterday's date.
        calendar.add(Calendar.DAY_OF_MONTH, -1)

        val formatter = SimpleDateFormat(
                "yyyy-MM-dd",
                Locale.CHINESE
        )
        return formatter.format(Date(calendar.timeInMillis))
    }

    fun getYesterdayStartLong(): Long {
        //        // 获取当前日期
        val calendar = GregorianCalendar()

        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0

        calendar.add(Calendar.DAY_OF_MONTH, -1)

        return calendar.timeInMillis
    }

    /**
     * 获取昨天结束时间
     */
    fun getYesterdayEndLong(): Long {
        //        // 获取当前日期
        val calendar = GregorianCalendar()

        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar[Calendar.MINUTE] = 59
        calendar[Calendar.SECOND] = 59
        calendar[Calendar.MILLISECOND] = 0
        // Setting 23:59:59 first and then stepping back one day gives yesterday's last second,
        // because add on DAY_OF_MONTH keeps the wall-clock time.
        calendar.add(Calendar.DAY_OF_MONTH, -1)

        return calendar.timeInMillis
    }


    /**
     * 获取明天的时间
     */
    fun getTomorrow(): String {
        //        // 获取当前日期
        val calendar = GregorianCalendar()
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0

        // The shift forward comes after truncating to midnight, and only the date part is
        // formatted.
        calendar.add(Calendar.DAY_OF_MONTH, 1)

        val formatter = SimpleDateFormat(
                "yyyy-MM-dd",
                Locale.CHINESE
        )
        return formatter.format(Date(calendar.timeInMillis))
    }

    /**
     * 获取若干分钟之前的时间
     *
     * @param minutes 分钟数
     */
    fun getBeforeTime(minutes: Long): String {
        // minutes is converted with Long arithmetic, so 30 gives 30 * 60,000 = 1,800,000 ms. A
        // negative value gives a time in the future.
        val currentTime = System.currentTimeMillis() - minutes * 1000 * 60
        val date = Date(currentTime)
        val formatter = SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                Locale.CHINESE
        )
        return formatter.format(date)
    }

    /**
     * 获取时间戳格式化的时间
     *
     * @param mss
     */
    fun getFormatTime(mss: Long, pattern: String = "yyyy-MM-dd HH:mm:ss"): String {
        val date = Date(mss)
        // Pattern letters follow SimpleDateFormat, and an invalid pattern throws
        // IllegalArgumentException.
        val formatter = SimpleDateFormat(pattern, Locale.CHINESE)
        return formatter.format(date)
    }

    /**
     * 获取某天之前的时间戳时间
     */
    fun getBeforeDaysTimeLong(days: Int): Long {
        // days is passed straight through as addDay, so its sign decides the direction. No fourth
        // argument is passed, so the current millisecond is kept.
        return getNeedTime(0, 0, 0, days)
    }


    /**
     * ```
     * xxxx年xx月xx日，时间格式为 yyyy-MM-dd HH:mm:ss
     * ```
     */
    fun getFormatTimeFromPhp(mss: Long, pattern: String = "yyyy-MM-dd HH:mm:ss"): String {
        // The input is in seconds, and multiplying by 1000 turns it into milliseconds, so 1
        // becomes 1000.
        return getFormatTime(mss * 1000, pattern)
    }

    /**
     * 获取一个月前的零点毫秒值
     *
     */
    fun getMonthAgoTime(): Long {
        val gc = GregorianCalendar()
        // Stepping back a month clamps the day to the shorter month's length, so the 31st lands on
        // that month's last day. The time is then cleared to midnight.
        gc.add(Calendar.MONTH, -1)
        gc[Calendar.HOUR_OF_DAY] = 0
        gc[Calendar.MINUTE] = 0
        gc[Calendar.SECOND] = 0
        gc[Calendar.MILLISECOND] = 0
        return gc.timeInMillis

    }


    /**
     * 获取一周前的零点毫秒值
     *
     */
    fun getWeekAgoTime(): Long {
        val gc = GregorianCalendar()
        // Adding -1 to WEEK_OF_MONTH moves the date back exactly seven days, crossing month
        // boundaries when needed.
        gc.add(Calendar.WEEK_OF_MONTH, -1)

        gc[Calendar.HOUR_OF_DAY] = 0
        gc[Calendar.MINUTE] = 0
        gc[Calendar.SECOND] = 0
        gc[Calendar.MILLISECOND] = 0
        return gc.timeInMillis
    }

    /**
     * 将时间戳按格式转为字符串
     */
    fun getDateToString(milSecond: Long, pattern: String): String {

        val date = Date(milSecond)
        // This works like getFormatTime but with Locale.CHINA, which only affects localized names
        // such as months or weekdays.
        val format = SimpleDateFormat(pattern, Locale.CHINA)
        return format.format(date)
    }


    /**
     * 按照以下格式返回时间 HH 时 mm 分 ss 秒
     *
     * @param mss
     */
    fun formatDuring(mss: Long): String {
        // Counted from the duration itself: formatted as a date it would gain the time zone's
        // offset and wrap after a day.
        return String.format(Locale.CHINESE, "%02d 时 %02d 分 %02d 秒", mss / 3600000, mss % 3600000 / 60000, mss % 60000 / 1000)
    }


    /**
     * 获取今年的切分日期
     */
    fun getMonthWeeks() {
        val gc = GregorianCalendar()
        gc.add(Calendar.YEAR, -1)
        gc.get(Calendar.WEEK_OF_MONTH)
    }

    /**
     * 获取指定时间一年前的时间
     *
     * @param currentTime
     */
    fun getLastYear(currentTime: Long = System.currentTimeMillis()): Long {
        val gc = GregorianCalendar()
        gc.timeInMillis = currentTime
        // This clamps like getYearAgoTime but starts from the given instant. getNextYear does the
        // same step forward.
        gc.add(Calendar.YEAR, -1)
        return gc.timeInMillis
    }

    fun getNextYear(currentTime: Long = System.currentTimeMillis()): Long {
        val gc = GregorianCalendar()
        gc.timeInMillis = currentTime
        gc.add(Calendar.YEAR, 1)
        return gc.timeInMillis
    }


    /**
     * 获取一年前再往前一天的日期
     */
    fun getLastYearAndMoreOneDay(): Long {
        val gc = GregorianCalendar()
        gc.add(Calendar.YEAR, -1)
        // The year goes back first and then one day. Starting from a 1 March, this gives the 28th
        // or 29th of February of the year before.
        gc.add(Calendar.DAY_OF_MONTH, -1)
        return gc.timeInMillis
    }

    /**
     * 获取明天的日期
     */
    fun getTomorrowLong(): Long {
        val gc = GregorianCalendar()
        // The current time of day is kept, while getTomorrow truncates to midnight.
        gc.add(Calendar.DAY_OF_MONTH, 1)
        return gc.timeInMillis
    }

    /**
     * 获取一天的开始时间
     *
     * @param currentTime
     */
    fun getOneDayStart(currentTime: Long = System.currentTimeMillis()): Long {
        val gc = GregorianCalendar()
        gc.timeInMillis = currentTime
        gc[Calendar.HOUR_OF_DAY] = 0
        gc[Calendar.MINUTE] = 0
        gc[Calendar.SECOND] = 0
        gc[Calendar.MILLISECOND] = 0
        return gc.timeInMillis
    }

    /**
     * 返回指定日期加上当前时分秒
     *
     */
    fun getOneDayCurrent(currentTime: Long = System.currentTimeMillis()): Long {
        val gc = GregorianCalendar()
        // The clock's hour, minute and second are read first and then written onto currentTime's
        // date, while milliseconds come from currentTime. For example, a clock at 14:05:09 and a
        // currentTime at 00:00 of some day give 14:05:09 on that day.
        gc.timeInMillis = System.currentTimeMillis()
        val h = gc[Calendar.HOUR_OF_DAY]
        val m = gc[Calendar.MINUTE]
        val s = gc[Calendar.SECOND]

        gc.timeInMillis = currentTime
        gc[Calendar.HOUR_OF_DAY] = h
        gc[Calendar.MINUTE] = m
        gc[Calendar.SECOND] = s

        return gc.timeInMillis
    }

    /**
     * 设置一周的开始日期
     *
     * @param currentTime
     */
    fun getWeekStart(currentTime: Long = System.currentTimeMillis()): Long {
        val gc = GregorianCalendar()
        // Weeks run Monday to Sunday whatever the locale's first day, so a Sunday stays in its week.
        gc.firstDayOfWeek = Calendar.MONDAY
        gc.timeInMillis = currentTime
        // Only the weekday field changes, so the time of day of currentTime is kept rather than
        // set to midnight.
        gc.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        return gc.timeInMillis
    }


    /**
     * 获取该年的某个月的开始日期
     */
    fun getMonthStartOfYear(year: Int, month: Int): Long {
        val gc = GregorianCalendar()
        // Calendar recomputes only when a field is read, so setting year, month and day 1 together
        // stops a current day of 31 from rolling a 30-day month forward. month is zero-based, and
        // milliseconds are not cleared.
        gc.set(Calendar.YEAR, year)
        gc.set(Calendar.MONTH, month)

        gc.set(Calendar.DAY_OF_MONTH, 1)
        gc[Calendar.HOUR_OF_DAY] = 0
        gc[Calendar.MINUTE] = 0
        gc[Calendar.SECOND] = 0
        return gc.timeInMillis
    }

    /**
     * 获取当前月份开始时间
     */
    fun getMonthStart(currentTime: Long = System.currentTimeMillis()): Long {
        val gc = GregorianCalendar()
        gc.timeInMillis = currentTime
        // Moving to day 1 and then calling getOneDayStart gives 00:00:00.000 of the month's first
        // day.
        gc.set(Calendar.DAY_OF_MONTH, 1)
        return getOneDayStart(gc.timeInMillis)
    }

    /**
     * 获取当前月份的结束时间
     *
     * @param currentTime
     */
    fun getMonthEnd(currentTime: Long = System.currentTimeMillis()): Long {
        val gc = GregorianCalendar()
        gc.timeInMillis = currentTime
        // getActualMaximum gives the month's length, from 28 to 31 with leap years counted, and
        // getOneDayEnd then sets 23:59:59.
        gc.set(Calendar.DAY_OF_MONTH, gc.getActualMaximum(Calendar.DAY_OF_MONTH))
        return getOneDayEnd(gc.timeInMillis)
    }

    /**
     * 获取指定月份的开始时间
     *
     * @param currentTime
     */
    fun getMonthStart(
            currentTime: Long = System.currentTimeMillis(),
            month: Int
    ): Long {
        val gc = GregorianCalendar()
        gc.timeInMillis = currentTime
        // Day 1 is set before the month, so a large current day never overflows the target month.
        // The lenient calendar rolls an out-of-range month into another year, so 12 becomes
        // January of the next year. A caller that leaves out currentTime must pass month by name,
        // because a single positional argument picks the one-parameter overload.
        gc.set(Calendar.DAY_OF_MONTH, 1)
        gc.set(Calendar.MONTH, month)
        return getOneDayStart(gc.timeInMillis)
    }

    /**
     * 判断是否是今天
     *
     * @param time
     */
    fun isToday(time: Long): Boolean {
        val calendarCurrent = GregorianCalendar()
        calendarCurrent.timeInMillis = System.currentTimeMillis()
        val yearCurrent = calendarCurrent[Calendar.YEAR]
        val monthCurrent = calendarCurrent[Calendar.MONTH]
        val dayCurrent = calendarCurrent[Calendar.DAY_OF_MONTH]

        val calendar = GregorianCalendar()
        calendar.timeInMillis = time
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]

        // The date fields are compared in the default time zone, so any instant from local
        // midnight up to the next midnight counts as today.
        return year == yearCurrent && month == monthCurrent && day == dayCurrent
    }

    /**
     * 判断是否同一天
     *
     * @param d1
     * @param d2
     */
    fun isSameDay(d1: Long, d2: Long): Boolean {
        val calendar1 = GregorianCalendar()
        calendar1.timeInMillis = d1
        val year1 = calendar1[Calendar.YEAR]
        val month1 = calendar1[Calendar.MONTH]
        val day1 = calendar1[Calendar.DAY_OF_MONTH]

        val calendar2 = GregorianCalendar()
        calendar2.timeInMillis = d2
        val year2 = calendar2[Calendar.YEAR]
        val month2 = calendar2[Calendar.MONTH]
        val day2 = calendar2[Calendar.DAY_OF_MONTH]

        // This is the same field comparison as isToday but for two given instants, so two instants
        // minutes apart on either side of local midnight are different days.
        return year1 == year2 && month1 == month2 && day1 == day2
    }

    /**
     * 获取一天的结束时间
     *
     * @param currentTime
     */
    fun getOneDayEnd(currentTime: Long = System.currentTimeMillis()): Long {
        val gc = GregorianCalendar()
        gc.timeInMillis = currentTime
        gc[Calendar.HOUR_OF_DAY] = 23
        gc[Calendar.MINUTE] = 59
        gc[Calendar.SECOND] = 59
        // Milliseconds are zeroed, so the end is 23:59:59.000.
        gc[Calendar.MILLISECOND] = 0
        return gc.timeInMillis
    }

    /**
     * 获取当前月份的周数据 周一到周日
     */
    fun getWeeks(currentTime: Long = System.currentTimeMillis()): List<WeekData> {
        val datas: MutableList<WeekData> = mutableListOf()
        val gc = GregorianCalendar()
        // Setting Monday as the first day makes both the week count and the Monday lookups follow
        // Monday-to-Sunday weeks.
        gc.setFirstDayOfWeek(Calendar.MONDAY)
        gc.timeInMillis = getMonthStart(currentTime)

        //获取当前月有几周 (counted on day 1, before the Monday below may lie in the month before)
        val maximum: Int = gc.getActualMaximum(Calendar.WEEK_OF_MONTH)

        //设置第一个周开始的时间
        gc.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        // If day 1 is not a Monday, this Monday lies in the month before, so the first week starts
        // before the month does.
        LogUtils.e("TAG", "本月有: ${maximum}周")
        for (i in 0 until maximum) {
            val n = i + 1
            LogUtils.e("TAG", "第: ${n}周")
            // Start and end keep the 00:00 time from getMonthStart, so each end is the midnight at
            // the start of its end day.
            gc[Calendar.DAY_OF_WEEK] = Calendar.MONDAY
            val start = gc.timeInMillis
            val s = getFormatTime(gc.timeInMillis, "yyyy-MM-dd EEEE")

            var end: Long
            // The last week ends on the month's last day instead of a Sunday. For example, if day
            // 1 is a Wednesday in a 31-day month and five weeks are reported, week 1 starts two
            // days before day 1 and week 5 runs from day 27 to day 31.
            if (n == maximum) {
                val lastDay: Int = gc.getActualMaximum(Calendar.DAY_OF_MONTH)
                gc[Calendar.DAY_OF_MONTH] = lastDay
                end = gc.timeInMillis
            } else {
                gc.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY) //获取第一周结束时间
                end = gc.timeInMillis
            }
            val e = getFormatTime(end, "yyyy-MM-dd EEEE")
            LogUtils.e("开始 : $s\t结束 : $e")
            datas.add(WeekData(n, start, end))
            // This moves seven days ahead, and the Monday set at the top of the loop realigns the
            // date after a Sunday end.
            gc.add(Calendar.WEEK_OF_MONTH, 1)
        }
        return datas
    }

    /**
     * 获取当前月份的周数据 周一到周日
     */
    fun getWeeksInMonth(currentTime: Long = System.currentTimeMillis()): List<DateBean> {
        val datas: MutableList<DateBean> = mutableListOf()
        val dates = mutableListOf<Long>()
        val gc = GregorianCalendar()
        gc.timeInMillis = getMonthStart(currentTime)
        // Only Mondays inside the month start an entry, so the days before the first Monday belong
        // to no entry.
        val daysInMonth = gc.getActualMaximum(Calendar.DAY_OF_MONTH)

        // Day 1 is checked here because the loop starts at day 2 and runs daysInMonth - 1 steps.
        if (gc[Calendar.DAY_OF_WEEK] == Calendar.MONDAY) {
            dates.add(gc.timeInMillis)
        }
        for (i in 0 until daysInMonth - 1) {
            gc.add(Calendar.DAY_OF_MONTH, 1)
            val day = gc[Calendar.DAY_OF_WEEK]
            if (day == Calendar.MONDAY) {
                dates.add(gc.timeInMillis)
            }
        }
        // Entries are numbered from 1. Each entry ends at getOneDayEnd of the day 518,400,000 ms
        // (six days) after its Monday, which is that week's Sunday at 23:59:59 and may fall in the
        // next month. For example, a 30-day month whose day 1 is a Tuesday has Mondays on days 7,
        // 14, 21 and 28, giving four entries, and the last ends on day 4 of the next month.
        var i = 0
        dates.forEach { date ->
            i++
            datas.add(DateBean(i, date, getOneDayEnd(date + (6 * 24 * 60 * 60 * 1000))))
        }

        return datas
    }


    fun getMonthsInYear(): MutableList<DateBean> {
        // Labels are paired with zero-based Calendar.MONTH values, as returned by getCurMonth. A
        // new list is built on each call, so callers may change it.
        return mutableListOf(
                DateBean("一月", 0),
                DateBean("二月", 1),
                DateBean("三月", 2),
                DateBean("四月", 3),
                DateBean("五月", 4),
                DateBean("六月", 5),
                DateBean("七月", 6),
                DateBean("八月", 7),
                DateBean("九月", 8),
                DateBean("十月", 9),
                DateBean("十一月", 10),
                DateBean("十二月", 11)
        )
    }


    /**
     * 日数据
     */
    fun getDaysInMonth(currentTime: Long = System.currentTimeMillis()): MutableList<DateBean> {
        val datas: MutableList<DateBean> = mutableListOf()
        val gc = GregorianCalendar()
        gc.timeInMillis = currentTime
        // The length comes from currentTime's month before moving to day 1, and each entry keeps
        // currentTime's time of day. February of a leap year gives 29 entries.
        val daysInMonth = gc.getActualMaximum(Calendar.DAY_OF_MONTH)


        gc.set(Calendar.DAY_OF_MONTH, 1)
        datas.add(DateBean(gc.timeInMillis))
        for (i in 0 until daysInMonth - 1) {
            gc.add(Calendar.DAY_OF_MONTH, 1)
            datas.add(DateBean(gc.timeInMillis))
        }

        return datas
    }

    fun getAddress(context: Context, location: String): String {
        return try {
            // The string is expected to hold longitude then latitude, separated by one space. The
            // prefix is removed if present and is not required.
            val coordinate = location.replace("常住地:", "")
            val split = coordinate.split(" ")
            val lon = split[0]
            val lat = split[1]
            // Geocoder takes latitude first, so the two parts are swapped here, and at most one
            // result is requested.
            val address = Geocoder(context, Locale.CHINA).getFromLocation(lat.toDouble(), lon.toDouble(), 1)!!
            val addr = address[0].getAddressLine(0)
            val locality = address[0].locality
            "常住地:$locality-$addr"
        } catch (e: Exception) {
            // Any failure ends here and gives an empty string: too few parts, numbers that fail to
            // parse, a geocoder error or an empty result list.
            e.printStackTrace()
            ""
        }
    }


}
