package com.torrorel.app4android.widgets.PickerView.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torrorel.app4android.widgets.PickerView.adapter.ArrayWheelAdapter;
import com.torrorel.app4android.widgets.PickerView.adapter.NumericWheelAdapter;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * A date picker made of three wheels side by side: year, month and day. Months are zero-based, as
 * in Calendar. The day wheel always holds the days of the chosen month, so picking a shorter
 * month pulls a late day back to that month's last day (March 31 to February gives February 28
 * or 29). setTime moves the wheels quietly; a change made by the user is reported through the
 * SelectChangeCallBack with the whole date.
 */
public class PickerTimeView extends LinearLayout {
    /**
     * Years reachable on the year wheel, either side of the current year.
     */
    private static final int YEAR_SPAN = 100;

    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    private final NumericWheelAdapter yearAdapter;
    private final int startYear;
    private SelectChangeCallBack selectChangeCallBack;

    public PickerTimeView(Context context) {
        this(context, null);
    }

    public PickerTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        startYear = currentYear - YEAR_SPAN;
        yearAdapter = new NumericWheelAdapter(startYear, currentYear + YEAR_SPAN);
        // getShortMonths has a 13th, empty entry for lunar calendars; only the 12 months are kept.
        List<String> months = new ArrayList<>(Arrays.asList(new DateFormatSymbols().getShortMonths()).subList(0, 12));

        yearWheel = addWheel(context, false);
        yearWheel.setAdapter(yearAdapter);
        monthWheel = addWheel(context, true);
        monthWheel.setAdapter(new ArrayWheelAdapter<>(months));
        dayWheel = addWheel(context, true);

        Calendar today = Calendar.getInstance();
        setTime(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));

        yearWheel.setOnItemSelectedListener(index -> onWheelChanged());
        monthWheel.setOnItemSelectedListener(index -> onWheelChanged());
        dayWheel.setOnItemSelectedListener(index -> onWheelChanged());
    }

    private WheelView addWheel(Context context, boolean cyclic) {
        WheelView wheel = new WheelView(context);
        wheel.setCyclic(cyclic);
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        addView(wheel, params);
        return wheel;
    }

    /**
     * Shows the given date without calling the callback. A year outside the wheel shows its nearer
     * end, and a day past the month's end shows the month's last day.
     */
    public void setTime(int year, int month, int dayOfMonth) {
        yearWheel.setCurrentItem(yearAdapter.indexOf(year));
        monthWheel.setCurrentItem(month);
        updateDays();
        dayWheel.setCurrentItem(dayOfMonth - 1);
    }

    public void setSelectChangeCallBack(SelectChangeCallBack selectChangeCallBack) {
        this.selectChangeCallBack = selectChangeCallBack;
    }

    /**
     * Refills the day wheel with the days of the year and month shown; the day position is kept
     * when the month is long enough and otherwise becomes the last day.
     */
    private void updateDays() {
        int days = new GregorianCalendar(startYear + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1)
                .getActualMaximum(Calendar.DAY_OF_MONTH);
        dayWheel.setAdapter(new NumericWheelAdapter(1, days));
    }

    private void onWheelChanged() {
        updateDays();
        if (selectChangeCallBack != null) {
            selectChangeCallBack.onSelectChange(startYear + yearWheel.getCurrentItem(),
                    monthWheel.getCurrentItem(), dayWheel.getCurrentItem() + 1);
        }
    }

    public interface SelectChangeCallBack {
        void onSelectChange(int year, int month, int dayOfMonth);
    }
}
