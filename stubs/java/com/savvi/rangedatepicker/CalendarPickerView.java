// Stand-in for rangedatepicker's CalendarPickerView: a plain View (no month grid is drawn) that keeps the selectable
// days [minDate, maxDate) and selects like the library; a host taps a day with selectDate(Date).
package com.savvi.rangedatepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarPickerView extends View {
    public enum SelectionMode { SINGLE, RANGE }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }

    private final List<Date> selectedDates = new ArrayList<>();
    private final List<Date> deactivatedDates = new ArrayList<>();
    private final List<Integer> deactivatedWeekdays = new ArrayList<>();
    private SelectionMode mode = SelectionMode.SINGLE;
    private Date minDate;
    private Date maxDate;
    private OnDateSelectedListener listener;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Days from minDate's day up to, not including, maxDate's day can be picked; the month format is for drawing. */
    public FluentInitializer init(Date minDate, Date maxDate, SimpleDateFormat monthNameFormat) {
        if (minDate == null || maxDate == null || !minDate.before(maxDate)) {
            throw new IllegalArgumentException("minDate must be before maxDate");
        }
        this.minDate = dayOf(minDate);
        this.maxDate = dayOf(maxDate);
        mode = SelectionMode.SINGLE;
        selectedDates.clear();
        deactivatedDates.clear();
        deactivatedWeekdays.clear();
        invalidate();
        return new FluentInitializer();
    }

    public class FluentInitializer {
        public FluentInitializer inMode(SelectionMode mode) {
            CalendarPickerView.this.mode = mode;
            return this;
        }

        public FluentInitializer withSelectedDate(Date date) {
            if (date != null && isSelectable(dayOf(date))) select(dayOf(date));
            return this;
        }

        /** Takes days (Date) or weekdays (Integer, Calendar.SUNDAY..SATURDAY) that cannot be picked. */
        public FluentInitializer withDeactivateDates(List<?> dates) {
            for (Object o : dates) {
                if (o instanceof Date) deactivatedDates.add(dayOf((Date) o));
                else if (o instanceof Integer) deactivatedWeekdays.add((Integer) o);
            }
            return this;
        }

        /** Highlighting only changes how days are drawn, and the stand-in draws none. */
        public FluentInitializer withHighlightedDates(List<Date> dates) {
            return this;
        }
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /** Copies of the selected days, earliest first; in RANGE mode every day from the start to the end. */
    public List<Date> getSelectedDates() {
        List<Date> copy = new ArrayList<>();
        for (Date d : selectedDates) copy.add(new Date(d.getTime()));
        return copy;
    }

    /**
     * A tap on a day. RANGE: the first tap (or one after a finished range, or one before the start) starts a new
     * selection; the next tap on or after the start ends it. Returns false for a day that cannot be picked.
     */
    public boolean selectDate(Date date) {
        Date day = dayOf(date);
        if (!isSelectable(day)) return false;
        if (mode == SelectionMode.RANGE && selectedDates.size() == 1 && !day.before(selectedDates.get(0))) {
            Calendar c = Calendar.getInstance();
            c.setTime(selectedDates.get(0));
            c.add(Calendar.DAY_OF_MONTH, 1);
            while (!c.getTime().after(day)) {
                selectedDates.add(c.getTime());
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
        } else {
            select(day);
        }
        invalidate();
        if (listener != null) listener.onDateSelected(date);
        return true;
    }

    private void select(Date day) {
        List<Date> old = new ArrayList<>(selectedDates);
        selectedDates.clear();
        selectedDates.add(day);
        if (listener != null) {
            for (Date d : old) if (!d.equals(day)) listener.onDateUnselected(d);
        }
    }

    private boolean isSelectable(Date day) {
        if (minDate == null || day.before(minDate) || !day.before(maxDate) || deactivatedDates.contains(day)) return false;
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        return !deactivatedWeekdays.contains(c.get(Calendar.DAY_OF_WEEK));
    }

    private static Date dayOf(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
