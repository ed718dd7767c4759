/*
 * Shows a centered dialog that cannot be cancelled, where the user picks a month and a year with
 * two NumberPickers or takes an optional secondary action. The factory stores the title, the
 * secondary label, the "all" option, whether the month picker shows and the callback. setMonthYear
 * can preset a selection before the view is built. onCreateView sets the picker ranges, labels,
 * values and visibility from those fields, and onViewCreated sets the title. Each button reports
 * to the callback, if there is one, and then dismisses.
 */
package com.torrorel.app4android.base.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.torrorel.android.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class MonthYearDialog extends DialogFragment {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.num_picker_month)
    NumberPicker monthPicker;
    @BindView(R.id.num_picker_year)
    NumberPicker yearPicker;
    @BindView(R.id.btnSecondaryAction)
    TextView tvSecondaryAction;

    private Unbinder unbinder;
    private String titleString;
    private MonthYearDialogCallback callback;
    private static final int DEFAULT_START_YEAR = 1900;
    private static final int DEFAULT_END_YEAR = 2100;
    private boolean includeMonthAll;
    private String secondaryActionText;
    /**
     * A value of -1 means no preset, and onCreateView then falls back to the current month or
     * year.
     */
    private int monthValue = -1, yearValue = -1;
    private boolean showMonth = true;

    public static MonthYearDialog getInstance(String titleString, String secondaryActionText, boolean includeMonthAll, boolean showMonth, MonthYearDialogCallback callback) {
        MonthYearDialog pickerDialog = new MonthYearDialog();
        pickerDialog.titleString = titleString;
        pickerDialog.includeMonthAll = includeMonthAll;
        pickerDialog.secondaryActionText = secondaryActionText;
        pickerDialog.showMonth = showMonth;
        pickerDialog.callback = callback;
        // Not cancelable, so the dialog closes only through its buttons, each of which calls the
        // callback when there is one.
        pickerDialog.setCancelable(false);
        return pickerDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_dialog_month_year_picker, container, false);
        unbinder = ButterKnife.bind(this, view);

        // init default values number picker
        yearPicker.setMinValue(DEFAULT_START_YEAR);
        yearPicker.setMaxValue(DEFAULT_END_YEAR);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(12);
        if (secondaryActionText != null)
            tvSecondaryAction.setText(secondaryActionText);
        else
            tvSecondaryAction.setVisibility(View.GONE);

        // Calendar.MONTH is zero-based (January is 0), the same scale as the month picker's
        // values.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR), month = c.get(Calendar.MONTH);
        // With a current year of Y, the year picker spans Y-100 to Y+100. The max is set before
        // the min here.
        int MAX_YEAR = year + 100, MIN_YEAR = year - 100;
        yearPicker.setMaxValue(MAX_YEAR);
        yearPicker.setMinValue(MIN_YEAR);
        yearPicker.setValue(yearValue >= 0 ? yearValue : year);

        // 12 labels without the "all" entry, so the range ends at December.
        monthPicker.setMaxValue(includeMonthAll ? 12 : 11);
        monthPicker.setMinValue(0);
        List<String> listMonth = new ArrayList<>(Arrays.asList(new DateFormatSymbols().getShortMonths()));
        if (includeMonthAll) {
            listMonth.add(getString(R.string.all));
        }
        // Labels are looked up by picker value, so value 0 shows the first entry. The array must
        // have at least as many entries as the range from min to max.
        monthPicker.setDisplayedValues(listMonth.toArray(new String[listMonth.size()]));
        // A preset month goes straight in as a picker value, so it must be zero-based like
        // Calendar.MONTH.
        monthPicker.setValue(monthValue >= 0 ? monthValue : month);
        if (showMonth) {
            monthPicker.setVisibility(View.VISIBLE);
            // Showing the month also shows the secondary action when it has text.
            if (secondaryActionText != null)
                tvSecondaryAction.setVisibility(View.VISIBLE);
        } else {
            monthPicker.setVisibility(View.GONE);
            // When the month is hidden, the secondary action is hidden too, even if it has text.
            tvSecondaryAction.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle.setText(titleString);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog can be null when the fragment is not shown as a dialog, so the window is only
        // touched when both it and its window exist.
        if (dialog != null && dialog.getWindow() != null) {
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }


    @OnClick(R.id.btnCancel)
    public void cancelFunc() {
        if (callback != null)
            callback.onCancel();
        dismiss();

    }

    @OnClick(R.id.btnOk)
    public void okFunc() {
        // Value 12 is the "all" position. Without includeMonthAll the picker stops at 11, so isAll
        // stays false. The month passed is the raw zero-based value, so March arrives as 2.
        boolean isAll = monthPicker.getValue() == 12;
        if (callback != null)
            callback.onOk(monthPicker.getValue(), yearPicker.getValue(), isAll);
        dismiss();
    }

    @OnClick(R.id.btnSecondaryAction)
    public void secondaryActionClick() {
        if (callback != null)
            callback.onSecondaryAction();
        dismiss();
    }

    /**
     * Every button maps to one method here, and each method is called only when a callback was
     * given.
     */
    public interface MonthYearDialogCallback {
        void onOk(int month, int year, boolean isAll);

        void onCancel();

        void onSecondaryAction();
    }

    /**
     * The values are read only in onCreateView, so this must be called before the dialog is shown
     * to take effect; the month is zero-based, and 12 selects the "all" position.
     */
    public void setMonthYear(int month, int year) {
        monthValue = month;
        yearValue = year;
    }
}
