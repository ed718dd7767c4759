/*
 * Wires a YearMonthDateRangeDialog to its inflated layout. The constructor looks up three text
 * buttons and two wheel views by id, stores them in the dialog's fields and attaches click
 * listeners to the buttons; unbind reverses all of it. The constructor needs the layout to already
 * contain these ids, and unbind may run only once per binding.
 */
package com.torrorel.app4android.base.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torrorel.android.R;
import com.torrorel.app4android.widgets.PickerView.view.WheelView;

public class YearMonthDateRangeDialog_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind; unbind sets it to null, which is how a second
   * unbind call is detected.
   */
  private YearMonthDateRangeDialog target;

  /**
   * Kept so unbind can remove the listener from the same view it was set on.
   */
  private View cancelClickView;
  private View thisMonthClickView;
  private View yesClickView;

  @UiThread
  public YearMonthDateRangeDialog_ViewBinding(final YearMonthDateRangeDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from source, so a layout missing any of these
    // ids makes binding fail instead of leaving a null field.
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'tvCancel' and method 'onViewClicked'");
    target.tvCancel = Utils.castView(view, R.id.tv_cancel, "field 'tvCancel'", TextView.class);
    cancelClickView = view;
    // The debouncing listener ignores clicks that arrive before the main thread re-enables it, so
    // a fast double tap reaches the dialog once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // All three buttons call the same onViewClicked and pass the clicked view, so one handler
    // serves them.
    view = Utils.findRequiredView(source, R.id.tv_this_month, "field 'tvThisMonth' and method 'onViewClicked'");
    target.tvThisMonth = Utils.castView(view, R.id.tv_this_month, "field 'tvThisMonth'", TextView.class);
    thisMonthClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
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
    // The wheels get no listener here, so unbind only clears their field references.
    target.wheelViewMonth = Utils.findRequiredViewAsType(source, R.id.wheelView_month, "field 'wheelViewMonth'", WheelView.class);
    target.wheelViewYear = Utils.findRequiredViewAsType(source, R.id.wheelView_year, "field 'wheelViewYear'", WheelView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    YearMonthDateRangeDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so any later unbind fails the null check above.
    this.target = null;

    target.tvCancel = null;
    target.tvThisMonth = null;
    target.tvYes = null;
    target.wheelViewMonth = null;
    target.wheelViewYear = null;

    // Detaching the listeners stops the views from holding a reference back to the dialog.
    cancelClickView.setOnClickListener(null);
    cancelClickView = null;
    thisMonthClickView.setOnClickListener(null);
    thisMonthClickView = null;
    yesClickView.setOnClickListener(null);
    yesClickView = null;
  }
}
