/*
 * Shows how many scans remain, offers a Prime subscription, and lets the user watch a rewarded
 * video ad for extra scans. onCreate binds views, injects firebaseConfig, fills the texts from
 * AccountSetting values and intent extras, and starts loading an ad. The activity is its own ad
 * listener: the ad button is dimmed when loading fails or an ad closes, and set back to full
 * opacity once an ad loads. A reward reports the extra scans to the server and adds them to
 * current_scan_count, which setScanCount keeps equal to the number on screen.
 */
package com.torrorel.app4android.activities;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseActivity;
import com.torrorel.app4android.fragments.SubscriptionRenewFragment;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.utils.DateUtil;
import com.torrorel.app4android.utils.FirebaseConfig;
import com.torrorel.app4android.utils.RestClient;
import com.torrorel.app4android.utils.ToastUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Date;

import javax.inject.Inject;

public class GetScansActivity extends BaseActivity implements RewardedVideoAdListener {

    private static final String APP_ID = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Opacity of the ad button while no ad is ready.
     */
    private static final float DISABLED_ALPHA = 0.6f;

    @BindView(R.id.get_scans_prime)
    public LinearLayout primeButton;

    @BindView(R.id.get_scans_show_ad)
    public LinearLayout showAdButton;

    @BindView(R.id.get_scans_close)
    public ImageView closeBtn;

    @BindView(R.id.get_scans_count)
    public TextView scanCount;

    @BindView(R.id.subscription_plan_label)
    public TextView subscription_plan_label;

    @BindView(R.id.get_scans_prime_text)
    public TextView primeText;

    @BindView(R.id.get_scans_show_ad_text)
    public TextView showAdText;

    @Inject
    FirebaseConfig firebaseConfig;

    private RewardedVideoAd rewardedVideoAd;

    /**
     * Scan count last shown, so a reward can add to it.
     */
    private int current_scan_count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_scans);
        // Views must be bound and firebaseConfig injected before the code below reads them.
        unbinder = ButterKnife.bind(this);
        component.inject(this);
        closeBtn.setColorFilter(getResources()
                .getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        // -1 when no subscription value is stored.
        int subscribed = AccountSetting.getIntOrDefault("PACKAGE_SUBSCRIBED", -1);
        String subscribed_name = AccountSetting.getValue("PACKAGE_NAME_SUBSCRIBED");
        int scan_count = getIntent().getIntExtra("SCAN_ALLOWED_THIS_MONTH", 0);

        // Subscription values above 7 count as Prime.
        boolean isPrime = subscribed > 7;
        Date expire = AccountSetting.getSubscriptionExpiringDate();
        int daysDiff = Math.abs(DateUtil.getDaysBetweenDates(new Date(), expire));

        // A missing expiry date counts as expired.
        boolean isExpired = expire == null || (DateUtil.isExpired(expire));

        current_scan_count = getIntent().getIntExtra("REMAINING_SCANS", 0);
        setScanCount(current_scan_count);



        // Offers Prime Basic to non-Prime or expired users and Prime Business otherwise, with
        // monthly counts defaulting to 200 and 1000 when not stored.
        if(!isPrime || isExpired) {
            primeText.setText(Html.fromHtml(getString(
                            R.string.get_scans_prime
                    , "Prime Basic"
                    , AccountSetting.getIntOrDefault("PRIME_BASIC_SCAN_COUNT_MONTHLY", 200)))
            );
        } else {
            primeText.setText(Html.fromHtml(getString(
                            R.string.get_scans_prime
                    , "Prime Business"
                    , AccountSetting.getIntOrDefault("PRIME_BUSINESS_SCAN_COUNT_MONTHLY", 1000)))
            );
        }

        showAdText.setText(Html.fromHtml(getString(R.string.get_scans_video, firebaseConfig.getInt("scan_count_rewarded_video_ads"))));
        // Only an expired Prime subscription gets the expired label; the other two cases show the
        // same text.
        if(subscribed > 7 ) {
            if(isExpired) {
                subscription_plan_label.setText(getString(R.string.get_scans_subscription_label_expired, subscribed_name, scan_count));
            } else {
                subscription_plan_label.setText(getString(R.string.get_scans_subscription_label, subscribed_name, scan_count));
            }
        } else {
            subscription_plan_label.setText(getString(R.string.get_scans_subscription_label, subscribed_name, scan_count));
        }
        // Ads are initialised and a first ad requested so the button can work once loading
        // finishes.
        MobileAds.initialize(this, APP_ID);
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
        closeBtn.setOnClickListener(v -> finish());
        primeButton.setOnClickListener(v -> {
            SubscriptionRenewFragment.launchSubscriptionScreen(GetScansActivity.this);
        });
        showAdButton.setOnClickListener(v -> {
            // A tap before an ad has loaded does nothing.
            if(rewardedVideoAd.isLoaded())  {
                rewardedVideoAd.show();
            }
        });
    }


    private void setScanCount() {
        int total_remaining = getIntent().getIntExtra("REMAINING_SCANS", 0);
        if(total_remaining < 5) {
            scanCount.setText(Html.fromHtml(getString(R.string.get_scans_remaining_low, total_remaining)));
        } else {
            scanCount.setText(Html.fromHtml(getString(R.string.get_scans_remaining_high, total_remaining)));

        }
    }

    /**
     * Counts below 5 use the "low" text, e.g. 3 shows as low and 5 as high; the value is saved for
     * later rewards.
     */
    private void setScanCount(int current) {
        int total_remaining = current;
        if(total_remaining < 5) {
            scanCount.setText(Html.fromHtml(getString(R.string.get_scans_remaining_low, total_remaining)));
        } else {
            scanCount.setText(Html.fromHtml(getString(R.string.get_scans_remaining_high, total_remaining)));

        }
        current_scan_count = current;
    }

    @Override
    public void onResume() {
        // The ad object follows the activity's resume, pause and destroy.
        rewardedVideoAd.resume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        rewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The listener is cleared before destroy so no callback reaches the finished activity.
        rewardedVideoAd.setRewardedVideoAdListener(null);
        rewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        showAdButton.setAlpha(1);
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // A fresh ad is requested after each close, and the button stays dimmed until it loads.
        loadRewardedVideoAd();
        showAdButton.setAlpha(DISABLED_ALPHA);
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // With 4 scans left and a config value of 5, the server gets a delta of 5 and the screen
        // shows 9, switching to the "high" text.
        RestClient.updateScanDelta(firebaseConfig.getInt("scan_count_rewarded_video_ads"));
        ToastUtils.show(getString(R.string.get_scans_success, firebaseConfig.getInt("scan_count_rewarded_video_ads")));
        setScanCount(current_scan_count + firebaseConfig.getInt("scan_count_rewarded_video_ads"));
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // A failed load leaves the button dimmed; nothing retries here.
        showAdButton.setAlpha(DISABLED_ALPHA);
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    private void loadRewardedVideoAd() {
        rewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build());
    }
}
