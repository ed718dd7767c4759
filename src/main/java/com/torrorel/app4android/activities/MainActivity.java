/*
 * Hosts the main tabbed screen. onCreate adds every tab fragment to one container at once, and tab
 * clicks then show one fragment and hide the rest, except Add and Scan, which open separate
 * activities instead. onCreate also starts a one-minute timer that queues a full sync, refreshes
 * the user's info, asks for a passcode when one is stored, and may show the onboarding dialog.
 * Sync progress and receipt-creation results arrive over EventBus. Progress is drawn only between
 * onStart and onStop, as tracked by afterOnStart.
 */
package com.torrorel.app4android.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseActivity;
import com.torrorel.app4android.events.CreateReceiptEvent;
import com.torrorel.app4android.events.FullSyncEvent;
import com.torrorel.app4android.fragments.BudgetFragment;
import com.torrorel.app4android.fragments.DashboradFragment;
import com.torrorel.app4android.fragments.ReceiptsFragment;
import com.torrorel.app4android.network.ApiService;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.services.SyncAction;
import com.torrorel.app4android.services.SyncItem;
import com.torrorel.app4android.services.SyncMachine;
import com.torrorel.app4android.ui.boarding.BoardingProcessDialog;
import com.torrorel.app4android.ui.more.views.MoreFragment;
import com.torrorel.app4android.utils.AppUtil;
import com.torrorel.app4android.utils.DateUtil;
import com.torrorel.app4android.utils.RestClient;
import com.torrorel.app4android.utils.TabInfo;
import com.torrorel.app4android.utils.Utils;
import com.kobakei.ratethisapp.RateThisApp;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.security.MessageDigest;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class MainActivity extends BaseActivity {
    /**
     * Tab fragments are created lazily by getFragment and then reused, so the same instance is the
     * one added, shown and hidden.
     */
    private BudgetFragment budgetFragment;
    private DashboradFragment dashboradFragment;
    private MoreFragment moreFragment;
    private ReceiptsFragment receiptsFragment;
    private ProgressBar progressBar;

    @Inject ApiService mService;

    /**
     * True only between onStart and onStop; onMessageEvent drops sync events outside that window.
     */
    private boolean afterOnStart = false;

    /**
     * Sync progress counter, reset to 0 on each start event and raised on each progress event.
     */
    private int progress;

    /**
     * Holds the timer subscription made in startPeriodicFullSync.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        component.inject(this);
        ButterKnife.bind(this);

        progressBar = findViewById(R.id.activity_main_progress);

        // Every fragment must already be in the container before onTabClick below, since
        // switchFragment calls show or hide on each of them.
        addFragments(getSupportFragmentManager(), R.id.content);
        for (TabInfo tabInfo : TabInfo.values()) {
            // Each tab's layout view sends its click to onTabClick with that tab.
            findViewById(tabInfo.getLayout_id()).setOnClickListener(v -> onTabClick(tabInfo));
        }
        // Selecting the dashboard first styles every tab and hides all other fragments.
        onTabClick(TabInfo.DashBoard);

        // Starts the periodic full-sync timer.
        startPeriodicFullSync();

        generateHashkey();

        // Update user info to newest
        RestClient.updateUserInfoWithSubscription();

        Utils.initToolsHeaderBar(this, true);

        // Ask for the passcode if one is set
        initInputPasscode();

        // Add callback event bus
        EventBus.getDefault().register(this);

        // App rate dialog
        RateThisApp.onCreate(this);
        // If the condition is satisfied, "Rate this app" dialog will be shown
        RateThisApp.showRateDialogIfNeeded(this);

        showBoardingDialog();
    }

    private void showBoardingDialog(){
        // Returns early once this setting equals 1, so the dialog is only considered until
        // onboarding is recorded as finished.
        int onBoardingFinished = AccountSetting.getIntOrDefault("ON_BOARDING_FINISHED", 0);
        if (onBoardingFinished == 1){
            return;
        }
        int packageId = AccountSetting.getIntOrDefault("PACKAGE_SUBSCRIBED", -1);
        boolean isNewUser = AccountSetting.getBoolOrDefault("IS_NEW_USER", false);

        Date startOfToday = DateUtil.getCurrentUTCDate();
        String dateRegister = AccountSetting.getValue("DATE_REGISTERED");
        // With no stored registration date, today is used, so isFirstDay comes out true.
        Date registeredDate = dateRegister != null ? DateUtil.serverUTCToDate(dateRegister) : startOfToday;
        boolean isFirstDay = DateUtil.isSameDay(registeredDate, DateUtil.getCurrentUTCDate());

        int status = AccountSetting.getIntOrDefault("STATUS", 0);

        // Shown only for package id 7, and only on the registration day or with status 0. For
        // example, package 7 registered yesterday with status 1 gets no dialog. Since it is not
        // cancelable, back or an outside touch does not dismiss it.
        if (packageId == 7 && (isFirstDay || status == 0)){
            BoardingProcessDialog boardingProcessDialog = new BoardingProcessDialog();
            boardingProcessDialog.setCancelable(false);
            boardingProcessDialog.show(getSupportFragmentManager(), "boarding_process_dialog");
        }
    }

    private void initInputPasscode(){
        String currentPasscode = AccountSetting.getPasscode();
        // Only a non-null, non-empty stored passcode triggers the prompt.
        if (!TextUtils.isEmpty(currentPasscode)) {

            // Passcode is available, show passcode dialog to enter
            Bundle args = new Bundle();
            args.putString("data", "BUNDLE_STRING_PASSCODE_OPEN_APP");
            // Opens the prompt through AppUtil with code 5 and the open-app marker in its
            // arguments.
            AppUtil.callNewFragmentCallBack(getSupportFragmentManager(),
                    5, args, true, null);
        }
    }

    /**
     * Logs the Base64 of a SHA digest for each signing certificate. Any failure, such as an
     * unknown package or digest algorithm, only prints the stack trace.
     */
    public void generateHashkey(){
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Timber.d(Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Shows the progress of a full sync
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FullSyncEvent event) {
        // Events that arrive while stopped are dropped, including a start event. A sync that began
        // in the background therefore shows no bar until the next start event.
        if (!afterOnStart) return;
        if (event.isStart()){
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(event.getMax());
            progress = 0;
            progressBar.setProgress(progress);
        } else if (event.isProgress()) {
            progressBar.setProgress(++progress);
        } else if (event.isEnd()) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateReceiptEvent(CreateReceiptEvent event) {
        // Only an empty message leads here. It switches to the Receipts tab first, then notifies
        // that fragment; receiptsFragment is non-null because addFragments created it in onCreate.
        if (TextUtils.isEmpty(event.message)){
            onTabClick(TabInfo.Receipts);
            receiptsFragment.onCreateReceiptDone();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        afterOnStart = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        afterOnStart = false;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        disposables.clear();
        super.onDestroy();
    }

    private void startPeriodicFullSync() {
        // The timer is subscribed on the io scheduler and each tick is delivered on the main
        // thread. Its subscription is kept in disposables.
        disposables.add(getObservable()
            // Run on a background thread
            .subscribeOn(Schedulers.io())
            // Be notified on the main thread
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(getObserver()));
    }

    private Observable<? extends Long> getObservable() {
        // The first tick fires immediately, then one fires every minute.
        return Observable.interval(0, 1, TimeUnit.MINUTES);
    }

    private DisposableObserver<Long> getObserver() {
        return new DisposableObserver<Long>() {
            @Override
            public void onNext(Long tick) {
                // Each tick queues a FULL_SYNC item on the shared SyncMachine, using the action's
                // name as the item's name.
                SyncMachine.getInstance().add(new SyncItem(SyncAction.FULL_SYNC.name(), SyncAction.FULL_SYNC));
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * Adds one fragment per tab except Add, whose getFragment result is null. Scan's fragment is
     * added too. commitAllowingStateLoss does not throw if the activity's state is already saved.
     */
    private void addFragments(FragmentManager fragmentManager, int main_activity_fragment) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        for (TabInfo tabInfo : TabInfo.values()) {
            if(tabInfo != TabInfo.Add) {
                Fragment restored = fragmentManager.findFragmentByTag(tabInfo.name());
                if (restored != null) fragmentTransaction.remove(restored);
                fragmentTransaction.add(main_activity_fragment, getFragment(tabInfo), tabInfo.name());
            }
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Returns the cached fragment for a tab, creating it on first call. Scan maps to
     * budgetFragment, and Add or any unmatched tab gives null.
     */
    private Fragment getFragment(TabInfo tabInfo) {
        switch (tabInfo) {
            case DashBoard:
                if (dashboradFragment == null) {
                    dashboradFragment = new DashboradFragment();
                }
                return dashboradFragment;
            case Add:
                return null;
            case Scan:
                if (budgetFragment == null) {
                    budgetFragment = new BudgetFragment();
                }
                return budgetFragment;
            case Receipts:
                if (receiptsFragment == null) {
                    receiptsFragment = new ReceiptsFragment();
                }
                return receiptsFragment;
            case More:
                if (moreFragment == null) {
                    moreFragment = new MoreFragment();
                }
                return moreFragment;
        }
        return null;
    }

    private void switchFragment(FragmentManager fragmentManager, TabInfo tabInfo) {
        //Add new Receipt clicked
        if(tabInfo == TabInfo.Add){
            Intent intent = new Intent(this, NewReceiptActivity.class);
            startActivity(intent);
            return;
        } else if(tabInfo == TabInfo.Scan) {
            Intent intent = new Intent(this, ReceiptScanActivity.class);
            intent.putExtra("check_for_pro", true);
            startActivity(intent);
            return;
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Shows the chosen tab's fragment and hides the others, skipping Add since it has no
        // fragment. Every tab, Add included, is restyled. Because Scan returns early above, its
        // fragment is only ever hidden here.
        for (TabInfo tabInfo_temp : TabInfo.values()) {
            if (tabInfo_temp == tabInfo) {
                fragmentTransaction.show(getFragment(tabInfo_temp));
                setupTab(tabInfo_temp, true);
            } else {
                if (tabInfo_temp != TabInfo.Add) {
                    fragmentTransaction.hide(getFragment(tabInfo_temp));
                }
                setupTab(tabInfo_temp, false);
            }
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Resets the icon and label from TabInfo, then colours both with colorPrimary when pressed or
     * app_color_grey otherwise.
     */
    private void setupTab(TabInfo tabInfo, boolean isPress) {
        ImageView tabIcon = (ImageView) findViewById(tabInfo.getLayout_id()).findViewById(R.id.main_activity_tab_icon);
        TextView tabText = (TextView) findViewById(tabInfo.getLayout_id()).findViewById(R.id.main_activity_tab_text);
        tabIcon.setImageResource(tabInfo.getSelected_icon());
        tabText.setText(tabInfo.getTagStringID());

        int selected = isPress ? R.color.colorPrimary : R.color.app_color_grey;

        tabText.setTextColor(isPress ? getResources().getColor(R.color.colorPrimary): getResources().getColor(R.color.app_color_grey));

        ColorStateList colorStateList = AppCompatResources.getColorStateList(this, selected);
        // The drawable is wrapped so the colour list can be applied through DrawableCompat, and
        // the wrapped drawable is then set back on the view.
        Drawable icon = DrawableCompat.wrap(tabIcon.getDrawable());
        DrawableCompat.setTintList(icon, colorStateList);
        tabIcon.setImageDrawable(icon);
    }

    /**
     * Called by the tab click listeners, by onCreate for the first tab, and by
     * onCreateReceiptEvent.
     */
    public void onTabClick(TabInfo tabInfo) {
        switchFragment(getSupportFragmentManager(), tabInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs the request and result codes before passing the result on to super.
        Timber.d("onActivityResult: " + requestCode + "----" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
