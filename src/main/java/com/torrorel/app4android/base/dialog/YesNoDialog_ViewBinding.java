/*
 * Connects a YesNoDialog to its layout. Two text views are looked up and stored as fields, and the
 * cancel and OK buttons are stored too and given click listeners that call cancelFunc and okFunc.
 * unbind clears every field and listener and may run only once.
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

public class YesNoDialog_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; a null value marks the binding as already released.
   */
  private YesNoDialog target;

  private View cancelClickView;
  private View okClickView;

  @UiThread
  public YesNoDialog_ViewBinding(final YesNoDialog target, View source) {
    this.target = target;

    View view;
    // A missing id, or a view of another type, raises an exception here instead of leaving the
    // field null.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnCancel, "field 'tvCancel' and method 'cancelFunc'");
    target.tvCancel = Utils.castView(view, R.id.btnCancel, "field 'tvCancel'", TextView.class);
    cancelClickView = view;
    // Debounced, so repeated taps before the main thread re-enables clicks reach cancelFunc once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelFunc();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnOk, "field 'tvOk' and method 'okFunc'");
    target.tvOk = Utils.castView(view, R.id.btnOk, "field 'tvOk'", TextView.class);
    okClickView = view;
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
    YesNoDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so a second call fails the null check above.
    this.target = null;

    target.tvTitle = null;
    target.tvContent = null;
    target.tvCancel = null;
    target.tvOk = null;

    // Removing the listeners drops the views' references to the dialog.
    cancelClickView.setOnClickListener(null);
    cancelClickView = null;
    okClickView.setOnClickListener(null);
    okClickView = null;
  }
}
