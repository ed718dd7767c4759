/*
 * Fills a dashboard of summary rows (income, expenses, bills, scans, then today, this week, this
 * month and this year) with totals read through RealmUtils, and opens ReceiptsListActivity with a
 * matching filter and date range when a row is tapped. onCreateView builds the `views` map from
 * row id to row view; populate and the click listeners both work from that map. Category rows use
 * a year or month range chosen by the inherited showAllYear flag, while the period rows use their
 * own fixed ranges. Pull-to-refresh opens a progress screen and queues a full sync on SyncMachine.
 * The SyncMachineFinishEvent posted on EventBus when that sync completes refills the rows and
 * stops the refresh animation; updateData from the parent dashboard also refills them.
 */
package com.torrorel.app4android.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.activities.FullSyncProgressActivity;
import com.torrorel.app4android.activities.MainActivity;
import com.torrorel.app4android.activities.ReceiptsListActivity;
import com.torrorel.app4android.events.ShowSettingsEvent;
import com.torrorel.app4android.events.SyncMachineFinishEvent;
import com.torrorel.app4android.pojos.DateRange;
import com.torrorel.app4android.pojos.FilterInfo;
import com.torrorel.app4android.pojos.FilterType;
import com.torrorel.app4android.pojos.realm.Notification;
import com.torrorel.app4android.services.GsonFactory;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.services.SyncAction;
import com.torrorel.app4android.services.SyncItem;
import com.torrorel.app4android.services.SyncMachine;
import com.torrorel.app4android.ui.more.views.SettingDetailItem;
import com.torrorel.app4android.utils.NetworkUtils;
import com.torrorel.app4android.utils.RefreshLayout;
import com.torrorel.app4android.utils.TabInfo;
import com.torrorel.app4android.utils.UIUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A SubDashboradFragment whose inherited updateData hook, together with full-sync completion
 * events, triggers every repopulation of the summary rows.
 */
@SuppressWarnings("ResourceType")
public class SummaryFragment extends SubDashboradFragment {
    /**
     * Pull-to-refresh container assigned in onCreateView. Its animation starts in the refresh
     * listener and stops either at once when offline or when a full sync finishes.
     */
    private RefreshLayout refreshLayout;
    /**
     * Keyed by layout resource id; the same id selects both the click handler and the populate
     * branch for that row. HashMap order is unspecified, which is harmless because each row is
     * filled and wired independently.
     */
    private HashMap<Integer, View> views = new HashMap<>();

