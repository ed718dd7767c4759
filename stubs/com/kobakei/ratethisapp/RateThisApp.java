/* Stand-in for RateThisApp (com.kobakei.ratethisapp): counts launches in SharedPreferences and, once
 * the app has been used for 7 days and launched 10 times, asks for a rating (rate / later / no thanks). */
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.torrorel.android.R;

import java.util.concurrent.TimeUnit;

public class RateThisApp {
    private static final String PREFS = "RateThisApp";
    private static final String KEY_INSTALL_DATE = "rta_install_date";
    private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
    private static final String KEY_OPT_OUT = "rta_opt_out";
    private static final String KEY_ASK_LATER_DATE = "rta_ask_later_date";

    private static final long CRITERIA_INSTALL_MILLIS = TimeUnit.DAYS.toMillis(7);
    private static final int CRITERIA_LAUNCH_TIMES = 10;

    /**
     * Counts one launch; the first call also records the install date.
     */
    public static void onCreate(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(KEY_INSTALL_DATE)) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    /**
     * Shows the rate dialog when the user has not opted out, the app has been launched often
     * enough and enough time has passed since the install (or since "later"); returns whether it did.
     */
    public static boolean showRateDialogIfNeeded(Context context) {
        if (!shouldShowRateDialog(context)) {
            return false;
        }
        showRateDialog(context);
        return true;
    }

    private static boolean shouldShowRateDialog(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getBoolean(KEY_OPT_OUT, false) || !prefs.contains(KEY_INSTALL_DATE)) {
            return false;
        }
        long since = Math.max(prefs.getLong(KEY_INSTALL_DATE, 0L), prefs.getLong(KEY_ASK_LATER_DATE, 0L));
        return prefs.getInt(KEY_LAUNCH_TIMES, 0) >= CRITERIA_LAUNCH_TIMES
                && System.currentTimeMillis() - since >= CRITERIA_INSTALL_MILLIS;
    }

    private static void showRateDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_dialog_title)
                .setMessage(R.string.rate_dialog_message)
                .setPositiveButton(R.string.rate_dialog_ok, (dialog, which) -> {
                    openStore(context);
                    setOptOut(context);
                })
                .setNeutralButton(R.string.rate_dialog_later, (dialog, which) -> askLater(context))
                .setNegativeButton(R.string.rate_dialog_no, (dialog, which) -> setOptOut(context))
                .setOnCancelListener(dialog -> askLater(context))
                .show();
    }

    /** Opens the app's store page, in the store app if there is one, else in a browser. */
    private static void openStore(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException ignored) {
                // Nothing can show the page.
            }
        }
    }

    /** Starts the count again: the dialog returns after another 7 days and 10 launches. */
    private static void askLater(Context context) {
        prefs(context).edit()
                .putLong(KEY_ASK_LATER_DATE, System.currentTimeMillis())
                .putInt(KEY_LAUNCH_TIMES, 0)
                .apply();
    }

    private static void setOptOut(Context context) {
        prefs(context).edit().putBoolean(KEY_OPT_OUT, true).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
