/*
 * Links an IntroductionDialog to its layout: it stores the title, content, both buttons and the
 * divider on the dialog, but gives a click listener, which calls okFunc, to btnOk only. unbind
 * clears those fields, removes that one listener and throws if it is called a second time.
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

public class IntroductionDialog_ViewBinding implements Unbinder {
  private IntroductionDialog target;

  private View viewBtnOk;

  @UiThread
  public IntroductionDialog_ViewBinding(IntroductionDialog target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    // btnCancel is bound as a field only; no listener is attached here, so its clicks are handled
    // elsewhere or not at all.
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancel, "field 'btnCancel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnOk, "field 'btnOk' and method 'okFunc'");
    target.btnOk = Utils.castView(view, R.id.btnOk, "field 'btnOk'", TextView.class);
    viewBtnOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.okFunc();
      }
    });
    // The divider is kept as a plain View with no type cast.
    target.line = Utils.findRequiredView(source, R.id.view_line, "field 'line'");
  }

  @Override
  @CallSuper
  public void unbind() {
    IntroductionDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvContent = null;
    target.btnCancel = null;
    target.btnOk = null;
    target.line = null;

    viewBtnOk.setOnClickListener(null);
    viewBtnOk = null;
  }
}
