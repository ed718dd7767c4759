/*
 * Connects PasscodeInput's annotated view fields to views found by id in the inflated layout and
 * sends cancel-label clicks to onBack, and unbind undoes this. Every lookup is required, so the
 * constructor must run against the full layout, and unbind may be called only once.
 */
package com.torrorel.app4android.ui.passcode;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torrorel.android.R;

public class PasscodeInput_ViewBinding implements Unbinder {
  private PasscodeInput target;

  /**
   * Kept apart from target.tvCancel so unbind can still remove the click listener after the
   * fragment's fields are nulled.
   */
  private View tvCancelView;

  @UiThread
  public PasscodeInput_ViewBinding(final PasscodeInput target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.passCodeView = Utils.findRequiredViewAsType(source, R.id.pass_code_view, "field 'passCodeView'", PassCodeView.class);
    target.tvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'tvBack'", TextView.class);
    target.imgBack = Utils.findRequiredViewAsType(source, R.id.img_back, "field 'imgBack'", ImageView.class);
    target.tvInputPasscodeGuide = Utils.findRequiredViewAsType(source, R.id.tv_input_passcode_guide, "field 'tvInputPasscodeGuide'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.tv_passcode_cancel, "field 'tvCancel' and method 'onBack'");
    target.tvCancel = Utils.castView(view, R.id.tv_passcode_cancel, "field 'tvCancel'", TextView.class);
    tvCancelView = view;
    // The debouncing listener drops a click that comes too soon after another, so a double tap
    // does not run onBack twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PasscodeInput target = this.target;
    // Clearing target first makes a second unbind fail here rather than null the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.passCodeView = null;
    target.tvBack = null;
    target.imgBack = null;
    target.tvInputPasscodeGuide = null;
    target.tvCancel = null;

    tvCancelView.setOnClickListener(null);
    tvCancelView = null;
  }
}
