/*
 * Screen for creating a receipt. A ViewPager holds one edit fragment per receipt type, with a tab
 * strip that the title toggles and a photo strip added below. The stored RECEIPT_TYPE setting
 * picks the first page. The done button passes true to the current page fragment's
 * checkReceiptAvailable. Photo taps open the scan activity, whose returned paths go back into the
 * photo strip. showUpgradeDialogIfNeeded overrides ProSubscriptionActivity and counts this month's
 * receipts against a monthly limit for free or lapsed paid plans.
 */
package com.torrorel.app4android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torrorel.android.R;
import com.torrorel.app4android.fragments.ReceiptDetailEditModeFragment;
import com.torrorel.app4android.pojos.DateRange;
import com.torrorel.app4android.pojos.FilterInfo;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.ui.ReceiptType;
import com.torrorel.app4android.utils.Extras;
import com.torrorel.app4android.utils.KeyboardUtils;
import com.torrorel.app4android.widgets.EditPhotosView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pl.aprilapps.easyphotopicker.EasyImage;

public class NewReceiptActivity extends ProSubscriptionActivity implements TabLayout.OnTabSelectedListener {

    @BindView(R.id.tabs) TabLayout tabLayout;
    @BindView(R.id.nav_tv_title) TextView tvTitle;
    @BindView(R.id.nav_img_arrow) ImageView imgArrow;
    @BindView(R.id.nav_img_done) ImageView btnDone;
    @BindView(R.id.activity_new_receipt_content) LinearLayout content;

