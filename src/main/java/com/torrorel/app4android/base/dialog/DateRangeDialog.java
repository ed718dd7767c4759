/*
 * A bottom-sheet dialog for picking a date range: a wheel of preset ranges plus start and end date
 * pickers, each inside an expandable section. The current range lives in dateRangeInfo and its
 * preset position in dateRangeIndex. The wheel, the two pickers and the labels all write these two
 * fields, then refresh the display through update(). Yes checks the range with DateRange.isValid
 * before passing it, its label and its index to the callback; Cancel just closes.
 */
package com.torrorel.app4android.base.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.torrorel.android.R;
import com.torrorel.app4android.pojos.DateRange;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.widgets.PickerView.adapter.ArrayWheelAdapter;
import com.torrorel.app4android.widgets.PickerView.view.PickerTimeView;
import com.torrorel.app4android.widgets.PickerView.view.TLExpandLayout;
import com.torrorel.app4android.widgets.PickerView.view.WheelView;

import java.util.Calendar;
import java.util.List;

public class DateRangeDialog extends DialogFragment {
    /**
     * Both are set only by getInstance; initDate reads dateRangeInfo at once, so a dialog recreated
     * without it closes instead.
     */
    private ISelectDateRangeCallback callback;
    private DateRange dateRangeInfo;
    Unbinder unbinder;
    @BindView(R.id.rl_date_range) RelativeLayout rlDateRange;
    @BindView(R.id.wv_date_range) WheelView wvDateRange;
    @BindView(R.id.expand_date_range) TLExpandLayout expandDateRange;

    @BindView(R.id.tv_date_range) TextView tvDateRange;
    @BindView(R.id.tv_start_date) TextView tvStartDate;
    @BindView(R.id.tv_end_date) TextView tvEndDate;
    @BindView(R.id.ptv_start_date) PickerTimeView ptvStartDate;
    @BindView(R.id.ptv_end_date) PickerTimeView ptvEndDate;

    @BindView(R.id.expand_start_date) TLExpandLayout expandStartDate;
    @BindView(R.id.expand_end_date) TLExpandLayout expandEndDate;

    @BindView(R.id.rl_start_date) RelativeLayout rlStartDate;
    @BindView(R.id.rl_end_date) RelativeLayout rlEndDate;

