package com.torrorel.app4android.di.module;

import android.app.Activity;

import dagger.Module;

/**
 * Module of the activity-scoped component; it holds the screen the component was made for.
 */
@Module
public class ActivityModule {
    private final Activity activity;

    public ActivityModule(Activity activity) {
        this.activity = activity;
    }
}