    /**
     * Registering here rather than in onStart keeps this fragment subscribed for its whole
     * lifetime, including while its view is not on screen.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops EventBus from delivering further sync events
        // to this instance once teardown begins.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Only completions of a FULL_SYNC action matter; results of every other SyncAction are
     * ignored. The getActivity check skips the update when the fragment is no longer attached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) // Called in Android UI's event thread
    public void onMessageEvent(SyncMachineFinishEvent event) {
        if (event.getEvent().getmSyncAction() == SyncAction.FULL_SYNC && getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                // Passing true also refills the year row, which populate only touches when its
                // flag is set.
                populate(true);
                refreshLayout.stopAnimating();
            });
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        final View fragmentView = inflater.inflate(R.layout.fragment_summary, container, false);
        refreshLayout = fragmentView.findViewById(R.id.fragment_summary_refresh_layout);
        refreshLayout.setOnRefreshListener(() -> {
            // When offline the spinner is stopped and the method returns, so no progress screen
            // opens and no sync is queued.
            if (!NetworkUtils.isNetworkConnected(getActivity()))  {
                refreshLayout.stopAnimating();
                return;
            }
            refreshLayout.startAnimating();
            // The progress screen opens first and the FULL_SYNC item is queued after it, keyed by
            // the action's name. Completion returns through onMessageEvent, which stops this
            // spinner.
            startActivity(new Intent(getActivity(), FullSyncProgressActivity.class));
            SyncMachine.getInstance().add(new SyncItem(SyncAction.FULL_SYNC.name(), SyncAction.FULL_SYNC));
        });

        // Each row view is looked up once and cached by its id, so populate and the listeners
        // never search the layout again.
        views.put(R.id.receipt_list_income, fragmentView.findViewById(R.id.receipt_list_income));
        views.put(R.id.receipt_list_expense, fragmentView.findViewById(R.id.receipt_list_expense));
        views.put(R.id.receipt_list_bill, fragmentView.findViewById(R.id.receipt_list_bill));
        views.put(R.id.receipt_list_scans, fragmentView.findViewById(R.id.receipt_list_scans));

        views.put(R.id.receipt_list_today, fragmentView.findViewById(R.id.receipt_list_today));
        views.put(R.id.receipt_list_this_week, fragmentView.findViewById(R.id.receipt_list_this_week));
        views.put(R.id.receipt_list_this_month, fragmentView.findViewById(R.id.receipt_list_this_month));


        views.put(R.id.receipt_list_this_year, fragmentView.findViewById(R.id.receipt_list_this_year));


        // The enhanced-for variable is fresh on each iteration, so each lambda captures its own
        // row id and dispatches only to that row's handler. A row left out of `views` gets no
        // click listener.
        for (int id : views.keySet()) {
            views.get(id).setOnClickListener(v -> {
                switch (id) {
                    case R.id.receipt_list_income:
                        onIncomeClick();
                        break;
                    case R.id.receipt_list_expense:
                        onExpenseClick();
                        break;
                    case R.id.receipt_list_bill:
                        onBillClick();
                        break;
                    case R.id.receipt_list_scans:
                        onScanClick();
                        break;
                    case R.id.receipt_list_today:
                        onTodayClick();
                        break;
                    case R.id.receipt_list_this_week:
                        onThisWeekClick();
                        break;
                    case R.id.receipt_list_this_month:
                        onThisMonthClick();
                        break;
                    case R.id.receipt_list_this_year:
                        onThisYearClick();
                        break;
                }

            });
        }

        // EventBus throws if an already registered subscriber registers again, so the check makes
        // this call a no-op whenever the registration from onCreate is still in place.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Filling the rows here lets the first display show totals without waiting for updateData.
        populate(true);
        return fragmentView;
    }

    private void setUpWebView(View fragmentView) {
        WebView web = fragmentView.findViewById(R.id.fragment_summary_webview);
        web.getSettings().setAppCacheEnabled(false);
        web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        List<Notification> list = (List<Notification>) RealmUtils.getList(Notification.class);
        if (list.size() == 0) return;
        CountDownTimer cdt = new CountDownTimer(TimeUnit.DAYS.toMillis(1), TimeUnit.SECONDS.toMillis(5)) {
            int position = 0;
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public void onTick(long millisUntilFinished) {
                Notification notification = list.get(position);
                web.loadUrl(notification.getNotification_content());
                web.setOnTouchListener(new View.OnTouchListener() {
                    private static final int MAX_CLICK_DURATION = 200;
                    private long startClickTime;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                startClickTime = Calendar.getInstance().getTimeInMillis();
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                                if(clickDuration < MAX_CLICK_DURATION) {
                                    if (notification.getAction_type() == 1) {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(notification.getAction_detail()));
                                        startActivity(i);
                                    } else if  (notification.getAction_type() == 2) {
                                        if ("referral_view".equals(notification.getAction_detail())) {
                                            EventBus.getDefault().post(new ShowSettingsEvent(SettingDetailItem.SingleItemType.Referral));
                                            ((MainActivity)getActivity()).onTabClick(TabInfo.More);
                                        }
                                    }
                                }
                            }
                        }
                        return true;
                    }

                });
                position ++;
                position %= list.size();
            }

            @Override
            public void onFinish() {

            }
        };

        cdt.start();

    }

    /**
     * The date range uses the same showAllYear choice as populate, so the opened list covers the
     * same period as the income figure shown on the row.
     */
    private void onIncomeClick() {
        FilterInfo filterInfo = new FilterInfo();
        filterInfo.setType(FilterType.Income.name());
        startPage(filterInfo, showAllYear ? getDateRangeInfoYear() : getDateRangeInfoMonth());
    }

    private void onExpenseClick() {
        FilterInfo filterInfo = new FilterInfo();
        // The filter type is a comma-joined list of enum names, "Expense,Refund", so the list
        // includes refunds alongside expenses.
        filterInfo.setType(FilterType.Expense.name() + "," + FilterType.Refund.name());
        startPage(filterInfo, showAllYear ? getDateRangeInfoYear() : getDateRangeInfoMonth());
    }

    private void onBudgetClick() {
        // No click opens a budget detail page yet; intentionally does nothing
    }

    private void onBillClick() {
        FilterInfo filterInfo = new FilterInfo();
        // FilterInfo keeps flags as strings; true + "" yields "true".
        filterInfo.setBill(true + "");
        startPage(filterInfo, showAllYear ? getDateRangeInfoYear() : getDateRangeInfoMonth());
    }



    private void onScanClick() {
        FilterInfo filterInfo = new FilterInfo();
        filterInfo.setScanned(true + "");
        // The third argument asks the list screen to order scanned receipts by creation time.
        startPage(filterInfo, showAllYear ? getDateRangeInfoYear() : getDateRangeInfoMonth(), true);
    }

