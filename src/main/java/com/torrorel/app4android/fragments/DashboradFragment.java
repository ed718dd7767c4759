/*
 * Hosts a four-page tabbed dashboard (summary, categories, accounts, balance) and owns the day,
 * week, month and year ranges that those pages read through the public getters. The month and year
 * ranges start at today's month and year. They are replaced only by the date range dialog
 * callback. The title text and the receipt range stored through AccountSetting follow the year
 * range while the balance tab is current or showAllYear is on, and follow the month range
 * otherwise. Both the dialog callback and the end of a FullSyncEvent go through update, which
 * pushes new data to every page already added. Selecting a tab only refreshes the title and that
 * one page, without the refresh flag.
 */
package com.torrorel.app4android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseFragment;
import com.torrorel.app4android.base.dialog.YearMonthDateRangeDialog;
import com.torrorel.app4android.events.FullSyncEvent;
import com.torrorel.app4android.pojos.DateRange;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.utils.UIUtil;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.Session;
import com.uservoice.uservoicesdk.UserVoice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DashboradFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.tabs)
    TabLayout tabLayout;
    private DateRange dateRangeInfoMonth;
    private DateRange dateRangeInfoWeek;
    private DateRange dateRangeInfoYear;
    private DateRange dateRangeInfoDay;
    private SimpleAdapter adapter;
    @BindView(R.id.tv_title_date_range)
    TextView tvTitleDateRange;
    Unbinder unbinder;
    /**
     * Passed to UIUtil.setViewPageScrollTime in setupViewPager; the unit is whatever that helper
     * expects.
     */
    private final int scrollTime = 800;
    /**
     * Pager index of BalanceFragment, the fourth page added in setupViewPager (positions 0 to 3);
     * it must stay in step with that add order.
     */
    private int balanceView = 3;
    /**
     * Set only by the dialog callback; while true, every tab uses the year range as if it were the
     * balance tab.
     */
    private boolean showAllYear;

    @Override
    public void injectDependence() {
        component.inject(this);
    }

    @Override
    public void initData() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so January is 0, and it is handed to DateRange unchanged,
        // just as the dialog's monthOfYear is.
        dateRangeInfoMonth = new DateRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        dateRangeInfoYear = new DateRange(calendar.get(Calendar.YEAR));
        // The tab listener and pager wiring only happen when the views are bound. The month and
        // year ranges are assigned above first because onTabSelected reads them.
        if (viewPager != null) {
            setupViewPager();
            tabLayout.addOnTabSelectedListener(this);
            // Called after the adapter is set in setupViewPager, so the tabs are built from the
            // adapter's page titles and tab positions match adapter indices.
            tabLayout.setupWithViewPager(viewPager);

        }
        // The Sunday to Saturday of the current calendar week, in every locale.
        dateRangeInfoWeek = DateRange.getThisWeekRange();
        dateRangeInfoDay = new DateRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        tvTitleDateRange.setText(dateRangeInfoMonth.getText());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, not the view lifetime. Sync events can
        // therefore arrive after onDestroyView has nulled the bound views, which is why
        // onMessageEvent checks viewPager.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FullSyncEvent event) {
        if (event.isEnd() && viewPager != null) {
            // The refresh flag equals the same year-or-month test that update makes. For example,
            // a sync ending on tab 1 with showAllYear false gives update(false), storing the month
            // range without a forced refresh.
            update(viewPager.getCurrentItem() == balanceView || showAllYear);
        }
    }

    /**
     * The chosen range is written to the title and to AccountSetting before any page is asked to
     * update. The flag is only forwarded to the pages.
     */
    private void update(boolean update) {
        if (viewPager.getCurrentItem() == balanceView || showAllYear) {
            tvTitleDateRange.setText(dateRangeInfoYear.getText());
            AccountSetting.setReceiptDateRange(dateRangeInfoYear);
        } else {
            tvTitleDateRange.setText(dateRangeInfoMonth.getText());
            AccountSetting.setReceiptDateRange(dateRangeInfoMonth);
        }
        adapter.updateData(update);
    }

    private void setupViewPager() {
        // Uses the child fragment manager because the pages are nested inside this fragment.
        adapter = new SimpleAdapter(getChildFragmentManager());
        adapter.addFragment(new SummaryFragment(), getString(R.string.title_summary));
        adapter.addFragment(new CategoriesFragment(), getString(R.string.title_categories));
        adapter.addFragment(new AccountsFragment(), getString(R.string.title_accounts));
        adapter.addFragment(new BalanceFragment(), getString(R.string.title_balance));

        UIUtil.setViewPageScrollTime(getContext(), scrollTime, viewPager);
        viewPager.setAdapter(adapter);
    }

    @Override
    public void initView() {

    }

    public DateRange getDateRangeInfoMonth() {
        return dateRangeInfoMonth;
    }

    public DateRange getDateRangeInfoWeek() {
        return dateRangeInfoWeek;
    }

    public DateRange getDateRangeInfoYear() {
        return this.dateRangeInfoYear;
    }

    public DateRange getDateRangeInfoDay() {
        return this.dateRangeInfoDay;
    }

    /**
     * Keeps two parallel lists; index i of each belongs to the same page, and addFragment is the
     * only place that adds to them.
     */
    class SimpleAdapter extends FragmentPagerAdapter {
        private final List<SubDashboradFragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public SimpleAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(SubDashboradFragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }

        /**
         * Pages not yet added to their host are skipped. They draw from the current ranges when
         * they first create their views.
         */
        public void updateData(boolean update) {
            for (SubDashboradFragment subFragment : mFragments) {
                if (subFragment.isAdded()) {
                    // The outer fragment's showAllYear is passed along, so every page uses the
                    // same year-or-month choice as the title.
                    subFragment.updateData(update, showAllYear);
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_dashborad;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Kept so onDestroyView can release the bindings. Unbinding a second time throws.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tests the tab's own position rather than the pager's current item. Unlike update, it
        // does not write AccountSetting and never asks for a refresh.
        if (tab.getPosition() == balanceView || showAllYear) {
            tvTitleDateRange.setText(dateRangeInfoYear.getText());
        } else {
            tvTitleDateRange.setText(dateRangeInfoMonth.getText());
        }
        ((SubDashboradFragment)adapter.mFragments.get(tab.getPosition())).updateData(false, showAllYear);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @OnClick(R.id.img_help)
    public void onHelpClicked() {
        Config config = Session.getInstance().getConfig(getContext());
        config.setTopicId(-1);
        UserVoice.launchUserVoice(getActivity());
    }

    @OnClick(R.id.ll_date_range)
    public void onTitleDateRangeClicked() {
        // The first argument is true on every tab except balance.
        YearMonthDateRangeDialog yearMonthDateRangeDialog = YearMonthDateRangeDialog.getInstance(tabLayout.getSelectedTabPosition() != balanceView, new YearMonthDateRangeDialog.YearMonthDateRangeDialogCallback() {
            @Override
            public void onDateRangeBack(Boolean topItemSelected, int year, int monthOfYear, Boolean showAllYear) {
                // The qualified name is needed because the callback parameter has the same name as
                // the field.
                DashboradFragment.this.showAllYear = showAllYear;
                dateRangeInfoYear = new DateRange(year);
                if (!showAllYear) {
                    dateRangeInfoMonth = new DateRange(year, monthOfYear);
                } else {
                    // With showAllYear on, only the year changes and the previous month is kept.
                    // For example, month range (2023, 2) plus a pick of 2024 gives month (2024, 2)
                    // and year 2024.
                    dateRangeInfoMonth = new DateRange(year, dateRangeInfoMonth.getMonth());
                }
                update(true);
            }
        });
        // Pre-fills the dialog with the current year, month and flag, so cancelling or reopening
        // starts from what is shown.
        yearMonthDateRangeDialog.setTime(dateRangeInfoYear.getYear(), dateRangeInfoMonth.getMonth(), showAllYear);
        yearMonthDateRangeDialog.show(getFragmentManager(), "YearMonthDateRangeDialog");
    }


}
