package com.torrorel.app4android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.torrorel.app4android.base.Callback;
import com.torrorel.app4android.base.FragmentFactory;

/**
 * App-wide state and helpers: the signed-in Google account, the receipt to highlight after an
 * OCR scan, and opening or closing the full-screen settings pages (fragments laid over the whole
 * screen of the current activity and kept on its back stack).
 */
public class AppUtil {
    /**
     * Account signed in on the login screen; the Drive and token calls use it.
     */
    public static GoogleSignInAccount DEFAULT_GOOGLE_SIGNIN_ACCOUNT;
    /**
     * Id of the receipt just filled in by OCR; the receipt list highlights it once, then clears it.
     */
    public static String OCR_SCANNED_RECEIPT_ID;

    /**
     * Closes the page in front: hides the keyboard and pops the back stack, or finishes the
     * activity when nothing is stacked.
     */
    public static void initBack(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        KeyboardUtils.hideSoftInput(activity);
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            activity.finish();
        }
    }

    /**
     * Opens the page FragmentFactory.getFragmentByKey gives for key (e.g. 7 budget, 9 Gmail
     * receipts); an unknown key opens nothing.
     */
    public static void callNewFragment(FragmentManager fragmentManager, int key, Bundle bundle, boolean addToBackStack) {
        callNewFragmentCustom(fragmentManager, FragmentFactory.getFragmentByKey(key), bundle, addToBackStack);
    }

    /**
     * Like callNewFragment, with a page from FragmentFactory.getFragmentCallBackByKey that reports
     * back through callback (e.g. 5 passcode input, 8 reminder).
     */
    public static void callNewFragmentCallBack(FragmentManager fragmentManager, int key, Bundle bundle, boolean addToBackStack, Callback callback) {
        callNewFragmentCustom(fragmentManager, FragmentFactory.getFragmentCallBackByKey(key, callback), bundle, addToBackStack);
    }

    /**
     * Lays the fragment over the activity's whole content. A non-null bundle becomes its
     * arguments; a null one keeps the arguments the fragment already has.
     */
    public static void callNewFragmentCustom(FragmentManager fragmentManager, Fragment fragment, Bundle bundle, boolean addToBackStack) {
        if (fragment == null) {
            return;
        }
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        String tag = fragment.getClass().getSimpleName();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .add(android.R.id.content, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * The app's version name, or "" when the package cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
