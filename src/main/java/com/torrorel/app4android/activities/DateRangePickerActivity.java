/*
 * Lets the user pick a start and an end date on two DatePickers, each echoed as "MMM dd, yyyy"
 * text. Both pickers start at today and are limited to the range from 1 January ten years back to
 * 31 December of next year. The header action checks the pair with DateRange.isValid. If it is
 * valid, the range is returned as JSON in the "data" extra with result code 101 and the screen
 * finishes; otherwise a warning toast is shown and the screen stays open.
 */
package com.torrorel.app4android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseActivity;
import com.torrorel.app4android.pojos.DateRange;
import com.torrorel.app4android.services.GsonFactory;
import com.torrorel.app4android.utils.DateUtil;
import com.torrorel.app4android.utils.Extras;
import com.torrorel.app4android.widgets.BaseHeader;

import java.util.Calendar;

public class DateRangePickerActivity extends BaseActivity {

    private DatePicker from, to;
    private TextView starts, ends;
    private BaseHeader baseHeader;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_date_range_picker);
        from = findViewById(R.id.activity_date_range_picker_from);
        to = findViewById(R.id.activity_date_range_picker_to);
        starts = findViewById(R.id.activity_date_range_picker_start);
        ends = findViewById(R.id.activity_date_range_picker_end);
        baseHeader = findViewById(R.id.activity_date_range_picker_base_header);
        baseHeader.setOnActionClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });
        baseHeader.setTitle(R.string.date_range_picker_title);

        // Both calendars hold the current time. They fill the start and end labels before being
        // reused as the picker bounds below.
        Calendar max = Calendar.getInstance();
        Calendar min = Calendar.getInstance();
        starts.setText(DateUtil.formatDate(max.getTime(),"MMM dd, yyyy"));
        ends.setText(DateUtil.formatDate(min.getTime(),"MMM dd, yyyy"));

        // Both pickers start at today's date. Each listener builds a Calendar from the picked day
        // to refresh its own label, keeping the current time of day.
        from.init(max.get(Calendar.YEAR), max.get(Calendar.MONTH), max.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, monthOfYear, dayOfMonth);
                starts.setText(DateUtil.formatDate(calendar.getTime(),"MMM dd, yyyy"));
            }
        });
        to.init(max.get(Calendar.YEAR), max.get(Calendar.MONTH), max.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, monthOfYear, dayOfMonth);
                ends.setText(DateUtil.formatDate(calendar.getTime(),"MMM dd, yyyy"));
            }
        });

        // Upper bound: for current year Y, 1 January of Y+2 minus one day is 31 December of Y+1,
        // at the current time of day.
        max.set(max.get(Calendar.YEAR) + 2, Calendar.JANUARY, 1);
        max.add(Calendar.DATE, -1);
        // Lower bound is 1 January of Y−10, at the current time of day.
        min.set(min.get(Calendar.YEAR) - 10, Calendar.JANUARY, 1);
        from.setMaxDate(max.getTimeInMillis());
        to.setMaxDate(max.getTimeInMillis());
        from.setMinDate(min.getTimeInMillis());
        to.setMinDate(min.getTimeInMillis());

    }

    private void onSave() {
        // DatePicker months are zero-based (January is 0), and DateRange receives them in that
        // form.
        DateRange range = new DateRange(from.getYear(), from.getMonth(), from.getDayOfMonth(), to.getYear(), to.getMonth(), to.getDayOfMonth());
        if (range.isValid()) {
            Intent data = new Intent();
            data.putExtra("data", GsonFactory.gson.toJson(range));
            this.setResult(Extras.Code.ReponseOK, data);
            this.finish();
        } else {
            Toast.makeText(this, R.string.date_range_picker_warning, Toast.LENGTH_LONG).show();
        }

    }
}
