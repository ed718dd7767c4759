/*
 * Sets up the whole app once at startup: fonts, the dependency-injection component, date/time,
 * Realm, Twitter and UserVoice, and exposes itself through the static get() accessor. Activities
 * report themselves through setCurrentActivity. showAuthDialog uses that activity to show an
 * auth-failure dialog. If a full sync is running, the dialog is held in holdAuthDialog instead,
 * and AppLifecycleTracker shows it on the next BaseActivity that resumes. The tracker also counts
 * started activities, so that user and subscription info is refreshed when the app comes back to
 * the foreground.
 */
package com.torrorel.app4android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.torrorel.android.R;
import com.torrorel.app4android.activities.FullSyncProgressActivity;
import com.torrorel.app4android.activities.LoginActivity;
import com.torrorel.app4android.base.BaseActivity;
import com.torrorel.app4android.common.Config;
import com.torrorel.app4android.di.component.ApplicationComponent;
import com.torrorel.app4android.di.component.DaggerApplicationComponent;
import com.torrorel.app4android.di.module.ApplicationModule;
import com.torrorel.app4android.utils.RestClient;
import com.twitter.sdk.android.core.Twitter;
import com.uservoice.uservoicesdk.UserVoice;

import io.realm.Realm;

import net.danlew.android.joda.JodaTimeAndroid;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class App extends MultiDexApplication {
    /**
     * Assigned in onCreate, so get() returns null before the Application has been created.
     */
    private static App instance;
    private ApplicationComponent component;
    public Activity mActivity;
    /**
     * True while an auth-failure dialog is waiting for a BaseActivity to resume.
     * AppLifecycleTracker.onActivityResumed reads it and clears it.
     */
    private boolean holdAuthDialog = false;


    private BaseActivity currentActivity;

    public static synchronized App get() {
        return instance;
    }

    /**
     * Logs each tag as its own error line, prints the stack trace and reports the throwable to
     * Crashlytics as a non-fatal. Tags may be left out entirely.
     */
    public static void handleException(Throwable e, String... tag) {
        // Guards against an explicitly passed null array. With no tags the loop simply runs zero
        // times.
        if (tag != null)
            for (String t : tag)
                Timber.e(t);
        e.printStackTrace();
        Crashlytics.logException(e);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mActivity = getCurrentActivity();
        instance = this;
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("font/helvetica_neue.otf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        component = DaggerApplicationComponent.builder()
                .applicationModule(new ApplicationModule(this))
                .build();

        JodaTimeAndroid.init(this);
        Realm.init(this);
        Twitter.initialize(this);
        Config.K_BUILD = 1;
        Config.configBuild();
        com.uservoice.uservoicesdk.Config config = new com.uservoice.uservoicesdk.Config(getString(R.string.uservoice_site));
        UserVoice.init(config, this);
        registerActivityLifecycleCallbacks(new AppLifecycleTracker());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can be
        // loaded by the startup code.
        MultiDex.install(this);
    }

    public BaseActivity getCurrentActivity(){
        return currentActivity;
    }

    public void setCurrentActivity(BaseActivity mCurrentActivity){
        this.currentActivity = mCurrentActivity;
    }

    public ApplicationComponent getComponent() {
        return component;
    }


    /**
     * While FullSyncProgressActivity is in front, the dialog is postponed rather than interrupting
     * the sync. Otherwise it is shown at once on the current activity and any earlier hold is
     * dropped.
     */
    public void showAuthDialog() {
        if (getCurrentActivity() instanceof FullSyncProgressActivity) {
            holdAuthDialog = true;
        } else {
            holdAuthDialog = false;
            getCurrentActivity().showAuthFailDialog();
        }
    }

    class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        /**
         * Number of activities between onStart and onStop. A value of 0 means no activity is
         * visible.
         */
        private int numStarted = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // A move from 0 to 1 started activities means the app has come to the foreground. User
            // and subscription info is then refreshed, unless that first visible screen is
            // LoginActivity.
            if (numStarted == 0 && !(activity instanceof LoginActivity)) {
                RestClient.updateUserInfoWithSubscription();
            }
            numStarted++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The held dialog goes only to the first BaseActivity resumed after the hold. The flag
            // is cleared first, so the dialog appears once.
            if (holdAuthDialog && activity instanceof BaseActivity) {
                holdAuthDialog = false;
                ((BaseActivity) activity).showAuthFailDialog();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            numStarted--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
