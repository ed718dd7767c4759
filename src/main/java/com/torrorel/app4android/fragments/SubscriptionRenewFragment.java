/*
 * Shows a subscription banner whose text and button depend on the stored package value, the
 * expiring date, the auto-renew setting and a remote config switch. updateUi computes the banner
 * from AccountSetting and FirebaseConfig. It runs at view setup, on every resume, and whenever a
 * config or subscription change event arrives on the main thread while the fragment is started.
 * The button calls launchSubscriptionScreen, which fetches an access token and then opens the
 * subscription page in a Chrome custom tab.
 */
package com.torrorel.app4android.fragments;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseFragment;
import com.torrorel.app4android.events.OnFirebaseConfigChangedEvent;
import com.torrorel.app4android.events.OnSubscriptionChangedEvent;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.services.GoogleDriveUtils;
import com.torrorel.app4android.utils.DateUtil;
import com.torrorel.app4android.utils.FirebaseConfig;
import com.torrorel.app4android.utils.PackageManagerUtil;
import com.uservoice.uservoicesdk.Session;
import com.uservoice.uservoicesdk.activity.PortalActivity;

import java.util.Date;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubscriptionRenewFragment extends BaseFragment {
    @BindView(R.id.subscription_upgrade_days)
    TextView tvDays;

    @BindView(R.id.subscription_upgrade_action)
    TextView tvAction;

    @BindView(R.id.subscription_upgrade_button)
    TextView btnUpgrade;

    @BindView(R.id.subscription_upgrade_container)
    RelativeLayout subscriptionContainer;

    /**
     * Filled by injectDependence through the Dagger component; updateUi dereferences it, so
     * injection must come first.
     */
    @Inject
    FirebaseConfig firebaseConfig;

    /**
     * Does nothing unless one of the listed Chrome builds is installed. The URL is built inside
     * the token callback, so the tab opens only after getAccessToken delivers a token, which is
     * formatted into the subscription_site string.
     */
    public static void launchSubscriptionScreen(final Activity activity) {
        if (PackageManagerUtil.isAnyPackageInstalled(activity, "com.android.chrome", "com.chrome.beta",
                "com.chrome.dev", "com.chrome.canary")) {
            GoogleDriveUtils.getAccessToken(activity, token -> {
                String subscriptionWebUrl = activity.getResources().getString(R.string.subscription_site, token);
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(activity.getResources().getColor(R.color.colorPrimary));

                // The topic id is set on the shared portal session config before the action
                // button's intent is prepared, so it is already in place when the portal activity
                // is launched from the tab.
                Session.getInstance().getConfig(activity).setTopicId(143227);
                Intent receiptsActivityIntent = new Intent(activity, PortalActivity.class);
                // FLAG_UPDATE_CURRENT reuses a matching pending intent with the same request code
                // and replaces its extras instead of creating another one.
                PendingIntent pendingIntent = PendingIntent.getActivity(activity, 1234, receiptsActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setActionButton(BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_info),
                        activity.getResources().getString(R.string.title_setting_support), pendingIntent,
                        true);
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(activity, Uri.parse(subscriptionWebUrl));
            });
        }
    }

    @Override
    public void injectDependence() {
        component.inject(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_subscription_upgrade;
    }

    @Override
    public void initView() {
        updateUi();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onResume() {
        // Refreshes on resume because events posted while the fragment was stopped were not
        // delivered to it.
        super.onResume();
        updateUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFirebaseConfigChangedEvent(OnFirebaseConfigChangedEvent event) {
        updateUi();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscriptionChangedEvent(OnSubscriptionChangedEvent event) {
        updateUi();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregister in onStop, so events arrive only while the
        // fragment is started. EventBus rejects registering the same subscriber twice, so the
        // pairing must stay balanced.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void updateUi() {
        // Hides the panel when subscriptions are disabled by remote config; otherwise shows an upgrade,
        // renew or reactivate banner depending on the subscribed package and its expiring date.
        int packageSubscribed = AccountSetting.getIntOrDefault("PACKAGE_SUBSCRIBED", -1);
        // For example, a stored 5 makes isFree true and isTrial false, so the upgrade banner
        // shows. A stored 3 makes isTrial true and isPaid7 false, so the panel is hidden. A
        // missing value reads as -1 and, being below 7, also takes the upgrade branch.
        boolean isTrial = packageSubscribed == 3;
        boolean isFree = packageSubscribed < 7;
        boolean isTrialPersonal = packageSubscribed == 7;

        boolean isPaid7 = packageSubscribed > 7;
        Date subscriptionExpiringDate = AccountSetting.getSubscriptionExpiringDate();
        long remainingDays = Math.abs(DateUtil.getDaysBetweenDates(new Date(), subscriptionExpiringDate));
        boolean isExpired = subscriptionExpiringDate == null ||
                DateUtil.isExpired(subscriptionExpiringDate);
        boolean isExpiredOver = !isExpired && remainingDays < 30;
        boolean isExactlyThirtyDays = remainingDays == 30;
        boolean isAutoRenewEnabled = AccountSetting.isAutoRenewEnabled();
        boolean isInMonths = remainingDays > 30;
        // This is integer division. At 45 days isInMonths is true and one month is shown. Exactly
        // 30 days is not above 30, so it is shown as 30 days.
        long remainingMonths = remainingDays / 30;

        // The remote switch is checked first, so it hides the panel whatever the package.
        if (firebaseConfig.isSubscriptionDisabled(this.getActivity())) {
            subscriptionContainer.setVisibility(View.GONE);
        } else if ((isFree && !isTrial) || (isTrialPersonal && isExpired && remainingDays > 60)) {
            if (!isExpired) {
                tvDays.setText(Html.fromHtml(getString(isInMonths ? R.string.free_trial_ending_months : R.string.free_trial_ending_days,
                        isInMonths ? remainingMonths : remainingDays)));
            } else {
                tvDays.setText(Html.fromHtml(getString(isInMonths ? R.string.free_trial_expired_months : R.string.free_trial_expired_days,
                        isInMonths ? remainingMonths : remainingDays)));
            }
            tvAction.setText(getString(R.string.upgrade_avoid_interruption));
            btnUpgrade.setText(getString(R.string.title_upgrade));
            btnUpgrade.setOnClickListener(view -> launchSubscriptionScreen(getActivity()));
            subscriptionContainer.setVisibility(View.VISIBLE);
        } else if (isPaid7 && !isExpired && !isAutoRenewEnabled) {
            tvDays.setText(Html.fromHtml(getString(isInMonths ? R.string.subscription_expiring_months : R.string.subscription_expiring_days,
                    isInMonths ? remainingMonths : remainingDays)));
            tvAction.setText(getString(R.string.renew_avoid_interruption));
            btnUpgrade.setText(getString(R.string.title_renew));
            btnUpgrade.setOnClickListener(view -> launchSubscriptionScreen(getActivity()));
            subscriptionContainer.setVisibility(View.VISIBLE);
        } else if (isPaid7 && isExpired) {
            tvDays.setText(Html.fromHtml(getString(isInMonths ? R.string.subscription_expired_months : R.string.subscription_expired_days,
                    isInMonths ? remainingMonths : remainingDays)));
            tvAction.setText(getString(R.string.reactivate_avoid_interruption));
            btnUpgrade.setText(getString(R.string.title_reactivate));
            btnUpgrade.setOnClickListener(view -> launchSubscriptionScreen(getActivity()));
            subscriptionContainer.setVisibility(View.VISIBLE);
        } else {
            subscriptionContainer.setVisibility(View.GONE);
        }
    }
}