    private ViewPager viewPager;
    private SimpleAdapter adapter;
    private EditPhotosView editPhotosView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_receipt);
        component.inject(this);
        unbinder = ButterKnife.bind(this);

        // The tabs are wired only when the pager is found. The listener is added before
        // setupWithViewPager, which fills the strip from the adapter's page titles.
        viewPager = findViewById(R.id.viewpager);

        if (viewPager != null) {
            setupViewPager();
            tabLayout.addOnTabSelectedListener(this);
            tabLayout.setupWithViewPager(viewPager);
        }

        editPhotosView = new EditPhotosView(this);
        // The photo strip is appended to content at full width and wrapped height.
        content.addView(editPhotosView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Allows multiple gallery picks in EasyImage for this activity; onDestroy clears this
        // configuration.
        EasyImage.configuration(this).setAllowMultiplePickInGallery(true);
        editPhotosView.setPhotoOnClickListener(v -> {
            Intent intent = new Intent(NewReceiptActivity.this, ReceiptScanActivity.class);
            intent.putExtra("is_coming_from_receipt_detail", true);
            // Request code 122 is the one onActivityResult checks for.
            startActivityForResult(intent, Extras.Code.REQUEST_CODE_COMING_FROM_RECEIPT_DETAIL);
        });

        // Start with saved selected type
        int lastReceiptType = AccountSetting.getIntOrDefault("RECEIPT_TYPE", -1);
        // Stored type maps to a page: 1 goes to page 1, 2 to page 0, 3 to page 2, and the default
        // -1 or any other value to page 0. For example, a stored 3 opens the third page.
        switch (lastReceiptType) {
            case 1:
                viewPager.setCurrentItem(1);
                break;
            case 2:
                viewPager.setCurrentItem(0);
                break;
            case 3:
                viewPager.setCurrentItem(2);
                break;
            default:
                viewPager.setCurrentItem(0);
                break;
        }
    }

    @Override
    protected void showUpgradeDialogIfNeeded() {
        // Lapsed paid means the expired flag is set together with any of the four paid plan flags.
        // These flags come from ProSubscriptionActivity.
        boolean isPaidExpired = (isSubscriptionExpired && (isPrimeBasic || isPrimeBusiness || isProIndividual || isProTrial));
        // Subscribers who are neither free nor lapsed keep this maximum, which in effect means no
        // limit.
        int maxReceiptAllow = Integer.MAX_VALUE;
        // Apply only for monthly count
        if (isFreeSubscriber || isPaidExpired){
            // The limit comes from the FREE_RECEIPT_COUNT_MONTHLY setting, with 50 as the
            // fallback.
            maxReceiptAllow = AccountSetting.getIntOrDefault("FREE_RECEIPT_COUNT_MONTHLY", 50);
        }

        // Get current receipts for current month
        FilterInfo filterInfo = new FilterInfo();
        Calendar calendar = Calendar.getInstance();
        // The range is built from the current year and Calendar.MONTH, which counts from 0.
        DateRange dateRange = new DateRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));

        // Example: a free user with limit 50 and 50 receipts this month gives 50 >= 50, so the
        // dialog shows; at 49 nothing happens.
        if (RealmUtils.getReceiptByFilter(true, dateRange, filterInfo, null, false).size() >= maxReceiptAllow){
            // Max reached, cannot create new receipt
            if (isFreeSubscriber){
                showProUpgradeDialog(getString(R.string.title_upgrade), getString(R.string.max_receipt_free_limit_reached, maxReceiptAllow), getString(R.string.title_upgrade));
            } else {
                // For users who are not free, package id 7 is checked before the lapsed-paid case.
                // It gets the trial-expired title and upgrade button, while other lapsed plans get
                // the renew button.
                if (packageId == 7){
                    showProUpgradeDialog(getString(R.string.prime_trial_expired), getString(R.string.max_receipt_free_limit_reached, maxReceiptAllow), getString(R.string.title_upgrade));
                } else if (isPaidExpired){
                    showProUpgradeDialog(getString(R.string.prime_subscription_expired), getString(R.string.max_receipt_prime_expired, maxReceiptAllow), getString(R.string.title_renew));
                }
            }
        }
    }

    public EditPhotosView getEditPhotosView() {
        return editPhotosView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results with request code 122 and non-null data are handled. The path list under
        // "data" becomes File objects in the same order.
        if (resultCode == RESULT_OK) {
            if (requestCode == Extras.Code.REQUEST_CODE_COMING_FROM_RECEIPT_DETAIL && data != null) {
                ArrayList<String> photoFiles = data.getStringArrayListExtra("data");
                List<File> files = new ArrayList<>();
                for (String path : photoFiles) {
                    files.add(new File(path));
                }
                editPhotosView.onPhotosReturned(files);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clears the EasyImage configuration set in onCreate before super tears down.
        EasyImage.clearConfiguration(this);
        super.onDestroy();
    }

    /**
     * Adds one page per ReceiptType in getList order, so page indexes follow that list.
     */
    private void setupViewPager() {
        adapter = new SimpleAdapter(getSupportFragmentManager());
        List<ReceiptType> list = java.util.Arrays.asList(ReceiptType.getList());
        for (ReceiptType receiptType : list) {
            adapter.addFragment(receiptType);
        }
        viewPager.setAdapter(adapter);
        // setOffscreenPageLimit(2) ensures that fragments 2 to the right and left of current
        // fragment are retained.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Hides the keyboard on each tab change, and the title mirrors the tab's text.
        KeyboardUtils.hideSoftInput(this);
        tvTitle.setText(tab.getText());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @OnClick({R.id.nav_img_back, R.id.nav_tv_back})
    public void onBackPress(){
        finish();
    }

    @OnClick({R.id.nav_img_arrow, R.id.nav_tv_title})
    public void onTitlePress(){
        // Hiding the strip switches the arrow to up; showing it switches the arrow to down.
        if (tabLayout.getVisibility() == View.VISIBLE){
            imgArrow.setImageResource(R.drawable.ic_up_arrow);
            tabLayout.setVisibility(View.GONE);
        } else {
            imgArrow.setImageResource(R.drawable.ic_down_arrow);
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.nav_img_done)
    public void onSavePress() {
        // Uses the instance held in the adapter's list at the current index. Only if that instance
        // is resumed is it asked to check; otherwise the tap does nothing.
        ReceiptDetailEditModeFragment fragment = (ReceiptDetailEditModeFragment) adapter.getItem(viewPager.getCurrentItem());
        if (fragment.isResumed()){
            fragment.checkReceiptAvailable(true);
        }
    }

    /**
     * Keeps fragments and titles in two lists that addFragment fills together, so index i in both
     * refers to the same receipt type.
     */
    class SimpleAdapter extends FragmentPagerAdapter {
        private final List<ReceiptDetailEditModeFragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public SimpleAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(ReceiptType receiptType) {
            ReceiptDetailEditModeFragment fragment = new ReceiptDetailEditModeFragment();
            Bundle args = new Bundle();
            // Each fragment receives its receipt type's enum name under "data".
            args.putString("data", receiptType.name());
            fragment.setArguments(args);
            mFragments.add(fragment);
            mFragmentTitles.add(getString(receiptType.getRes()));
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

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ReceiptDetailEditModeFragment fragment = (ReceiptDetailEditModeFragment) super.instantiateItem(container, position);
            mFragments.set(position, fragment);
            return fragment;
        }
    }
}
