package com.torrorel.app4android.di.module;

import android.content.SharedPreferences;

import dagger.Module;
import dagger.Provides;

@Module
public class StorageModule {

    /**
     * A new editor on each request; the caller applies or commits it.
     */
    @Provides
    public SharedPreferences.Editor getEditor(SharedPreferences prefs) {
        return prefs.edit();
    }
}
