/*
 * Connects DashboradFragment's three view fields and two click handlers to an inflated view tree,
 * and later disconnects them. The constructor looks up each id with required lookups, which throw
 * when the id is absent or has the wrong type. It then wraps the help and date range views in
 * debouncing click listeners that forward to the fragment's handler methods. unbind clears the
 * target first, nulls the fragment's fields and detaches both listeners. A second call throws
 * IllegalStateException.
 */
package com.torrorel.app4android.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torrorel.android.R;

public class DashboradFragment_ViewBinding implements Unbinder {
  private DashboradFragment target;

  /**
   * Kept only so unbind can remove the listener from the same view.
   */
  private View imgHelpView;

  private View llDateRangeView;

  @UiThread
  public DashboradFragment_ViewBinding(final DashboradFragment target, View source) {
    this.target = target;

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.tvTitleDateRange = Utils.findRequiredViewAsType(source, R.id.tv_title_date_range, "field 'tvTitleDateRange'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_help, "method 'onHelpClicked'");
    imgHelpView = view;
    // The debouncing listener swallows rapid repeated clicks, so the help screen or the date
    // dialog is not opened twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHelpClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_date_range, "method 'onTitleDateRangeClicked'");
    llDateRangeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTitleDateRangeClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DashboradFragment target = this.target;
    // A null target means unbind has already run once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any later call fails at the check above.
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;
    target.tvTitleDateRange = null;

    // Listeners are detached as well as the fields nulled, because the views may outlive the
    // fragment's view.
    imgHelpView.setOnClickListener(null);
    imgHelpView = null;
    llDateRangeView.setOnClickListener(null);
    llDateRangeView = null;
  }
}
