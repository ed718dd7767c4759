/*
 * Settings screen for a daily reminder: it shows the stored reminder time and on/off state from
 * AccountSetting, lets the user pick a new time in a TimePickerDialog, and turns the alarm on or
 * off through TimeAlarmReceiver.scheduleNextReminder. Times are stored as strings in the US short
 * time format held in dateFormat, which initData creates, so the picker callback in onTimeClicked
 * relies on initData having run first. Leaving the screen reports back through the optional
 * Callback.
 */
package com.torrorel.app4android.ui.reminder;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.text.TextUtils;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.torrorel.android.R;
import com.torrorel.app4android.base.BaseFragment;
import com.torrorel.app4android.base.Callback;
import com.torrorel.app4android.common.StringUtils;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.utils.AppUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReminderFragment extends BaseFragment {
  @BindView(R.id.tv_time_alert)
  TextView tvTimeAlert;
  @BindView(R.id.switch_reminder)
  Switch swReminder;
  @BindView(R.id.tv_title)
  TextView tvTitle;
  private Callback callback;
  private DateFormat dateFormat;
  
  public ReminderFragment() {
    
  }
  
  /**
   * Lets the host receive onHandlerCallBack when the user leaves; a fragment rebuilt by the system
   * goes through the no-arg constructor instead and has no callback.
   */
  @SuppressLint("ValidFragment")
  public ReminderFragment(Callback callback) {
    this.callback = callback;
  }
  
  @Override
  public void injectDependence() {
    component.inject(this);
  }
  
  @Override
  public void initView() {
    tvTitle.setText(getResources().getString(R.string.title_setting_reminder));
  }
  
  @Override
  public void initData() {
    // Same style and locale that TimeAlarmReceiver parses with, so stored strings round-trip
    // between the two classes.
    dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US);
    Calendar calendar = Calendar.getInstance();

    // On first use an empty stored time is replaced by the default constant, so the label below
    // never shows blank.
    if (TextUtils.isEmpty(AccountSetting.getReminderTime())) {
      calendar.set(Calendar.HOUR_OF_DAY, 20);
      calendar.set(Calendar.MINUTE, 0);
      AccountSetting.setReminderTime(StringUtils.SETTING_REMINDER_DEFAULT_TIME);
    } else {
      try {
        Date alertAt = dateFormat.parse(AccountSetting.getReminderTime());
        calendar.set(Calendar.HOUR_OF_DAY, alertAt.getHours());
        calendar.set(Calendar.MINUTE, alertAt.getMinutes());
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }

    tvTimeAlert.setText(AccountSetting.getReminderTime());

    boolean isOn = TextUtils.equals(AccountSetting.getReminderStatus(),
        StringUtils.SETTING_REMINDER_STATUS_ON);

    swReminder.setChecked(isOn);
    // Turning on schedules before saving ON; turning off saves OFF before cancelling, so a
    // broadcast arriving in between sees OFF and posts nothing.
    swReminder.setOnCheckedChangeListener((buttonView, isChecked) -> {
      if (isChecked) {
        TimeAlarmReceiver.scheduleNextReminder(true, getContext());
        AccountSetting.setReminderStatus(StringUtils.SETTING_REMINDER_STATUS_ON);
      } else {
        AccountSetting.setReminderStatus(StringUtils.SETTING_REMINDER_STATUS_OFF);
        TimeAlarmReceiver.scheduleNextReminder(false, getContext());
      }
    });
  }
  
  @Override
  public int getLayoutRes() {
    return R.layout.ui_setting_reminder;
  }
  
  @OnClick({R.id.img_back, R.id.tv_back})
  public void onBackPressed() {
    AppUtil.initBack(getActivity());
    // The callback is absent when the fragment was recreated through the no-arg constructor
    if (callback != null) {
      callback.onHandlerCallBack(0);
    }
  }
  
  @OnClick(R.id.alert_each_day)
  public void onTimeClicked() {
    Calendar calendar = Calendar.getInstance();
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int minute = calendar.get(Calendar.MINUTE);
    // The picker opens at the current clock time in 12-hour mode, not at the saved time; picking
    // 20:05 is formatted to a string such as "8:05 PM" and stored.
    TimePickerDialog timePickerDialog = new TimePickerDialog(this.getActivity(), (view, h, m) -> {
      calendar.set(Calendar.HOUR_OF_DAY, h);
      calendar.set(Calendar.MINUTE, m);
      String time = dateFormat.format(calendar.getTime());
      tvTimeAlert.setText(time);
      AccountSetting.setReminderTime(time);

      // A running reminder is rescheduled so the alarm moves to the new time; when the switch is
      // off, only the stored time changes.
      if (swReminder.isChecked()) {
        TimeAlarmReceiver.scheduleNextReminder(true, getContext());
      }
    }, hour, minute, false);
    timePickerDialog.show();
  }
}
