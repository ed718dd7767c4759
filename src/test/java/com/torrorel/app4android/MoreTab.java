package com.torrorel.app4android;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.activities.MainActivity;
import com.torrorel.app4android.services.GoogleDriveUtils;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.ui.more.views.SettingDetailItem;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test support: the home screen's More tab of a signed-in user, and the config files the app keeps on Drive. */
public final class MoreTab {

    private MoreTab() {
    }

    /** Signs {@code email} in, opens the home screen and taps its More tab. */
    public static MainActivity open(String email) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Users.signIn(email)).setup().get();
        main.findViewById(R.id.main_activity_tab4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The More tab's row labelled with string {@code key}. */
    public static SettingDetailItem row(MainActivity main, int key) {
        ViewGroup rows = main.findViewById(R.id.fragment_setting_content);
        String label = main.getString(key);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView text = row.findViewById(R.id.setting_detail_item_key);
            if (label.contentEquals(text.getText())) {
                return (SettingDetailItem) row;
            }
        }
        fail("no row " + label);
        return null;
    }

    /** The value a row shows. */
    public static String value(MainActivity main, int key) {
        return ((TextView) row(main, key).findViewById(R.id.setting_detail_item_value)).getText().toString();
    }

    /** Reads config file {@code name} back from the user's Drive through the app's Drive client. */
    public static String driveConfig(String name) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GoogleDriveUtils.mService.files().get(RealmUtils.getFolderIdFromFileName(name)).executeMediaAndDownloadTo(out);
        return out.toString("UTF-8");
    }
}
