/*
 * Wraps Firebase Remote Config as an injected singleton. The constructor sets defaults for monthly
 * scan and receipt quotas, the rewarded-scan count and a subscription switch, then starts an
 * asynchronous fetch. On success it activates the fetched values, copies the quota values into
 * AccountSetting and posts OnFirebaseConfigChangedEvent. Until a fetch succeeds, every getter
 * returns these defaults.
 */
package com.torrorel.app4android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.torrorel.app4android.App;
import com.torrorel.app4android.events.OnFirebaseConfigChangedEvent;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.greenrobot.eventbus.EventBus;

@Singleton
public class FirebaseConfig {
    public static final String SCAN_REWARD_COUNT="scan_count_rewarded_video_ads";
    private static final String FREE_SCAN_COUNT_MONTHLY="free_scan_count_monthly";
    private static final String FREE_RECEIPT_COUNT_MONTHLY="free_receipt_count_monthly";
    private static final String PRO_INDIVIDUAL_SCAN_COUNT_MONTHLY="pro_individual_scan_count_monthly";
    private static final String PRO_ENTERPRISE_SCAN_COUNT_MONTHLY="pro_enterprise_scan_count_monthly";
    private static final String PRIME_BASIC_SCAN_COUNT_MONTHLY="prime_basic_scan_count_monthly";
    private static final String PRIME_BUSINESS_SCAN_COUNT_MONTHLY="prime_business_scan_count_monthly";

    /**
     * Numbers are read back as text, so getInt("free_scan_count_monthly") gives 5 before any
     * fetch. With the empty default for the subscription key, isSubscriptionDisabled returns true.
     */
    private static final Map<String, Object> DEFAULT_VALUES = Collections.unmodifiableMap(new HashMap<String, Object>() {
        {
            put(SUBSCRIPTION_OFF, "");
            put(FREE_SCAN_COUNT_MONTHLY,5);
            put(FREE_RECEIPT_COUNT_MONTHLY,50);
            put(PRO_INDIVIDUAL_SCAN_COUNT_MONTHLY,100);
            put(PRO_ENTERPRISE_SCAN_COUNT_MONTHLY,1000);
            put(PRIME_BASIC_SCAN_COUNT_MONTHLY,200);
            put(PRIME_BUSINESS_SCAN_COUNT_MONTHLY,1000);
            put(SCAN_REWARD_COUNT,5);

        }
    });
    /**
     * It can be used in the map above its declaration because it is a compile-time constant and is
     * inlined.
     */
    private static final String SUBSCRIPTION_OFF = "sub_off_android";
    private FirebaseRemoteConfig remoteConfig;

    @Inject
    public FirebaseConfig() {
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false).build();
        this.remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(DEFAULT_VALUES);
        // Developer mode is turned off just above, so this is 3600 seconds: a fetch within an hour
        // of the last one is answered from cache.
        long cacheExpiration =  remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled() ? 0 : 3600; // 1 hour in seconds.
        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(task -> {
                    // A failed fetch changes nothing and this class does not retry it; earlier
                    // values and the defaults stay in use.
                    if (task.isSuccessful()) {
                        remoteConfig.activateFetched();
                        onFirebaseConfigUpdated();
                        EventBus.getDefault().post(new OnFirebaseConfigChangedEvent());
                    }
                });
    }

    /**
     * Stores the values as strings under upper-case keys. The rewarded-scan count is not copied
     * and is only read through getString or getInt.
     */
    private void onFirebaseConfigUpdated(){
        AccountSetting.addOrUpdate("FREE_SCAN_COUNT_MONTHLY", remoteConfig.getString(FREE_SCAN_COUNT_MONTHLY));
        AccountSetting.addOrUpdate("FREE_RECEIPT_COUNT_MONTHLY", remoteConfig.getString(FREE_RECEIPT_COUNT_MONTHLY));
        AccountSetting.addOrUpdate("PRO_INDIVIDUAL_SCAN_COUNT_MONTHLY", remoteConfig.getString(PRO_INDIVIDUAL_SCAN_COUNT_MONTHLY));
        AccountSetting.addOrUpdate("PRO_ENTERPRISE_SCAN_COUNT_MONTHLY", remoteConfig.getString(PRO_ENTERPRISE_SCAN_COUNT_MONTHLY));
        AccountSetting.addOrUpdate("PRIME_BASIC_SCAN_COUNT_MONTHLY", remoteConfig.getString(PRIME_BASIC_SCAN_COUNT_MONTHLY));
        AccountSetting.addOrUpdate("PRIME_BUSINESS_SCAN_COUNT_MONTHLY", remoteConfig.getString(PRIME_BUSINESS_SCAN_COUNT_MONTHLY));
    }

    /**
     * Returns true if the config value contains "all" anywhere, if the app's versionName is an
     * exact entry in its semicolon-separated list, if the value is empty, or if the package lookup
     * fails. It returns false only when a non-empty list lacks the current version, e.g. "1.0;1.1"
     * gives true for version 1.1 and false for 1.2. An entry with spaces around it never matches.
     */
    public boolean isSubscriptionDisabled(Context context){
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            String subscriptionOff = remoteConfig.getString(SUBSCRIPTION_OFF);

            if (!TextUtils.isEmpty(subscriptionOff)) {
                if (subscriptionOff.contains("all")) {
                    return true;
                }

                ArrayList<String> off = new ArrayList<>(Arrays.asList(subscriptionOff.split(";")));

                return off.contains(versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            App.handleException(e);
        }
        return true;
    }

    public String getString(String key){
        return remoteConfig.getString(key);
    }
    public int getInt(String key){
        // Throws NumberFormatException if the value is not integer text, e.g. for the subscription
        // key.
        return  Integer.parseInt(remoteConfig.getString(key));
    }

}
