/*
 * Connects a SubscriptionDetail to its inflated layout. The constructor finds the title, progress
 * bar and WebView by id and stores them in the fragment's fields. It then sends clicks on img_back
 * and tv_back to onBackFunc and clicks on img_help to onHelpFunc. It keeps the target and the
 * three clickable views so that unbind can detach the listeners and null each reference. unbind
 * may run only once per binding.
 */
package com.torrorel.app4android.ui.packagedetail.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torrorel.android.R;

public class SubscriptionDetail_ViewBinding implements Unbinder {
  private SubscriptionDetail target;

  private View imgBackView;

  private View tvBackView;

  private View imgHelpView;

  @UiThread
  public SubscriptionDetail_ViewBinding(final SubscriptionDetail target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view has another type; the quoted description names the
    // field in that error.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pb_subscription, "field 'progressBar'", ProgressBar.class);
    target.subscriptionWebView = Utils.findRequiredViewAsType(source, R.id.wv_subscription, "field 'subscriptionWebView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onBackFunc'");
    imgBackView = view;
    // The debouncing listener drops a second click that arrives while the first is still being
    // handled, so a double tap runs onBackFunc once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackFunc();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onBackFunc'");
    tvBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackFunc();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_help, "method 'onHelpFunc'");
    imgHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHelpFunc();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SubscriptionDetail target = this.target;
    // A second unbind fails here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.progressBar = null;
    target.subscriptionWebView = null;

    // Removing the listeners drops the anonymous classes that hold the fragment, so the views no
    // longer reference it.
    imgBackView.setOnClickListener(null);
    imgBackView = null;
    tvBackView.setOnClickListener(null);
    tvBackView = null;
    imgHelpView.setOnClickListener(null);
    imgHelpView = null;
  }
}
