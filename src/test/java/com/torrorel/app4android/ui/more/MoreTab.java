package com.torrorel.app4android.ui.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.Users;
import com.torrorel.app4android.activities.AdvancedSettingsActivity;
import com.torrorel.app4android.activities.MainActivity;
import com.torrorel.app4android.ui.more.views.SettingDetailItem;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test support: the home screen's More tab and the screens its rows open, reached as a user would. */
public final class MoreTab {

    private MoreTab() {
    }

    /** Signs {@code email} in, opens the home screen and taps the More tab. */
    public static ActivityController<MainActivity> open(String email) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, Users.signIn(email)).setup();
        main.get().findViewById(R.id.main_activity_tab4).performClick();
        idle();
        return main;
    }

    /** Taps the advanced row on the More tab and opens the page it starts. */
    public static ActivityController<AdvancedSettingsActivity> advanced(ActivityController<MainActivity> main) {
        row(main.get(), R.string.setting_detail_item_advanced_setting).performClick();
        return next(main, AdvancedSettingsActivity.class);
    }

    /** The settings row labelled {@code label} on a More page. */
    public static SettingDetailItem row(Activity screen, int label) {
        ViewGroup rows = screen.findViewById(R.id.fragment_setting_content);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView key = rows.getChildAt(i).findViewById(R.id.setting_detail_item_key);
            if (key.getText().toString().equals(screen.getString(label))) {
                return (SettingDetailItem) rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + screen.getString(label));
    }

    /** The value a row shows. */
    public static String value(Activity screen, int label) {
        return ((TextView) row(screen, label).findViewById(R.id.setting_detail_item_value)).getText().toString();
    }

    /** Opens the screen {@code from} started last, the way Android would, leaving {@code from} paused. */
    public static <T extends Activity> ActivityController<T> next(ActivityController<?> from, Class<T> type) {
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        from.pause();
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Leaves {@code top} and comes back to {@code under}. */
    public static void back(ActivityController<?> top, ActivityController<?> under) {
        top.pause().stop().destroy();
        under.resume();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
