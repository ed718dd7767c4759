/*
 * Ties EnterMileageRateDialog to its layout. The constructor fills the dialog's four view fields,
 * then attaches click listeners to OK and Cancel that call its handlers, and it keeps those two
 * buttons here. unbind reverses both steps: the dialog's view fields are emptied and the buttons
 * no longer reach it after its view is destroyed.
 */
package com.torrorel.app4android.base.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torrorel.android.R;

/**
 * Binds EnterMileageRateDialog's title, message, count box and unit choice, and routes OK and
 * Cancel to okFunc and cancelFunc.
 */
public class EnterMileageRateDialog_ViewBinding implements Unbinder {
  private EnterMileageRateDialog target;

  /**
   * The buttons have no field in the dialog, so this is the only reference unbind can use to
   * detach them.
   */
  private View okClickView;

  private View cancelClickView;

  @UiThread
  public EnterMileageRateDialog_ViewBinding(final EnterMileageRateDialog target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.edtCount = Utils.findRequiredViewAsType(source, R.id.edt_count, "field 'edtCount'", EditText.class);
    target.rgUnit = Utils.findRequiredViewAsType(source, R.id.rg_unit, "field 'rgUnit'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.btnOk, "method 'okFunc'");
    okClickView = view;
    // The debouncing listener drops a click that arrives before the previous one is handled, so a
    // fast double tap on OK calls okFunc once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.okFunc();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'cancelFunc'");
    cancelClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelFunc();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EnterMileageRateDialog target = this.target;
    // Clearing target first makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvContent = null;
    target.edtCount = null;
    target.rgUnit = null;

    okClickView.setOnClickListener(null);
    okClickView = null;
    cancelClickView.setOnClickListener(null);
    cancelClickView = null;
  }
}
