package com.torrorel.app4android.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torrorel.android.R;
import com.torrorel.app4android.App;
import com.torrorel.app4android.di.component.ActivityComponent;
import com.torrorel.app4android.di.module.ActivityModule;
import com.torrorel.app4android.services.GoogleDriveUtils;
import com.torrorel.app4android.utils.DialogUtil;

import butterknife.Unbinder;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base of the app's screens: Calligraphy fonts, an activity component for injection
 * (subclasses call component.inject(this) after super.onCreate), a ButterKnife unbinder released
 * in onDestroy, and App's current activity, set on every resume.
 */
public class BaseActivity extends AppCompatActivity {
    protected ActivityComponent component;
    protected Unbinder unbinder;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        component = App.get().getComponent().plus(new ActivityModule(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.get().setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }

    /**
     * Tells the user that Google no longer accepts the sign-in; OK signs out and goes back to the
     * login screen. May be called from any thread; skipped when this screen is closing.
     */
    public void showAuthFailDialog() {
        runOnUiThread(() -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            DialogUtil.showOneButtonDialog(this, getString(R.string.auth_fail_title), getString(R.string.auth_fail_message),
                    getString(R.string.ok), (dialog, which) -> GoogleDriveUtils.logoutFunc(this, true), false);
        });
    }
}
