/*
 * Connects a ReminderFragment to its inflated view: the constructor assigns the title, switch and
 * time label fields and routes clicks on the two back views to onBackPressed and on the
 * daily-alert row to onTimeClicked. unbind reverses this, clearing the fields and listeners so the
 * view tree no longer holds the fragment. Each binding instance can be unbound once.
 */
package com.torrorel.app4android.ui.reminder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torrorel.android.R;

public class ReminderFragment_ViewBinding implements Unbinder {
  private ReminderFragment target;
  
  private View tvBack;
  private View imgBack;
  private View alertEachDay;
  
  @UiThread
  public ReminderFragment_ViewBinding(final ReminderFragment target, View source) {
    this.target = target;
    
    // findRequiredViewAsType throws if the id is absent from the layout or the view has another
    // type, naming the field in the message.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.swReminder = Utils.findRequiredViewAsType(source, R.id.switch_reminder, "field 'swReminder'", Switch.class);
    target.tvTimeAlert = Utils.findRequiredViewAsType(source, R.id.tv_time_alert, "field 'tvTimeAlert'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onBackPressed'");
    tvBack = view;
    // DebouncingOnClickListener drops a click that follows another before the main thread's next
    // pass, so a double tap does not go back twice or open two pickers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onBackPressed'");
    imgBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.alert_each_day, "method 'onTimeClicked'");
    alertEachDay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimeClicked();
      }
    });
  }
  
  @Override
  @CallSuper
  public void unbind() {
    ReminderFragment target = this.target;
    // A second unbind fails fast instead of touching views already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    
    target.tvTitle = null;
    target.swReminder = null;
    target.tvTimeAlert = null;
    
    tvBack.setOnClickListener(null);
    tvBack = null;
    imgBack.setOnClickListener(null);
    imgBack = null;
    alertEachDay.setOnClickListener(null);
    alertEachDay = null;
  }
}
