/*
 * Reads the subscribed package id and the subscription expiry date from AccountSetting during
 * onCreate and turns them into tier and expiry flags that subclasses read. Once the flags are set,
 * onCreate calls the subclass's showUpgradeDialogIfNeeded, but only while checkForPro is true, so
 * a subclass must clear it before super.onCreate runs to skip the check. The monthly scan
 * allowance comes from the same flags, and the count of receipts scanned this month comes from a
 * Realm query.
 */
package com.torrorel.app4android.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.torrorel.app4android.App;
import com.torrorel.app4android.base.BaseActivity;
import com.torrorel.app4android.base.dialog.ConfirmDialog;
import com.torrorel.app4android.fragments.SubscriptionRenewFragment;
import com.torrorel.app4android.pojos.DateRange;
import com.torrorel.app4android.pojos.FilterInfo;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.utils.DateUtil;

import java.util.Calendar;
import java.util.Date;

public abstract class ProSubscriptionActivity extends BaseActivity {
    protected int packageId;
    protected boolean isFreeSubscriber, isProTrial, isProIndividual, isPrimeBasic, isPrimeBusiness, isPaidSubscriber;
    protected boolean isSubscriptionExpired, expiryUpcoming;
    protected Date subscriptionExpiredDate;
    protected boolean checkForPro = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When no package is stored the value is -1, which is below 7 and so counts as a free
        // subscriber.
        this.packageId = AccountSetting.getIntOrDefault("PACKAGE_SUBSCRIBED", -1);
        this.isFreeSubscriber = packageId < 7;
        this.isProTrial = packageId == 7;
        this.isProIndividual = packageId == 8 || packageId == 9;
        this.isPrimeBasic = packageId == 7
                || packageId == 12
                || packageId == 13;
        this.isPrimeBusiness = packageId == 10
                || packageId == 11;
        // A package id of 7 sets both isProTrial and isPrimeBasic, so it is also counted as paid
        // here.
        this.isPaidSubscriber = isProIndividual || isPrimeBasic || isPrimeBusiness;

        this.subscriptionExpiredDate = AccountSetting.getSubscriptionExpiringDate();
        // A missing expiry date counts as expired.
        this.isSubscriptionExpired = subscriptionExpiredDate == null || DateUtil.isExpired(subscriptionExpiredDate);
        Date now = new Date();
        long daysDiff = Math.abs(DateUtil.getDaysBetweenDates(now, subscriptionExpiredDate));
        // True only while the subscription is active and the day gap is at most 14, e.g. 10 days
        // left gives true and 20 gives false.
        this.expiryUpcoming = !isSubscriptionExpired && daysDiff <= 14;

        if (checkForPro) {
            showUpgradeDialogIfNeeded();
        }
    }

    protected abstract void showUpgradeDialogIfNeeded();

    /**
     * Finishes this activity first, then shows the dialog through the fragment manager of
     * whichever activity App reports as current; a positive click opens the subscription screen
     * and cancel does nothing.
     */
    protected void showProUpgradeDialog(String stats, String feature, final String actionType) {
        finish();
        ConfirmDialog.getInstance(stats, feature, actionType, new ConfirmDialog.ComfirmDialogCallback() {
            @Override
            public void onPositiveButtonClicked() {
                SubscriptionRenewFragment.launchSubscriptionScreen(ProSubscriptionActivity.this);
            }

            @Override
            public void onCancel() {

            }

        }).show(App.get().getCurrentActivity().getSupportFragmentManager(), "ConfirmDialog");
    }

    /**
     * Returns the limit for the first tier that matches, each read from AccountSetting with a
     * built-in default. Free users, expired paid users and expired trials all get the free
     * allowance, e.g. an expired Prime Business user gets FREE_SCAN_COUNT_MONTHLY (default 5)
     * rather than 1000. An active package 7 matches isPrimeBasic and gets 200 by default.
     */
    protected int getScansAllowedPerMonth() {
        boolean isExpiredPaidUser = isSubscriptionExpired && (isPrimeBasic
                || isPrimeBusiness || isProIndividual);

        if (isFreeSubscriber || isExpiredPaidUser || (isProTrial && isSubscriptionExpired)) {
            return AccountSetting.getIntOrDefault("FREE_SCAN_COUNT_MONTHLY", 5);

        } else if (!isSubscriptionExpired && isProIndividual) {
            return AccountSetting.getIntOrDefault("PRO_INDIVIDUAL_SCAN_COUNT_MONTHLY", 100);

        } else if (!isSubscriptionExpired && isPrimeBasic) {
            return AccountSetting.getIntOrDefault("PRIME_BASIC_SCAN_COUNT_MONTHLY", 200);

        } else if (!isSubscriptionExpired && isPrimeBusiness) {
            return AccountSetting.getIntOrDefault("PRIME_BUSINESS_SCAN_COUNT_MONTHLY", 1000);
        }

        // Reached for an active package id outside every listed tier, e.g. 14.
        return 0;
    }

    /**
     * Counts the receipts flagged as scanned within the current calendar year and month by running
     * a filtered Realm query and taking the size of the result.
     */
    protected int getReceiptsScannedThisMonth() {
        FilterInfo filterInfo = new FilterInfo();
        filterInfo.setScanned(Boolean.TRUE.toString());
        Calendar calendar = Calendar.getInstance();
        return RealmUtils.getReceiptByFilter(true, new DateRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)), filterInfo, null, false, "", true).size();

    }
}
