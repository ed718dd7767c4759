/*
 * Wires AboutUs to its layout by id: the constructor assigns the three labels to the activity's
 * fields and attaches debounced click listeners that call onBackFunc from both back views and
 * onSendFeedbackFunc from the feedback button. unbind reverses this once. The clickable views are
 * kept in fields so unbind can detach their listeners.
 */
package com.torrorel.app4android.ui.about;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torrorel.android.R;

public class AboutUs_ViewBinding implements Unbinder {
  private AboutUs target;

  private View viewImgBack;

  private View viewTvBack;

  private View viewBtnSendFeedback;

  @UiThread
  public AboutUs_ViewBinding(AboutUs target) {
    // Searches from the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutUs_ViewBinding(final AboutUs target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type, and the error names
    // the field or method.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'tvAppVersion'", TextView.class);
    target.tvOsVersion = Utils.findRequiredViewAsType(source, R.id.tv_os_version, "field 'tvOsVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onBackFunc'");
    viewImgBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackFunc();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onBackFunc'");
    viewTvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackFunc();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_send_feedback, "method 'onSendFeedbackFunc'");
    viewBtnSendFeedback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendFeedbackFunc();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutUs target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvAppVersion = null;
    target.tvOsVersion = null;

    // Listeners are cleared before the references are dropped, because each listener holds the
    // activity through target.
    viewImgBack.setOnClickListener(null);
    viewImgBack = null;
    viewTvBack.setOnClickListener(null);
    viewTvBack = null;
    viewBtnSendFeedback.setOnClickListener(null);
    viewBtnSendFeedback = null;
  }
}
