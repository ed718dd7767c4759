/*
 * Reports whether the device has a connected network by trying Wi-Fi, then mobile data, then
 * whatever network is currently active.
 */
package com.torrorel.app4android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = manager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo m3G = manager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Either info can be null when that network type is absent, so each is null-checked before
        // isConnected.
        if (mWifi != null && mWifi.isConnected()) {
            return true;
        }
        if (m3G != null && m3G.isConnected()) {
            return true;
        }

        // Checked last so a connection that is neither Wi-Fi nor mobile still counts.
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected())
            return true;

        return false;
    }
}
