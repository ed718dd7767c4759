/*
 * Stores, reads and removes string values in one private preferences file named after this class,
 * always reached through the application context returned by App.get().
 */
package com.torrorel.app4android.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.torrorel.app4android.App;

public class SharedPrefUtils {
    /**
     * apply() writes to disk in the background, but a read() right after this call already sees
     * the new value in memory.
     */
    public static void save(@NonNull String key,@NonNull String value){
        App.get()
        .getSharedPreferences(SharedPrefUtils.class.getSimpleName(), Context.MODE_PRIVATE)
        .edit()
        .putString(key,value)
        .apply();
    }

    /**
     * Returns null when the key was never saved or has been removed.
     */
    public static String read(@NonNull String key){
        return App.get()
        .getSharedPreferences(SharedPrefUtils.class.getSimpleName(), Context.MODE_PRIVATE)
        .getString(key, null);
    }

    public static void removeKey(String key) {
        App.get()
                .getSharedPreferences(SharedPrefUtils.class.getSimpleName(), Context.MODE_PRIVATE)
                .edit()
                .remove(key)
                .apply();
    }
}
