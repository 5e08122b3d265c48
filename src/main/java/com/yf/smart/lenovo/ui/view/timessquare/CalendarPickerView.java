package com.yf.smart.lenovo.ui.view.timessquare;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * times-square's picker with the year lookup the calendar screen calls: one list row per month,
 * counted from the month of the range's first date.
 */
public class CalendarPickerView extends com.squareup.timessquare.CalendarPickerView {
    private final Calendar firstMonth = Calendar.getInstance();

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public FluentInitializer init(Date minDate, Date maxDate, Locale locale) {
        firstMonth.setTime(minDate);
        return super.init(minDate, maxDate, locale);
    }

    public int getYearOfPosition(int position) {
        Calendar month = (Calendar) firstMonth.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, position);
        return month.get(Calendar.YEAR);
    }
}
