/*
 * Robolectric tests that show the date-range and year/month picker dialogs in a fresh test
 * activity, move their wheels with synthetic touches, and compare what the confirm button hands to
 * each callback, written out as text. The `results` lists are filled only by the callbacks, so
 * they are read after the tap on `tv_yes`. The main looper is paused under Robolectric, so
 * `settle()` runs after each show, gesture and click to let posted work finish before anything is
 * asserted. One test switches the default locale and puts it back in a `finally` block.
 */
package com.torrorel.app4android.base.dialog;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.torrorel.android.R;
import com.torrorel.app4android.activities.TestActivity;
import com.torrorel.app4android.pojos.DateRange;
import com.torrorel.app4android.utils.FileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.DateFormatSymbols;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static com.torrorel.app4android.Gestures.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The date-range dialogs give back what their wheels are turned to, and close cleanly once recreated. */
@RunWith(RobolectricTestRunner.class)
public class DateRangeDialogTest {
    /**
     * Rebuilt before every test; each dialog except the one in the recreation test is shown on its
     * support fragment manager.
     */
    private TestActivity activity;

    @Before
    public void screen() {
        // Runs against the Robolectric application before any activity exists, so the folder check
        // is done by the time the activity's setup starts.
        FileManager.checkIfLocalHasRootFolder(RuntimeEnvironment.getApplication(), "ann@example.com");
        // `setup()` drives the activity through create, start and resume, so it is in a state
        // where it can show dialog fragments.
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
    }

    /** ButterKnife takes clicks again only once the main looper has run after the last one. */
    @After
    public void clicksDone() {
        settle();
    }

