/*
 * Lets the user pick one day or a span on a calendar and hands the result to the rest of the app
 * through Bus. onCreate inflates the layout and initView wires the back button, sets the calendar
 * bounds from DateUtils and hooks the confirm button. When confirm is tapped, onDatePicked reads
 * the selection, turns its earliest and latest days into millisecond timestamps with DateUtils,
 * posts them as a DatePick inside a DATE_PICK BusEvent and closes the page. No result intent is
 * set, so callers get the span only by listening on Bus.
 */
package com.galrizo.mobile.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.galrizo.mobile.R
import com.galrizo.mobile.base.BaseActivity
import com.galrizo.mobile.bus.Bus
import com.galrizo.mobile.bus.BusEvent
import com.galrizo.mobile.bus.EventCode
import com.galrizo.mobile.mvp.BaseAppPresenter
import com.galrizo.mobile.mvp.BaseAppView
import com.galrizo.mobile.utils.DateUtils
import com.savvi.rangedatepicker.CalendarPickerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DatePickActivity : BaseActivity<BaseAppView, BaseAppPresenter>() {
    override fun createPresenter(): BaseAppPresenter {
        return BaseAppPresenter()
    }

    /**
     * Carries the chosen span as two millisecond timestamps: start comes from the earliest
     * selected day and end from the latest.
     */
    data class DatePick(val start: Long, val end: Long)

    companion object {
        fun startPage(context: Context) {
            val intent = Intent(context, DatePickActivity::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets a caller start this page from a Context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_date_pick)
        initView()

    }

    private fun initView() {
        findViewById<View>(R.id.back).setOnClickListener { finish() }

        val minDate = DateUtils.getLastYearAndMoreOneDay()
        val maxDate = DateUtils.getTomorrowLong()
        val calendar = findViewById<CalendarPickerView>(R.id.calendar_view)
        // This formatter is passed to the calendar's init together with the two bounds.
        val sdf = SimpleDateFormat("yyyy年 - MM月", Locale.getDefault())
        // The calendar shows days from the minDate timestamp up to tomorrow's timestamp. Range
        // mode lets the user pick one day or a span.
        calendar.init(Date(minDate), Date(maxDate),sdf)
            .inMode(CalendarPickerView.SelectionMode.RANGE) //choose mode "range"
            .withSelectedDate(Date())
            .withDeactivateDates(ArrayList<Date>())
            .withHighlightedDates(ArrayList<Date>())

        // Both callbacks are empty, so the selection is read only when the confirm button is
        // tapped.
        findViewById<CalendarPickerView>(R.id.calendar_view).setOnDateSelectedListener(object :
            CalendarPickerView.OnDateSelectedListener {
            override fun onDateUnselected(date: Date?) {}
            override fun onDateSelected(date: Date?) {}
        })
        // 确定
        findViewById<TextView>(R.id.tvOk).setOnClickListener {
            onDatePicked()
        }
    }

    private fun onDatePicked() {
        val selectedDates = findViewById<CalendarPickerView>(R.id.calendar_view).getSelectedDates()
        // A null or empty selection only shows a toast and keeps the page open, so no event is
        // posted.
        if (selectedDates == null || selectedDates.isEmpty() || selectedDates.size == 0) {
            showToast("您还没有选择呢!!!")
        } else {
            // A single day is a span whose first and last day are the same: it runs from that day's
            // start to its end, or to now when it is today.
            val sortedDates = selectedDates.sortedBy { it.time }
            val startDate = sortedDates.first()
            val endDate = sortedDates.last()
            //时间范围
            val start = DateUtils.getOneDayStart(startDate.time)

            //如果最后一天是当天，获取时间戳的时候会出现时分预示大于当前时间，此时需要使用当前时间作为结束时间
            val end = if (DateUtils.isToday(endDate.time)) {
                DateUtils.getOneDayCurrent(endDate.time)
            } else {
                DateUtils.getOneDayEnd(endDate.time)
            }
            // The event is posted before finish(), and the Bus is the only way the span leaves
            // this page.
            Bus.post(BusEvent(EventCode.DATE_PICK, DatePick(start, end)))
            finish()
        }
    }
}
