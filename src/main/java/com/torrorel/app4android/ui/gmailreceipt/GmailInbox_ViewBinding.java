/*
 * Connects a GmailInbox to its inflated layout. The constructor looks up the title and recycler
 * view and assigns them to the fragment's fields, then attaches click listeners that call the
 * fragment's back, filter and refresh handlers. Each clickable view is kept in a field so that
 * unbind can detach its listener and drop the reference, after which the binder cannot be used
 * again.
 */
package com.torrorel.app4android.ui.gmailreceipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torrorel.android.R;

public class GmailInbox_ViewBinding implements Unbinder {
  private GmailInbox target;

  private View imgBackViewRef;
  private View tvBackViewRef;
  private View imgFilterViewRef;
  private View imgRefreshViewRef;

  @UiThread
  public GmailInbox_ViewBinding(final GmailInbox target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.recyclerViewContent = Utils.findRequiredViewAsType(source, R.id.recycler_view_content, "field 'recyclerViewContent'", RecyclerView.class);
    // findRequiredView throws if the id is absent, so the layout must contain every id bound here;
    // the quoted text names the member in that error.
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onBackFunc'");
    imgBackViewRef = view;
    // DebouncingOnClickListener drops a click that follows another before the main thread has
    // re-enabled clicks, so a double tap calls onBackFunc once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackFunc();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onBackFunc'");
    tvBackViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackFunc();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_filter, "method 'onFilterFunc'");
    imgFilterViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterFunc();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_refresh, "method 'onRefreshFunc'");
    imgRefreshViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRefreshFunc();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GmailInbox target = this.target;
    // target is cleared first, so a second unbind call hits this check and throws instead of
    // touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.recyclerViewContent = null;

    imgBackViewRef.setOnClickListener(null);
    imgBackViewRef = null;
    tvBackViewRef.setOnClickListener(null);
    tvBackViewRef = null;
    imgFilterViewRef.setOnClickListener(null);
    imgFilterViewRef = null;
    imgRefreshViewRef.setOnClickListener(null);
    imgRefreshViewRef = null;
  }
}
