/*
 * Connects DateRangeDialog to its layout. The constructor looks up every view the dialog uses by
 * id, stores each in the dialog's fields and attaches click listeners that forward to the dialog's
 * handlers. Each view that gets a listener is also kept here. This lets unbind both empty the
 * dialog's fields and detach the listeners, so no view can call into the dialog after its view is
 * gone. A missing view, or one of the wrong type, makes the constructor throw.
 */
package com.torrorel.app4android.base.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torrorel.android.R;
import com.torrorel.app4android.widgets.PickerView.view.PickerTimeView;
import com.torrorel.app4android.widgets.PickerView.view.TLExpandLayout;
import com.torrorel.app4android.widgets.PickerView.view.WheelView;

/**
 * Binds DateRangeDialog's wheel, pickers, sections and labels; the three section headers open
 * their sections and Cancel and Yes both go to onViewClicked.
 */
public class DateRangeDialog_ViewBinding implements Unbinder {
  private DateRangeDialog target;

  /**
   * Kept only so unbind can remove their listeners.
   */
  private View dateRangeClickView;
  private View startDateClickView;
  private View endDateClickView;
  private View cancelClickView;
  private View yesClickView;

  @UiThread
  public DateRangeDialog_ViewBinding(final DateRangeDialog target, View source) {
    this.target = target;

    View view;
    // Looked up once as a plain View, so the same object serves as the field, after the cast, and
    // as the click target.
    view = Utils.findRequiredView(source, R.id.rl_date_range, "field 'rlDateRange' and method 'onDateRangeClicked'");
    target.rlDateRange = Utils.castView(view, R.id.rl_date_range, "field 'rlDateRange'", RelativeLayout.class);
    dateRangeClickView = view;
    // The debouncing listener drops a click that comes before the previous one has been handled,
    // so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDateRangeClicked();
      }
    });
    // These views take no clicks, so they are only looked up and cast.
    target.wvDateRange = Utils.findRequiredViewAsType(source, R.id.wv_date_range, "field 'wvDateRange'", WheelView.class);
    target.expandDateRange = Utils.findRequiredViewAsType(source, R.id.expand_date_range, "field 'expandDateRange'", TLExpandLayout.class);
    target.tvDateRange = Utils.findRequiredViewAsType(source, R.id.tv_date_range, "field 'tvDateRange'", TextView.class);
    target.tvStartDate = Utils.findRequiredViewAsType(source, R.id.tv_start_date, "field 'tvStartDate'", TextView.class);
    target.tvEndDate = Utils.findRequiredViewAsType(source, R.id.tv_end_date, "field 'tvEndDate'", TextView.class);
    target.ptvStartDate = Utils.findRequiredViewAsType(source, R.id.ptv_start_date, "field 'ptvStartDate'", PickerTimeView.class);
    target.ptvEndDate = Utils.findRequiredViewAsType(source, R.id.ptv_end_date, "field 'ptvEndDate'", PickerTimeView.class);
    target.expandStartDate = Utils.findRequiredViewAsType(source, R.id.expand_start_date, "field 'expandStartDate'", TLExpandLayout.class);
    target.expandEndDate = Utils.findRequiredViewAsType(source, R.id.expand_end_date, "field 'expandEndDate'", TLExpandLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_start_date, "field 'rlStartDate' and method 'onStartClicked'");
    target.rlStartDate = Utils.castView(view, R.id.rl_start_date, "field 'rlStartDate'", RelativeLayout.class);
    startDateClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_end_date, "field 'rlEndDate' and method 'onEndClicked'");
    target.rlEndDate = Utils.castView(view, R.id.rl_end_date, "field 'rlEndDate'", RelativeLayout.class);
    endDateClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEndClicked();
      }
    });
    // Cancel and Yes are bound the same way as the section headers, but both share one handler
    // method.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onViewClicked'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    cancelClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on so that onViewClicked can tell Cancel from Yes by its id.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_yes, "field 'tvYes' and method 'onViewClicked'");
    target.tvYes = Utils.castView(view, R.id.tv_yes, "field 'tvYes'", TextView.class);
    yesClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DateRangeDialog target = this.target;
    // Clearing target first makes a second call throw rather than touch views already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlDateRange = null;
    target.wvDateRange = null;
    target.expandDateRange = null;
    target.tvDateRange = null;
    target.tvStartDate = null;
    target.tvEndDate = null;
    target.ptvStartDate = null;
    target.ptvEndDate = null;
    target.expandStartDate = null;
    target.expandEndDate = null;
    target.rlStartDate = null;
    target.rlEndDate = null;
    target.tvCancel = null;
    target.tvYes = null;

    // Listeners are removed so the views, if kept alive elsewhere, no longer reach the dialog.
    dateRangeClickView.setOnClickListener(null);
    dateRangeClickView = null;
    startDateClickView.setOnClickListener(null);
    startDateClickView = null;
    endDateClickView.setOnClickListener(null);
    endDateClickView = null;
    cancelClickView.setOnClickListener(null);
    cancelClickView = null;
    yesClickView.setOnClickListener(null);
    yesClickView = null;
  }
}