    @BindView(R.id.tv_cancel) TextView tvCancel;
    @BindView(R.id.tv_yes) TextView tvYes;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_date_range, container, false);
        unbinder = ButterKnife.bind(this, view);

        if (dateRangeInfo == null) {
            // Recreated by the system: the range and the callback came only from getInstance.
            dismiss();
            return view;
        }
        initDate();
        return view;
    }

    private View view;

    private void initDate() {
        // The stored index must be a valid position in the list from getDateRangeValues, since it
        // selects both the wheel item and the label text.
        dateRangeIndex = dateRangeInfo.getIndexDateRange();

        // Exactly one section starts open: the start picker for a Custom range, otherwise the
        // preset wheel.
        if (dateRangeIndex == DateRangeType.Custom.index) {
            expandDateRange.initExpand(false);
            expandStartDate.initExpand(true);
        } else {
            expandDateRange.initExpand(true);
            expandStartDate.initExpand(false);
        }
        expandEndDate.initExpand(false);

        final List<String> dateRangeValues = DateRange.getDateRangeValues(getContext());
        wvDateRange.setCyclic(false);
        wvDateRange.setAdapter(new ArrayWheelAdapter(dateRangeValues));
        wvDateRange.setCurrentItem(dateRangeIndex);

        tvDateRange.setText(dateRangeValues.get(dateRangeIndex));

        // Runs before the picker callbacks are registered, so nothing reacts to this first fill.
        update();

        wvDateRange.setOnItemSelectedListener(index -> {
            tvDateRange.setText(dateRangeValues.get(index));
            dateRangeInfo = getSelectRange(index);
            dateRangeIndex = index;
            // All has no bounds to show, so the date labels are blanked and update() is skipped;
            // the pickers keep their previous dates.
            if (index == DateRangeType.All.index) {
                tvStartDate.setText("");
                tvEndDate.setText("");
            } else if (index == DateRangeType.Custom.index) {
                onStartClicked();
            } else
                update();
        });

        // Picking a date by hand switches the range to Custom
        ptvStartDate.setSelectChangeCallBack((year, month, dayOfMonth) -> {
            dateRangeIndex = DateRangeType.Custom.index;
            wvDateRange.setCurrentItem(dateRangeIndex);
            tvDateRange.setText(dateRangeValues.get(DateRangeType.Custom.index));
            // The new start day is paired with the current end day, which is read from the old
            // dateRangeInfo before it is replaced; whether the pair is usable is checked only by
            // isValid on Yes.
            dateRangeInfo = new DateRange(year, month, dayOfMonth, dateRangeInfo.getToCalendar().get(Calendar.YEAR), dateRangeInfo.getToCalendar().get(Calendar.MONTH), dateRangeInfo.getToCalendar().get(Calendar.DAY_OF_MONTH));
            update();
        });

        ptvEndDate.setSelectChangeCallBack((year, month, dayOfMonth) -> {
            dateRangeIndex = DateRangeType.Custom.index;
            wvDateRange.setCurrentItem(dateRangeIndex);
            tvDateRange.setText(dateRangeValues.get(DateRangeType.Custom.index));
            // Mirror of the start callback: keeps the current start day and takes the new end day.
            dateRangeInfo = new DateRange(dateRangeInfo.getFromCalendar().get(Calendar.YEAR), dateRangeInfo.getFromCalendar().get(Calendar.MONTH), dateRangeInfo.getFromCalendar().get(Calendar.DAY_OF_MONTH), year, month, dayOfMonth);
            update();
        });
    }

    /**
     * Copies dateRangeInfo into the two labels, formatted with the account's date format, and into
     * the two pickers. For All it does nothing, so the labels keep whatever they last showed.
     */
    private void update() {
        if (dateRangeIndex == DateRangeType.All.index)
            return;
        tvStartDate.setText(dateRangeInfo.getFromFormat(AccountSetting.getDateFormat()));
        ptvStartDate.setTime(dateRangeInfo.getFromCalendar().get(Calendar.YEAR),
                dateRangeInfo.getFromCalendar().get(Calendar.MONTH),
                dateRangeInfo.getFromCalendar().get(Calendar.DAY_OF_MONTH));
        tvEndDate.setText(dateRangeInfo.getToFormat(AccountSetting.getDateFormat()));
        ptvEndDate.setTime(dateRangeInfo.getToCalendar().get(Calendar.YEAR),
                dateRangeInfo.getToCalendar().get(Calendar.MONTH),
                dateRangeInfo.getToCalendar().get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Maps a wheel position to a fresh DateRange. Positions 0 to 10 follow the DateRangeType
     * indices; any other value, including Custom at 11, falls back to this month.
     */
    private DateRange getSelectRange(int index) {
        switch (index) {
            case 0:
                return DateRange.getTodayRange();
            case 1:
                return DateRange.getThisWeekRange();
            case 2:
                return DateRange.getLastWeekRange();
            case 3:
                return DateRange.getThisMonthRange();
            case 4:
                return DateRange.getLastMonthRange();
            case 5:
                return DateRange.getLast4WeeksRange();
            case 6:
                return DateRange.getLast2MonthRange();
            case 7:
                return DateRange.getLast4MonthRange();
            case 8:
                return DateRange.getThisYearRange();
            case 9:
                return DateRange.getLastYearRange();
            case 10:
                return DateRange.getAll();
        }
        return DateRange.getThisMonthRange();
    }

    @Override
    public void onStart() {
        super.onStart();
        // By onStart the dialog window exists, so its attributes are set here: full width, pinned
        // to the bottom, with the BottomDialogAnimation style and a transparent background.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.windowAnimations = R.style.BottomDialogAnimation;
        window.setAttributes(windowParams);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Current wheel position, matching a DateRangeType index; the callback receives this value as
     * its index.
     */
    int dateRangeIndex = 0;

    @OnClick({R.id.tv_cancel, R.id.tv_yes})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                break;
            case R.id.tv_yes:
                // An invalid range keeps this dialog open and shows a warning instead; the return
                // skips both the callback and dismiss.
                if (!dateRangeInfo.isValid()) {
                    IntroductionDialog.getInstance(getContext(), getString(R.string.torrorel),
                            getString(R.string.date_range_picker_warning), new IntroductionDialog.ComfirmDialogCallback() {
                                @Override
                                public void onOk() {
                                }
                            }).show(getFragmentManager(), "introductionDialog");
                    return;
                }
                // The label passed along is the wheel's text, so for a range picked by hand it is
                // the Custom label.
                if (callback != null)
                    callback.onSelectDateRange(dateRangeInfo, tvDateRange.getText().toString(), dateRangeIndex);
                break;
        }
        // Cancel reaches here directly, so it closes the dialog without calling the callback.
        dismiss();
    }

    @OnClick(R.id.rl_date_range)
    public void onDateRangeClicked() {
        // Collapsing the other two sections first keeps at most one section open; the start and
        // end handlers repeat the same pattern.
        if (expandStartDate.isExpand()) expandStartDate.collapse();
        if (expandEndDate.isExpand()) expandEndDate.collapse();

        expandDateRange.toggleExpand();
    }

    @OnClick(R.id.rl_start_date)
    public void onStartClicked() {
        if (expandDateRange.isExpand()) expandDateRange.collapse();
        if (expandEndDate.isExpand()) expandEndDate.collapse();

        expandStartDate.toggleExpand();
    }

    @OnClick(R.id.rl_end_date)
    public void onEndClicked() {
        if (expandDateRange.isExpand()) expandDateRange.collapse();
        if (expandStartDate.isExpand()) expandStartDate.collapse();

        expandEndDate.toggleExpand();
    }

    /**
     * Cancelling is disabled, so the dialog closes only through Cancel or a valid Yes.
     */
    public static DateRangeDialog getInstance(DateRange dateRange, ISelectDateRangeCallback callback) {
        DateRangeDialog dateRangePickerDialog = new DateRangeDialog();
        dateRangePickerDialog.dateRangeInfo = dateRange;
        dateRangePickerDialog.callback = callback;
        dateRangePickerDialog.setCancelable(false);
        return dateRangePickerDialog;
    }


    /**
     * Each preset's index is its position on the wheel and its case in getSelectRange, so changing
     * an index means changing both places; res holds the string resource for its label.
     */
    public enum DateRangeType {
        Today(0, R.string.today),
        ThisWeek(1, R.string.this_week),
        LastWeek(2, R.string.last_week),
        ThisMonth(3, R.string.this_month),
        LastMonth(4, R.string.last_month),
        Last4Week(5, R.string.last_4_week),
        Last2Month(6, R.string.last_2_months),
        Last4Month(7, R.string.last_4_months),
        ThisYear(8, R.string.this_year),
        LastYear(9, R.string.last_year),
        All(10, R.string.all),
        Custom(11, R.string.custom);

        public final int index;
        public final int res;

        DateRangeType(int index, int res) {
            this.index = index;
            this.res = res;
        }
    }

    public interface ISelectDateRangeCallback {
        void onSelectDateRange(DateRange range, String strRange, int index);
    }

}
