/*
 * Connects ConfirmDialog's annotated fields and click methods to views in the inflated layout. The
 * constructor looks up each view, assigns the fields and installs click listeners that call okFunc
 * and cancelFunc; unbind reverses all of it. The button views are held in fields so that their
 * listeners can be cleared later.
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

public class ConfirmDialog_ViewBinding implements Unbinder {
  private ConfirmDialog target;

  private View view2131361922;

  private View view2131361921;

  @UiThread
  public ConfirmDialog_ViewBinding(ConfirmDialog target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnOk, "field 'btnOk' and method 'okFunc'");
    target.btnOk = Utils.castView(view, R.id.btnOk, "field 'btnOk'", TextView.class);
    view2131361922 = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so a quick double tap does not call okFunc twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.okFunc();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'cancelFunc'");
    view2131361921 = view;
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
    ConfirmDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail at once instead of touching fields that
    // are already null.
    this.target = null;

    target.tvTitle = null;
    target.tvContent = null;
    target.btnOk = null;

    view2131361922.setOnClickListener(null);
    view2131361922 = null;
    view2131361921.setOnClickListener(null);
    view2131361921 = null;
  }
}