    /**
     * The period rows pass a null filter, so startPage omits the "filter" extra and the list shows
     * every receipt in the range.
     */
    private void onTodayClick() {
        startPage(null, getDateRangeInfoDay());
    }

    private void onThisWeekClick() {
        startPage(null, getDateRangeInfoWeek());
    }

    private void onThisMonthClick() {
        startPage(null, getDateRangeInfoMonth());
    }

    private void onThisYearClick() {
        startPage(null, getDateRangeInfoYear());
    }

    /**
     * Fills one summary row. A null keyDescription or optionalAmount hides that TextView with
     * GONE; a non-null value only sets the text and leaves the view's visibility as it already is.
     */
    private void populateItem(View fragmentView, @DrawableRes int iconRes, String keyTitle, String keyDescription, String amount, String optionalAmount) {
        ImageView iconImageView = fragmentView.findViewById(R.id.summary_detail_item_logo);
        TextView tvTitle = fragmentView.findViewById(R.id.summary_detail_item_title);
        TextView tvDescription = fragmentView.findViewById(R.id.summary_detail_item_subtitle);
        TextView tvSum0 = fragmentView.findViewById(R.id.summary_detail_item_sum0);
        TextView tvSum1 = fragmentView.findViewById(R.id.summary_detail_item_sum1);
        View divider = fragmentView.findViewById(R.id.summary_detail_item_divider);

        iconImageView.setImageResource(iconRes);
        tvTitle.setText(keyTitle);
        if (keyDescription == null) {
            tvDescription.setVisibility(View.GONE);
        } else {
            tvDescription.setText(keyDescription);
        }
        tvSum0.setText(amount);
        if (optionalAmount == null) {
            tvSum1.setVisibility(View.GONE);
        } else {
            tvSum1.setText(optionalAmount);
        }

        // On period rows the first figure is income (green) and the second is expense (red). On
        // category rows both figures use the main text colour.
        if (fragmentView.getId() == R.id.receipt_list_today || fragmentView.getId() == R.id.receipt_list_this_week || fragmentView.getId() == R.id.receipt_list_this_month || fragmentView.getId() == R.id.receipt_list_this_year) {
            tvSum0.setTextColor(getResources().getColor(R.color.green_normal));
            tvSum1.setTextColor(getResources().getColor(R.color.red_normal));
        } else {
            tvSum0.setTextColor(getResources().getColor(R.color.text_main));
            tvSum1.setTextColor(getResources().getColor(R.color.text_main));
        }

        // The expense row's second figure is the net; its colour follows the sign of the net over
        // the same year-or-month range used for the figures.
        if (fragmentView.getId() == R.id.receipt_list_expense) {
            DateRange netRange = showAllYear ? getDateRangeInfoYear() : getDateRangeInfoMonth();
            // Example: income 100 and expense 130 give a net of -30, which is shown red. A net of
            // exactly 0 is green because only a strictly negative value picks red.
            double net = RealmUtils.getTotalIncome(netRange) - RealmUtils.getTotalExpense(netRange);
            tvSum1.setTextColor(getResources().getColor(net < 0 ? R.color.red_normal : R.color.green_normal));
        }

        // The scans and this-year rows have their dividers hidden.
        if (fragmentView.getId() == R.id.receipt_list_scans || fragmentView.getId() == R.id.receipt_list_this_year) {
            divider.setVisibility(View.GONE);
        }

    }


