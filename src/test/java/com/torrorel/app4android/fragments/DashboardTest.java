/*
 * Robolectric tests of the home screen's dashboard on a fixed phone-sized screen. Each test signs
 * in, stores receipts with `FileManager.createReceipt`, and only then builds `MainActivity`, so
 * the first load already sees those receipts. The summary rows, the pie-chart pages and the yearly
 * balance grid are read back as text and compared with totals worked out from the stored amounts.
 * Taps on rows and cells start `ReceiptsListActivity`; `opened()` decodes the filter and date
 * range sent to it from their JSON extras.
 */
package com.torrorel.app4android.fragments;

import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.Users;
import com.torrorel.app4android.activities.MainActivity;
import com.torrorel.app4android.activities.ReceiptsListActivity;
import com.torrorel.app4android.pojos.DateRange;
import com.torrorel.app4android.pojos.DownloadStatus;
import com.torrorel.app4android.pojos.FilterInfo;
import com.torrorel.app4android.pojos.Status;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Receipt;
import com.torrorel.app4android.services.GsonFactory;
import com.torrorel.app4android.ui.ReceiptType;
import com.torrorel.app4android.utils.DateUtil;
import com.torrorel.app4android.utils.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import static com.torrorel.app4android.Gestures.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard tab on a phone-sized screen, filled from receipts saved the way the receipt screens save them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class DashboardTest {
    /**
     * Set by `open()`, which every test calls before touching the screen.
     */
    private MainActivity main;

    /** A receipt on the user's defaults, as the new-receipt screen starts one; not saved yet. */
    public static Receipt receipt(ReceiptType type, double amount, Date day) {
        // Created and last-modified dates share this one timestamp; the receipt date is the given
        // day with its time cut off in UTC.
        Date now = DateUtil.getCurrentUTCDate();
        Receipt receipt = new Receipt();
        receipt.setType(type.getType());
        receipt.setDb_ver("4.0");
        receipt.setStatus(Status.Normal.statusName);
        receipt.setCreated_date(now);
        receipt.setReceipt_date(DateUtil.getUTCDateWithoutTime(day));
        receipt.setLast_modified_date(now);
        // Account, currency and default category come from `AccountSetting`, so a user has to be
        // signed in before this is called.
        receipt.setAccount_id(AccountSetting.getDefaultAccount());
        receipt.setCurrency(AccountSetting.getMainCurrency());
        receipt.setDownloadStatus(DownloadStatus.ALL_CREATE);
        // Only `INCOME` gets the default income category; every other type, refunds included, gets
        // the default expense category.
        receipt.setCategory(type == ReceiptType.INCOME ? AccountSetting.getDefaultCategoryIncome() : AccountSetting.getDefaultCategoryExpense());
        receipt.setAmount(amount);
        return receipt;
    }

    /**
     * The bill and scanned flags are what the Bills and Scans summary rows count.
     */
    public static void store(ReceiptType type, double amount, Date day, boolean bill, boolean scanned) {
        Receipt receipt = receipt(type, amount, day);
        receipt.setBill(bill);
        receipt.setScanned(scanned);
        FileManager.createReceipt(receipt, new ArrayList<>());
    }

    private void open(String email, Runnable receipts) {
        // Signing in comes first because the receipts built in `receipts` read that user's
        // `AccountSetting` defaults.
        Intent home = Users.signIn(email);
        receipts.run();
        // The activity receives the sign-in intent and is built only after the receipts are saved,
        // so its first load includes them.
        main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        settle();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the dashboard's page tab (0 summary, 1 categories, 2 accounts, 3 balance). */
    private void page(int index) {
        // The first child of the tab layout is the strip that holds one view per tab, in page
        // order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(index).performClick();
        settle();
    }

    /** The view of the dashboard page on show. */
    private View shown() {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Returns the view of the fragment the adapter gives for the current page.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** The texts of a summary row: title, first and second figure. */
    private String row(int id) {
        View row = main.findViewById(id);
        // The second figure is added only while its view is visible, so a row with one figure
        // reads like "Income 1,200.00".
        return text(row, R.id.summary_detail_item_title) + " " + text(row, R.id.summary_detail_item_sum0)
                + (row.findViewById(R.id.summary_detail_item_sum1).getVisibility() == View.VISIBLE
                ? " " + text(row, R.id.summary_detail_item_sum1) : "");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The list screen the last tap opened, as "filter summary | date range". */
    private String opened() {
        // `getNextStartedActivity` takes the intent off Robolectric's queue, so each call sees the
        // next screen started, and null when none is left.
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(ReceiptsListActivity.class.getName(), list.getComponent().getClassName());
        FilterInfo filter = GsonFactory.gson.fromJson(list.getStringExtra("filter"), FilterInfo.class);
        DateRange range = GsonFactory.gson.fromJson(list.getStringExtra("date_range"), DateRange.class);
        // A null filter means the list was opened unfiltered and is shown as "all".
        return (filter == null ? "all" : filter.getText()) + " | " + range.getText();
    }

    private static String month(Calendar day) {
        // A month's label, built the same way for every month the tests compare against a title or
        // an opened range.
        return new DateRange(day.get(Calendar.YEAR), day.get(Calendar.MONTH)).getText();
    }

    @Test
    public void summaryAddsUpTheStoredReceiptsAndRowsOpenTheirLists() {
        Calendar today = Calendar.getInstance();
        Calendar monthAgo = Calendar.getInstance();
        // One month back; in January this falls in the previous year.
        monthAgo.add(Calendar.MONTH, -1);
        open("dash.summary@example.com", () -> {
            // Worked figures: income 1,200.00; this month's expenses 300.50 + 40 = 340.50; net
            // 1,200 - 340.50 = 859.50; Bills counts only the 300.50 bill; Scans counts the one
            // scanned receipt.
            store(ReceiptType.INCOME, 1200, today.getTime(), false, false);
            store(ReceiptType.EXPENSE, 300.5, today.getTime(), true, false);
            store(ReceiptType.EXPENSE, 40, today.getTime(), false, true);
            store(ReceiptType.EXPENSE, 77, monthAgo.getTime(), false, false);
        });
        assertEquals("Income 1,200.00", row(R.id.receipt_list_income));
        assertEquals("Expenses 340.50 859.50", row(R.id.receipt_list_expense));  // expense, net
        assertEquals("Bills 300.50", row(R.id.receipt_list_bill));
        assertEquals("Scans 1", row(R.id.receipt_list_scans));
        assertEquals("Today 1,200.00 340.50", row(R.id.receipt_list_today));
        assertEquals("This week 1,200.00 340.50", row(R.id.receipt_list_this_week));
        assertEquals(month(today) + " 1,200.00 340.50", row(R.id.receipt_list_this_month));
        // The 77 from a month ago counts toward the year only when it falls in the same year:
        // 340.50 + 77 = 417.50, otherwise the year total stays 340.50.
        boolean sameYear = monthAgo.get(Calendar.YEAR) == today.get(Calendar.YEAR);
        assertEquals("Year " + today.get(Calendar.YEAR) + " 1,200.00 " + (sameYear ? "417.50" : "340.50"),
                row(R.id.receipt_list_this_year));

        main.findViewById(R.id.receipt_list_bill).performClick();
        // The Bills row opens its list filtered to bills for the current month.
        assertEquals("Bill | " + month(today), opened());
        main.findViewById(R.id.receipt_list_this_year).performClick();
        // The year row opens an unfiltered list for the whole year.
        assertEquals("all | " + today.get(Calendar.YEAR), opened());
    }

    /** Last year's month has no receipts: zero figures and no charts; "This month" comes back. */
    @Test
    public void pickerSetsTheRangeAndAnEmptyMonthShowsNoData() {
        Calendar today = Calendar.getInstance();
        open("dash.picker@example.com", () -> store(ReceiptType.INCOME, 1200, today.getTime(), false, false));
        main.findViewById(R.id.ll_date_range).performClick();
        settle();
        // The dashboard shows its year/month picker under this tag.
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("YearMonthDateRangeDialog");
        // One row up on the year wheel moves back one year; the month wheel is left where it was.
        tapRow(picker.getView().findViewById(R.id.wheelView_year), -1);
        picker.getView().findViewById(R.id.tv_yes).performClick();
        settle();
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // The title becomes the same month of last year, and every figure is zero.
        assertEquals(month(lastYear), text(main.findViewById(R.id.ll_date_range), R.id.tv_title_date_range));
        assertEquals("Income 0.00", row(R.id.receipt_list_income));
        assertEquals("Year " + lastYear.get(Calendar.YEAR) + " 0.00 0.00", row(R.id.receipt_list_this_year));
        page(1);
        // The categories page shows its no-data view and hides the chart itself.
        assertEquals(View.VISIBLE, shown().findViewById(R.id.fragment_pie_chart_base_no_data).getVisibility());
        assertEquals(View.GONE, shown().findViewById(R.id.fragment_pie_chart_base_pie_chart).getVisibility());

        // The summary page again, where the picker's "this month" shortcut is used instead of the
        // wheels.
        page(0);
        main.findViewById(R.id.ll_date_range).performClick();
        settle();
        picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("YearMonthDateRangeDialog");
        picker.getView().findViewById(R.id.tv_this_month).performClick();
        settle();
        // The title and figures come back to the current month without `tv_yes` being pressed.
        assertEquals(month(today), text(main.findViewById(R.id.ll_date_range), R.id.tv_title_date_range));
        assertEquals("Income 1,200.00", row(R.id.receipt_list_income));
    }

    /** Expenses net of refunds per category and per account; a row opens its receipts. */
    @Test
    public void pieChartsByCategoryAndByAccount() {
        Date today = new Date();
        open("dash.pies@example.com", () -> {
            store(ReceiptType.INCOME, 1200, today, false, false);
            // Food nets to 300.50 - 100.50 = 200.00 and Transport is 40.00, so expenses total
            // 240.00: 200/240 = 83.33% and 40/240 = 16.67%.
            store(ReceiptType.EXPENSE, 300.5, today, false, false);               // Food, Cash
            store(ReceiptType.REFUND, 100.5, today, false, false);                // Food, Cash
            Receipt taxi = receipt(ReceiptType.EXPENSE, 40, today);
            taxi.setCategory(new Pair<>(2, null));                                 // Transport
            taxi.setAccount_id(2);                                                 // Bank Account
            FileManager.createReceipt(taxi, new ArrayList<>());
        });
        page(1);
        // The categories page starts on income, where the one Salary receipt makes up 100%.
        assertEquals("[Salary 1,200.00 (100.00%)]", list());
        shown().findViewById(R.id.fragment_pie_chart_base_expense).performClick();
        assertEquals("[Food 200.00 (83.33%), Transport 40.00 (16.67%)]", list());
        ((RecyclerView) shown().findViewById(R.id.fragment_pie_chart_base_pie_chart_list)).getChildAt(1).performClick();
        // The Transport row opens a list filtered to that category and to both the expense and
        // refund types, for the current month.
        assertEquals("Transport, Expense,Refund | " + month(Calendar.getInstance()), opened());

        page(2);
        shown().findViewById(R.id.fragment_pie_chart_base_expense).performClick();
        // The accounts page splits the same expenses by account, with Bank Account listed before
        // Cash.
        assertEquals("[Bank Account 40.00 (16.67%), Cash 200.00 (83.33%)]", list());
    }

    /** The rows of the chart page on show: "name amount (percent)". */
    private String list() {
        // Settling first lets the list lay out its rows after a page change or a tap on the chart.
        settle();
        RecyclerView rows = shown().findViewById(R.id.fragment_pie_chart_base_pie_chart_list);
        ArrayList<String> texts = new ArrayList<>();
        // Only attached child views are read, which here are all of the few rows.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            texts.add(text(row, R.id.pie_chart_item_view_holder_name) + " " + text(row, R.id.pie_chart_item_view_holder_num));
        }
        return texts.toString();
    }

    @Test
    public void balanceGridShowsTheYearByMonthAndACellOpensItsMonth() {
        Calendar today = Calendar.getInstance();
        open("dash.balance@example.com", () -> {
            // The month's cell should read 300.00 in, 120.00 out, and a difference of 180.00.
            store(ReceiptType.INCOME, 300, today.getTime(), false, false);
            store(ReceiptType.EXPENSE, 120, today.getTime(), false, false);
        });
        page(3);
        assertEquals(String.valueOf(today.get(Calendar.YEAR)), text(main.findViewById(R.id.ll_date_range), R.id.tv_title_date_range));
        RecyclerView grid = main.findViewById(R.id.fragment_balance_recyclerview);
        int thisMonth = today.get(Calendar.MONTH);
        // Half a year away, wrapped into the same year, so it is never the current month: March
        // (2) gives September (8), and October (9) gives April (3).
        int quietMonth = (thisMonth + 6) % 12;
        // `findViewHolderForAdapterPosition` only finds positions that are laid out, so the grid
        // is scrolled there and settled first.
        grid.scrollToPosition(thisMonth);
        settle();
        View cell = grid.findViewHolderForAdapterPosition(thisMonth).itemView;
        // The full month name comes from the default locale's month names.
        assertEquals(new java.text.DateFormatSymbols().getMonths()[thisMonth] + " 300.00 120.00 (180.00)", cell(cell));
        cell.performClick();
        // A cell with receipts opens an unfiltered list for its month.
        assertEquals("all | " + month(today), opened());

        grid.scrollToPosition(quietMonth);
        settle();
        View quiet = grid.findViewHolderForAdapterPosition(quietMonth).itemView;
        // A month without receipts hides its sum view and shows zeros.
        assertEquals(View.INVISIBLE, quiet.findViewById(R.id.balance_view_holder_sum).getVisibility());
        assertTrue(cell(quiet).endsWith(" 0.00 0.00 (0.00)"));
        // Nothing else was started after the earlier cell's screen was taken off the queue.
        assertNull(shadowOf(main).getNextStartedActivity());

        // on this page the picker offers years only; last year's grid is empty
        main.findViewById(R.id.ll_date_range).performClick();
        settle();
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("YearMonthDateRangeDialog");
        // On the balance page the picker hides its month wheel, so only the year can be chosen.
        assertEquals(View.GONE, picker.getView().findViewById(R.id.wheelView_month).getVisibility());
        tapRow(picker.getView().findViewById(R.id.wheelView_year), -1);
        picker.getView().findViewById(R.id.tv_yes).performClick();
        settle();
        // The title shows just the year, now one year back, and that year's grid is empty.
        assertEquals(String.valueOf(today.get(Calendar.YEAR) - 1), text(main.findViewById(R.id.ll_date_range), R.id.tv_title_date_range));
        grid.scrollToPosition(thisMonth);
        settle();
        assertTrue(cell(grid.findViewHolderForAdapterPosition(thisMonth).itemView).endsWith(" 0.00 0.00 (0.00)"));
    }

    private static String cell(View cell) {
        // Month name, income, expense and sum, joined with single spaces.
        return text(cell, R.id.balance_view_holder_month) + " " + text(cell, R.id.balance_view_holder_income) + " "
                + text(cell, R.id.balance_view_holder_expense) + " " + text(cell, R.id.balance_view_holder_sum);
    }
}
