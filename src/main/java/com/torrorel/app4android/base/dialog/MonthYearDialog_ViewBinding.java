/*
 * Links a MonthYearDialog to its layout. The constructor stores the title, both NumberPickers and
 * the secondary action view on the dialog. It also attaches debounced listeners that call
 * secondaryActionClick, cancelFunc and okFunc. The cancel and OK buttons get no field on the
 * dialog. They are kept only here, so unbind can remove their listeners. unbind nulls the dialog's
 * four fields, removes all three listeners and throws if it runs a second time.
 */
package com.torrorel.app4android.base.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torrorel.android.R;

public class MonthYearDialog_ViewBinding implements Unbinder {
  private MonthYearDialog target;

  private View viewBtnSecondaryAction;

  private View viewBtnCancel;

  private View viewBtnOk;

  @UiThread
  public MonthYearDialog_ViewBinding(MonthYearDialog target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.monthPicker = Utils.findRequiredViewAsType(source, R.id.num_picker_month, "field 'monthPicker'", NumberPicker.class);
    target.yearPicker = Utils.findRequiredViewAsType(source, R.id.num_picker_year, "field 'yearPicker'", NumberPicker.class);
    // This view is both a field and a click target, so the error description names both uses.
    view = Utils.findRequiredView(source, R.id.btnSecondaryAction, "field 'tvSecondaryAction' and method 'secondaryActionClick'");
    target.tvSecondaryAction = Utils.castView(view, R.id.btnSecondaryAction, "field 'tvSecondaryAction'", TextView.class);
    viewBtnSecondaryAction = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.secondaryActionClick();
      }
    });
    // The description names only the method, since the dialog has no field for this button.
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'cancelFunc'");
    viewBtnCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelFunc();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnOk, "method 'okFunc'");
    viewBtnOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.okFunc();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MonthYearDialog target = this.target;
    // Clearing target first makes any later call fail here, not on the listener fields that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.monthPicker = null;
    target.yearPicker = null;
    target.tvSecondaryAction = null;

    viewBtnSecondaryAction.setOnClickListener(null);
    viewBtnSecondaryAction = null;
    viewBtnCancel.setOnClickListener(null);
    viewBtnCancel = null;
    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
  }
}