    /**
     * The parameter only decides whether the year row is refilled; when it is false the year row
     * keeps whatever it showed before. dateRange applies to the four category rows only.
     */
    private void populate(boolean show_all_year_summary) {
        DateRange dateRange = showAllYear ? getDateRangeInfoYear() : getDateRangeInfoMonth();
        for (int id : views.keySet()) {
            switch (id) {
                case R.id.receipt_list_income:
                    String totalIncome = UIUtil.bankRoundCurrency(RealmUtils.getTotalIncome(dateRange));
                    populateItem(views.get(id), R.drawable.icon_summary_income, getString(R.string.summary_key_income), null, totalIncome, null);
                    break;
                case R.id.receipt_list_expense:
                    String totalExpense = UIUtil.bankRoundCurrency(RealmUtils.getTotalExpense(dateRange));
                    // Net is income minus expense over the same range; for example, 500 - 320 =
                    // 180, which is then formatted by bankRoundCurrency.
                    String netSum = UIUtil.bankRoundCurrency(RealmUtils.getTotalIncome(dateRange) - RealmUtils.getTotalExpense(dateRange));
                    populateItem(views.get(id), R.drawable.icon_summary_expense, getString(R.string.summary_key_expenses), null, totalExpense, netSum);
                    break;
                case R.id.receipt_list_bill:
                    FilterInfo filterInfoBill = new FilterInfo();
                    filterInfoBill.setBill(Boolean.TRUE + "");
                    // The bill total is the summed amount of receipts matching the bill flag over
                    // the chosen range.
                    String billSum = UIUtil.bankRoundCurrency(RealmUtils.getTotalAmount(dateRange, filterInfoBill));
                    populateItem(views.get(id), R.drawable.icon_summary_bill, getString(R.string.summary_key_bills), null, billSum, null);
                    break;
                case R.id.receipt_list_scans:
                    FilterInfo filterInfoScan = new FilterInfo();
                    filterInfoScan.setScanned(true + "");
                    // The count is the size of the matching receipt list and is shown as a plain
                    // integer string, not as currency.
                    int countScan = RealmUtils.getReceiptByFilter(true, dateRange, filterInfoScan, null, false, "", true).size();
                    populateItem(views.get(id), R.drawable.icon_summary_scan, getString(R.string.summary_key_scans), null, countScan + "", null);
                    break;
                case R.id.receipt_list_today:
                    // The description line comes from the day range's own summary text; the two
                    // figures are that day's income and expense.
                    populateItem(views.get(id), R.drawable.icon_summary_today, getString(R.string.summary_key_today), getDateRangeInfoDay().getText4Summary(getResources()), UIUtil.bankRoundCurrency(RealmUtils.getTotalIncome(getDateRangeInfoDay())), UIUtil.bankRoundCurrency(RealmUtils.getTotalExpense(getDateRangeInfoDay())));
                    break;
                case R.id.receipt_list_this_week:
                    populateItem(views.get(id), R.drawable.icon_summary_this_week, getString(R.string.summary_key_this_week), getDateRangeInfoWeek().getText4Summary(getResources()), UIUtil.bankRoundCurrency(RealmUtils.getTotalIncome(getDateRangeInfoWeek())), UIUtil.bankRoundCurrency(RealmUtils.getTotalExpense(getDateRangeInfoWeek())));
                    break;
                case R.id.receipt_list_this_month:
                    // With showAllYear the row shows a generic label; otherwise it shows the month
                    // range's text. Its figures always use the month range, whatever showAllYear
                    // is.
                    String title = showAllYear ? getString(R.string.summary_key_this_month) : getDateRangeInfoMonth().getText4Summary(getResources());
                    populateItem(views.get(id), R.drawable.icon_summary_this_month, title, null, UIUtil.bankRoundCurrency(RealmUtils.getTotalIncome(getDateRangeInfoMonth())), UIUtil.bankRoundCurrency(RealmUtils.getTotalExpense(getDateRangeInfoMonth())));
                    break;
                case R.id.receipt_list_this_year:
                    // Without braces only the populateItem call depends on the flag; the break
                    // runs either way.
                    if (show_all_year_summary)
                        populateItem(views.get(id), R.drawable.icon_summary_this_year, getDateRangeInfoYear().getText4Summary(getResources()), null, UIUtil.bankRoundCurrency(RealmUtils.getTotalIncome(getDateRangeInfoYear())), UIUtil.bankRoundCurrency(RealmUtils.getTotalExpense(getDateRangeInfoYear())));
                    break;

            }

        }

    }


    /**
     * Convenience overload for lists that are not ordered by creation time.
     */
    private void startPage(FilterInfo filterInfo, DateRange dateRange) {
        startPage(filterInfo, dateRange, false);
    }

    /**
     * The filter and range travel as JSON under "filter" and "date_range", and a null value omits
     * its extra. "isListByCreateTime" is only added when true, so the receiving screen must treat
     * its absence as false.
     */
    private void startPage(FilterInfo filterInfo, DateRange dateRange, boolean isListByCreateTime) {
        Intent intent = new Intent(getActivity(), ReceiptsListActivity.class);
        if (filterInfo != null) {
            intent.putExtra("filter", GsonFactory.gson.toJson(filterInfo));
        }
        if (dateRange != null) {
            intent.putExtra("date_range", GsonFactory.gson.toJson(dateRange));
        }
        if (isListByCreateTime) {
            intent.putExtra("isListByCreateTime", isListByCreateTime);
        }
        startActivity(intent);
    }

    @Override
    public void updateData(boolean isShow, boolean isRefresh) {
        super.updateData(isShow, isRefresh);
        // isShow is passed as populate's year flag, so the year row is only refilled on updates
        // where isShow is true.
        populate(isShow);
    }
}