    private static void settle() {
        // `idleFor` moves the paused looper's clock forward one second and runs every task due in
        // that window, delayed ones included; a plain `idle()` would leave tasks posted with a
        // delay waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A finger drag up by whole rows, held still, then lifted. */
    private static void dragUp(View wheel, int rows) {
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        // The drag length is a whole number of item heights in pixels: for example, 6 rows at a 40
        // px item height gives 240 px.
        float dy = rows * wheel.getResources().getDimensionPixelSize(R.dimen.wheel_view_item_height);
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of a tenth of `dy` each, 100 ms apart, so the finger rises gradually from the
        // centre instead of jumping.
        for (int i = 1; i <= 10; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - dy * i / 10, 0));
        }
        // A second move at the same spot, a full second after the last step, makes the speed
        // measured at lift-off about zero, so the wheel stops on the dragged row instead of
        // flinging past it.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2050, MotionEvent.ACTION_UP, x, y - dy, 0));
        // Lets the wheel's snap-to-row scrolling finish before the caller reads or confirms it.
        settle();
    }

    private static String day(Calendar calendar) {
        // `Calendar` months start at 0, hence the +1; nothing is zero-padded, so 11 January 2024
        // reads "2024-1-11".
        return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
    }

    private List<String> show(DateRange range) {
        List<String> results = new ArrayList<>();
        // Each confirmation adds one entry, "from..to label index"; a refused confirmation adds
        // nothing, so an empty list means the callback was never called.
        DateRangeDialog.getInstance(range, (picked, label, index) ->
                results.add(day(picked.getFromCalendar()) + ".." + day(picked.getToCalendar()) + " " + label + " " + index))
                .show(activity.getSupportFragmentManager(), "range");
        // `show()` commits its transaction later on the main thread; settling runs it so the
        // dialog's view exists when the caller looks for it.
        settle();
        return results;
    }

    private View dialogView(String tag) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    @Test
    public void presetWheelDraggedToLastYear() {
        List<String> results = show(DateRange.getThisMonthRange());
        View dialog = dialogView("range");
        dragUp(dialog.findViewById(R.id.wv_date_range), 6);      // this month -> last year
        dialog.findViewById(R.id.tv_yes).performClick();

        // A whole previous calendar year, 1 January to 31 December, with the last-year label and
        // index 9.
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        assertEquals("[" + lastYear + "-1-1.." + lastYear + "-12-31 " + activity.getString(R.string.last_year) + " 9]",
                results.toString());
    }

    @Test
    public void thisWeekRunsFromSundayToSaturdayWhereWeeksStartOnMonday() {
        Locale locale = Locale.getDefault();
        // German defaults make Monday the first day of the week, yet the expected range still runs
        // Sunday to Saturday, so the dialog's week does not follow the locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            List<String> results = show(DateRange.getThisMonthRange());
            View dialog = dialogView("range");
            tapRow(dialog.findViewById(R.id.wv_date_range), -2);   // this month -> this week
            dialog.findViewById(R.id.tv_yes).performClick();

            Calendar sunday = Calendar.getInstance();
            while (sunday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) sunday.add(Calendar.DATE, -1);
            Calendar saturday = (Calendar) sunday.clone();
            saturday.add(Calendar.DATE, 6);
            assertEquals("[" + day(sunday) + ".." + day(saturday) + " " + activity.getString(R.string.this_week) + " 1]",
                    results.toString());
        } finally {
            // Restores the default so later tests in the same JVM don't run under German settings.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void startDateWheelsMakeCustomRangeAndAStartAfterTheEndIsRefused() {
        // Starts on a custom range of 10 to 20 January 2024.
        List<String> results = show(new DateRange(2024, Calendar.JANUARY, 10, 2024, Calendar.JANUARY, 20));
        View dialog = dialogView("range");
        ViewGroup start = dialog.findViewById(R.id.ptv_start_date);  // year, month, day wheels
        tapRow(start.getChildAt(2), 1);                           // day 10 -> 11
        // A start of 11 February lies after the 20 January end.
        tapRow(start.getChildAt(1), 1);                           // January -> February: after the end
        dialog.findViewById(R.id.tv_yes).performClick();
        // The refusal shows its own dialog through another fragment transaction, which has to be
        // committed before it can be found.
        settle();
        // The bad range never reaches the callback; a dialog tagged "introductionDialog" appears
        // instead.
        assertTrue(results.isEmpty());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("introductionDialog"));

        tapRow(start.getChildAt(1), -1);                          // back to January
        dialog.findViewById(R.id.tv_yes).performClick();
        // With the start moved back to 11 January the range is valid, and it comes back labelled
        // custom with index 11.
        assertEquals("[2024-1-11..2024-1-20 " + activity.getString(R.string.custom) + " 11]", results.toString());
    }

    @Test
    public void yearAndMonthWheelsReachTheCallback() {
        List<String> results = new ArrayList<>();
        YearMonthDateRangeDialog picker = YearMonthDateRangeDialog.getInstance(true,
                (showMonth, year, month, isAll) -> results.add(year + "/" + month + " all=" + isAll));
        // Set before `show()`, so the wheels open on June 2023 with the "all" item not chosen.
        picker.setTime(2023, Calendar.JUNE, false);
        picker.show(activity.getSupportFragmentManager(), "yearMonth");
        settle();
        View dialog = dialogView("yearMonth");
        tapRow(dialog.findViewById(R.id.wheelView_year), 1);     // 2023 -> 2024
        // June is month 5; seven rows on gives 12, one past December (11), which the callback
        // reports as month 12 with `isAll` true.
        dragUp(dialog.findViewById(R.id.wheelView_month), 7);    // June -> the "all" item after December
        dialog.findViewById(R.id.tv_yes).performClick();

        assertEquals("[2024/12 all=true]", results.toString());
    }

    @Test
    public void monthPickerWithoutAllStopsAtDecember() {
        MonthYearDialog.getInstance("Month", null, false, true, null).show(activity.getSupportFragmentManager(), "monthYear");
        settle();
        NumberPicker month = dialogView("monthYear").findViewById(R.id.num_picker_month);
        // The value is set directly, not by a gesture, to land on the wheel's last slot.
        month.setValue(month.getMaxValue());                      // scrolled to the last slot

        // The last slot shows December's short name in the default locale, so this dialog has no
        // extra item after December.
        assertEquals(new DateFormatSymbols().getShortMonths()[Calendar.DECEMBER], month.getDisplayedValues()[month.getValue()]);
    }

    @Test
    public void dialogsRecreatedWithTheirScreenCloseCleanly() {
        // A controller of its own is kept because `recreate()` is called on the controller, not on
        // the activity.
        ActivityController<TestActivity> screen = Robolectric.buildActivity(TestActivity.class).setup();
        DateRangeDialog.getInstance(DateRange.getThisMonthRange(), (range, label, index) -> { })
                .show(screen.get().getSupportFragmentManager(), "range");
        ExportDialog.getInstance(screen.get(), null).show(screen.get().getSupportFragmentManager(), "export");
        settle();
        // Tears the activity down and builds a new one; its fragment manager brings back the
        // fragments it restores, under their old tags.
        screen.recreate();
        settle();
        FragmentManager dialogs = screen.get().getSupportFragmentManager();
        // The range dialog is not there after recreation, while the export dialog is, and its
        // cancel button still removes it.
        assertNull(dialogs.findFragmentByTag("range"));

        ((DialogFragment) dialogs.findFragmentByTag("export")).getView().findViewById(R.id.tv_cancel).performClick();
        settle();
        assertNull(dialogs.findFragmentByTag("export"));
    }
}
