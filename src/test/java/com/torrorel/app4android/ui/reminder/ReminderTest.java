/*
 * Exercises the daily reminder through the advanced settings page, using Robolectric's shadow
 * AlarmManager and NotificationManager in place of a real clock. Switching on schedules one alarm,
 * and picking a time replaces it with one due this minute. Firing that alarm posts a notification
 * that opens LoginActivity and leaves a single alarm one day later. Switching off clears all
 * alarms and stores "Off".
 */
package com.torrorel.app4android.ui.reminder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.torrorel.android.R;
import com.torrorel.app4android.activities.AdvancedSettingsActivity;
import com.torrorel.app4android.activities.LoginActivity;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.ui.more.MoreTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static com.torrorel.app4android.ui.more.MoreTab.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily reminder from the advanced settings page: on, its time, the alarm firing, off. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @Test
    public void reminderAlarmNotifiesAndIsSetForTheNextDay() {
        AdvancedSettingsActivity advanced = MoreTab.advanced(MoreTab.open("ann@example.com")).get();
        assertEquals("Off", MoreTab.value(advanced, R.string.setting_detail_item_reminder));
        MoreTab.row(advanced, R.string.setting_detail_item_reminder).performClick();
        idle();
        View page = advanced.getSupportFragmentManager().findFragmentByTag("ReminderFragment").getView();
        TextView time = page.findViewById(R.id.tv_time_alert);
        // The page shows 08:00 PM before any time has been picked.
        assertEquals("08:00 PM", time.getText().toString());
        ShadowAlarmManager alarms = shadowOf(advanced.getSystemService(AlarmManager.class));

        page.findViewById(R.id.switch_reminder).performClick();
        // Switching on schedules exactly one alarm, before any time is chosen.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The reminder is set for this minute, so it is due as soon as it is set.
        Calendar now = Calendar.getInstance();
        page.findViewById(R.id.alert_each_day).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Picking the current hour and minute makes the alarm due now, so fireAlarm below acts as
        // today's alarm going off.
        picker.updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The label is compared with java.text's US short time format for the same moment.
        assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US).format(now.getTime()), time.getText().toString());
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        // Changing the time replaces the earlier alarm instead of adding a second one.
        assertEquals(1, set.size());

        // fireAlarm delivers the alarm's PendingIntent; idle then runs whatever that delivery
        // posted to the main looper.
        alarms.fireAlarm(set.get(0));
        idle();
        NotificationManager notifications = advanced.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The notification's content intent is checked by the component it would start.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // The expected next trigger is the picked minute one day later with seconds zeroed.
        // Comparing whole minutes (millis / 60000) ignores leftover milliseconds: 20:15:00.000 and
        // 20:15:00.999 give the same minute count.
        now.set(Calendar.SECOND, 0);
        now.add(Calendar.DATE, 1);
        set = alarms.getScheduledAlarms();
        assertEquals(1, set.size());
        assertEquals(now.getTimeInMillis() / 60000, set.get(0).triggerAtTime / 60000);

        advanced.findViewById(R.id.img_back).performClick();
        idle();
        // The settings row shows the reminder_daily_time text built from the same label as the
        // page.
        assertEquals(advanced.getString(R.string.reminder_daily_time, time.getText()),
                MoreTab.value(advanced, R.string.setting_detail_item_reminder));
        MoreTab.row(advanced, R.string.setting_detail_item_reminder).performClick();
        idle();
        advanced.getSupportFragmentManager().findFragmentByTag("ReminderFragment").getView()
                .findViewById(R.id.switch_reminder).performClick();
        // Switching off cancels the alarm, leaving none scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals("Off", AccountSetting.getReminderStatus());
    }
}
