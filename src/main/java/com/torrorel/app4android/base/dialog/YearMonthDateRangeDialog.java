/*
 * Shows a dialog that cannot be cancelled, pinned to the bottom of the screen, for picking a year
 * and optionally a month or "all months" on two wheel views. The factory sets whether months show
 * and the callback, and setTime or setYear preset values before the view is built. onCreateView
 * runs initData, which builds the month labels, reads today's date, resolves presets and sets the
 * year range. It then runs initDateRangeView, which sets up the adapters, starting positions and
 * selection listeners that keep selectYear, selectMonth and isAll current. The "this month" and
 * "yes" buttons report through onDateRangeBack and dismiss, while cancel only dismisses.
 */
package com.torrorel.app4android.base.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.torrorel.android.R;
import com.torrorel.app4android.widgets.PickerView.adapter.ArrayWheelAdapter;
import com.torrorel.app4android.widgets.PickerView.adapter.NumericWheelAdapter;
import com.torrorel.app4android.widgets.PickerView.listener.OnItemSelectedListener;
import com.torrorel.app4android.widgets.PickerView.view.WheelView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class YearMonthDateRangeDialog extends DialogFragment {

    @BindView(R.id.wheelView_month)
    WheelView wheelViewMonth;
    @BindView(R.id.wheelView_year)
    WheelView wheelViewYear;
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_this_month)
    TextView tvThisMonth;
    @BindView(R.id.tv_yes)
    TextView tvYes;
    Unbinder unbinder;

    private YearMonthDateRangeDialogCallback callback;
    private ArrayWheelAdapter<String> monthAdapter;
    private NumericWheelAdapter yearAdapter;
    /**
     * Computed in initData as the current year minus and plus 100.
     */
    private int startYear, endYear;
    private ArrayList<String> monthList;
    /**
     * Start at the resolved preset values and then follow the wheels; these are what the "yes"
     * button reports.
     */
    private int selectYear;
    private int selectMonth;

    /**
     * Today's month (zero-based) and year, read once in initData and reported by the "this month"
     * button.
     */
    private int currentMonth;
    private int currentYear;

    /**
     * A value of -1 means no preset; initData swaps it for today's value.
     */
    private int monthValue = -1, yearValue = -1;
    /**
     * Boxed, so a null passed to getInstance throws NullPointerException at the first check in
     * initData.
     */
    private Boolean isShowMonth = true;
    /**
     * True after setTime with the all-month flag, or once the month wheel lands on its last entry.
     */
    private Boolean isAll = false;

    public static YearMonthDateRangeDialog getInstance(Boolean isShowMonth, YearMonthDateRangeDialogCallback callback) {
        YearMonthDateRangeDialog pickerDialog = new YearMonthDateRangeDialog();
        pickerDialog.isShowMonth = isShowMonth;
        pickerDialog.callback = callback;
        pickerDialog.setCancelable(false);
        return pickerDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_date_range_year_month, container, false);
        unbinder = ButterKnife.bind(this, view);
        initData();
        initDateRangeView();
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.windowAnimations = R.style.BottomDialogAnimation;
        window.setAttributes(wlp);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initData() {
        if (isShowMonth) {
            // monthList is built only when months are shown; otherwise it stays null and the month
            // wheel is hidden.
            // getShortMonths ends with an empty 13th entry; only the 12 months are kept.
            monthList = new ArrayList<>(Arrays.asList(new DateFormatSymbols().getShortMonths()).subList(0, 12));
            // "all" becomes index 12, the last entry, which the month listener and setTime both
            // rely on.
            monthList.add(getString(R.string.all));
        }

        Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);
        currentMonth = c.get(Calendar.MONTH);

        // Presets win; otherwise today's year and month are used, and the selection starts from
        // the same values.
        yearValue = yearValue < 0 ? currentYear : yearValue;
        monthValue = monthValue < 0 ? currentMonth : monthValue;

        selectYear = yearValue;
        selectMonth = monthValue;

        // For a current year of Y, the year wheel covers Y-100 to Y+100, which is 201 entries.
        startYear = currentYear - 100;
        endYear = currentYear + 100;
    }

    private void initDateRangeView() {
        //Wheel month view
        if (isShowMonth) {
            monthAdapter = new ArrayWheelAdapter<>(monthList);
            wheelViewMonth.setAdapter(monthAdapter);
            // monthValue is used as a wheel index: 0 is January and 12 is "all".
            wheelViewMonth.setCurrentItem(monthValue);
            wheelViewMonth.setVisibility(View.VISIBLE);
            tvThisMonth.setVisibility(View.VISIBLE);
            wheelViewMonth.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    selectMonth = index;
                    // Only a wheel selection updates isAll, so if the user never moves the wheel,
                    // the value from setTime stands.
                    if (index == (monthList.size() - 1))
                        isAll = true;
                    else
                        isAll = false;
                }
            });
        } else {
            wheelViewMonth.setVisibility(View.GONE);
            tvThisMonth.setVisibility(View.GONE);
        }
        //Wheel year view
        yearAdapter = new NumericWheelAdapter(startYear, endYear);
        wheelViewYear.setAdapter(yearAdapter);
        // The wheel is positioned by index, so the preset year is first turned into its position
        // in the adapter.
        wheelViewYear.setCurrentItem(yearAdapter.indexOf(yearValue));
        wheelViewYear.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Turns the position back into a year through the adapter, so selectYear holds the
                // year itself, not its index.
                selectYear = yearAdapter.getItem(index);
            }
        });
    }

    /**
     * Call before the dialog is shown. With isAllMonth, the month argument is ignored and the
     * "all" entry is preselected; a false flag leaves isAll as it was.
     */
    public void setTime(int year, int month, boolean isAllMonth) {
        yearValue = year;
        if (isAllMonth) {
            monthValue = 12;
            isAll = true;
        } else {
            monthValue = month;
        }

    }

    /**
     * Only the year is preset; the month falls back to today's month in initData.
     */
    public void setYear(int year) {
        yearValue = year;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick({R.id.tv_cancel, R.id.tv_this_month, R.id.tv_yes})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            // Reports today's year and month from initData with isAll false, whatever the wheels
            // show.
            case R.id.tv_this_month:
                if (callback != null)
                    callback.onDateRangeBack(isShowMonth, currentYear, currentMonth, false);
                dismiss();
                break;
            case R.id.tv_yes:
                // When months are hidden, selectMonth still holds the preset or today's month and
                // is sent anyway; the isShowMonth flag passed along tells the caller whether to
                // use it.
                if (callback != null)
                    callback.onDateRangeBack(isShowMonth, selectYear, selectMonth, isAll);
                dismiss();
                break;
        }
    }

    public interface YearMonthDateRangeDialogCallback {
        void onDateRangeBack(Boolean isShowMonth, int year, int month, Boolean isAll);
    }
}
