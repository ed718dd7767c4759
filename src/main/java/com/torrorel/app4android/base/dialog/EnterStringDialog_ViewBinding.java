/*
 * Connects EnterStringDialog to its layout. The constructor fills the title, message and text box
 * fields and puts click listeners on OK and Cancel that call okFunc and cancelFunc. unbind empties
 * those fields and takes the listeners off again, so the buttons no longer call into the dialog.
 */
package com.torrorel.app4android.base.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torrorel.android.R;

/**
 * Binds EnterStringDialog's title, message and text box, and routes OK and Cancel to okFunc and
 * cancelFunc.
 */
public class EnterStringDialog_ViewBinding implements Unbinder {
  private EnterStringDialog target;

  private View okClickView;

  private View cancelClickView;

  @UiThread
  public EnterStringDialog_ViewBinding(final EnterStringDialog target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.edtContent = Utils.findRequiredViewAsType(source, R.id.edt_content, "field 'edtContent'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnOk, "method 'okFunc'");
    okClickView = view;
    // The debouncing listener drops a click that arrives before the previous one is handled, so a
    // quick double tap on OK does not report the text twice.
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
    EnterStringDialog target = this.target;
    // Clearing target first makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvContent = null;
    target.edtContent = null;

    okClickView.setOnClickListener(null);
    okClickView = null;
    cancelClickView.setOnClickListener(null);
    cancelClickView = null;
  }
}
