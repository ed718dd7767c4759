/*
 * Holds build environment settings and device identity helpers. K_BUILD chooses an environment,
 * and configBuild copies the matching server address into SERVER_URL. Until configBuild runs,
 * SERVER_URL holds the test address.
 */
package com.torrorel.app4android.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.torrorel.app4android.App;

public class Config {
    public static final int K_ENV_DEV = 0;
    public static final int K_ENV_RELEASE = 1;
    public static final int K_ENV_STAGING = 2;
    public static final int K_ENV_PRODUCTION = 3;
    /**
     * Not final, so it can be changed before configBuild is called.
     */
    public static int K_BUILD = K_ENV_RELEASE;

    public static final boolean DEBUG = true;

    public static final String SERVER_TEST_URL = "http://www.app-service.example/v1/api/";

    public static final String SERVER_DEV_URL = "http://www.app-service.example/v1/api/";
    public static final String SERVER_STAGING_URL = "";
    public static final String SERVER_PRODUCTION_URL = "";

    public static String SERVER_URL = SERVER_TEST_URL;

    public static void configBuild() {
        // A value outside the four constants matches no case and leaves SERVER_URL unchanged.
        switch (K_BUILD) {
            case K_ENV_DEV:
                SERVER_URL = SERVER_DEV_URL;
                break;

            // The release environment uses the same address as development.
            case K_ENV_RELEASE:
                SERVER_URL = SERVER_DEV_URL;
                break;

            case K_ENV_STAGING:
                SERVER_URL = SERVER_STAGING_URL;
                break;

            case K_ENV_PRODUCTION:
                SERVER_URL = SERVER_PRODUCTION_URL;
                break;
        }
    }

    public static String getDeviceCode(){
        // Reads the ANDROID_ID secure setting through the application context's content resolver.
        Context context = App.get();
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getNameDevice(){
        // The empty string adds nothing, so manufacturer and model are joined with no separator.
        return Build.MANUFACTURER
                + "" + Build.MODEL;
    }
}
