/*
 * Delivers a daily reminder: scheduleNextReminder turns the stored reminder time into its next
 * wall-clock occurrence and sets one exact alarm aimed back at this receiver, or cancels it. When
 * the alarm fires, onReceive posts a notification that opens LoginActivity, but only if the status
 * is ON and more than ten minutes have passed since the last one, then schedules the following
 * occurrence. Settings are shared with ReminderFragment through AccountSetting, and both read the
 * time with the same US short format.
 */
package com.torrorel.app4android.ui.reminder;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.torrorel.app4android.activities.LoginActivity;
import com.torrorel.app4android.common.StringUtils;
import com.torrorel.app4android.pojos.realm.AccountSetting;

import io.realm.Realm;
import com.torrorel.android.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeAlarmReceiver extends BroadcastReceiver {
    private static final int ALARM_ID = 998329;
    /**
     * Ten minutes in milliseconds: 10 × 60 × 1000 = 600000.
     */
    private static final int MIN_ALARM_THRESHOLD = 10 * 60 * 1000;
    private static final int NOTIFICATION_ID = 430902;

    /**
     * Shared by all receiver instances in this process, so it suppresses repeats across broadcasts.
     */
    private static long lastAlarmReceived = 0;

    public static void scheduleNextReminder(boolean schedule, Context context) {
        try {
            // FLAG_CANCEL_CURRENT voids any earlier PendingIntent with this request code and
            // intent, so at most one reminder alarm stays live.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ALARM_ID,
                    new Intent(context, TimeAlarmReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Passing false, or having no stored time, cancels the alarm instead.
            if (schedule && !TextUtils.isEmpty(AccountSetting.getReminderTime())) {
                Date reminderDate = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US).parse(AccountSetting.getReminderTime());
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, reminderDate.getHours());
                calendar.set(Calendar.MINUTE, reminderDate.getMinutes());
                // Seconds are zeroed so the alarm lands at the start of the chosen minute.
                calendar.set(Calendar.SECOND, 0);

                // Set the next reminder date. If it's before the current date, then skip one day.
                if (calendar.before(Calendar.getInstance())) {
                    calendar.add(Calendar.DATE, 1);
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                } else {
                    // From API 23 the idle-allowed variant is used so Doze does not hold the alarm
                    // back.
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                }
            } else {
                // Cancelling both the PendingIntent and the alarm leaves nothing scheduled under
                // this request code.
                pendingIntent.cancel();
                alarmManager.cancel(pendingIntent);
            }
        } catch (ParseException e) {
            // An unparsable stored time sets no new alarm, and the earlier PendingIntent has
            // already been voided by FLAG_CANCEL_CURRENT.
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Realm is initialized before the settings are read, since an alarm can wake this process
        // without any activity having started.
        Realm.init(context);
        boolean isReminderOn = TextUtils.equals(AccountSetting.getReminderStatus(),
                StringUtils.SETTING_REMINDER_STATUS_ON);
        // While lastAlarmReceived is still 0 the first broadcast passes; another one within 600000
        // ms of a posted notification is ignored.
        boolean hasThresholdPassed = System.currentTimeMillis() - lastAlarmReceived > MIN_ALARM_THRESHOLD;
        // When the status is not ON nothing is rescheduled, so the daily chain stops here.
        if (isReminderOn && hasThresholdPassed) {
            Intent notificationIntent = new Intent(context, LoginActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 3009,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = "torrorel_channel";
            if (mNotificationManager != null) {
                // Channels are required from API 26; creating one with an existing id does not add
                // a second channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel(channelId,
                            context.getResources().getString(R.string.app_name),
                            NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(notificationChannel);
                }
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(com.torrorel.android.R.mipmap.ic_launcher)
                        .setContentTitle(context.getResources().getString(com.torrorel.android.R.string.reminder_notification_content))
                        .setAutoCancel(true)
                        .setColor(context.getResources().getColor(com.torrorel.android.R.color.colorPrimary))
                        .setPriority(NotificationCompat.PRIORITY_HIGH);
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                builder.setContentIntent(pendingIntent);
                mNotificationManager.notify(NOTIFICATION_ID, builder.build());
                // The timestamp moves only when a notification was actually posted.
                lastAlarmReceived = System.currentTimeMillis();
            }
            // Exact alarms fire once, so each delivery books the next one; since the reminder
            // minute has just been reached, the computed time normally falls on the next day.
            scheduleNextReminder(true, context);
        }
    }
}
