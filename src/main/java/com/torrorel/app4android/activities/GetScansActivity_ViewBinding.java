/*
 * Butter Knife binding for GetScansActivity: the constructor looks up each bound view by id and
 * writes it into the activity's matching field, and unbind clears those fields again.
 */
package com.torrorel.app4android.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torrorel.android.R;

public class GetScansActivity_ViewBinding implements Unbinder {
  private GetScansActivity target;

  @UiThread
  public GetScansActivity_ViewBinding(GetScansActivity target) {
    // With no source view given, the window's decor view is used as the root for lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GetScansActivity_ViewBinding(GetScansActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field description if a view is missing or has
    // another type.
    target.primeButton = Utils.findRequiredViewAsType(source, R.id.get_scans_prime, "field 'primeButton'", LinearLayout.class);
    target.showAdButton = Utils.findRequiredViewAsType(source, R.id.get_scans_show_ad, "field 'showAdButton'", LinearLayout.class);
    target.closeBtn = Utils.findRequiredViewAsType(source, R.id.get_scans_close, "field 'closeBtn'", ImageView.class);
    target.scanCount = Utils.findRequiredViewAsType(source, R.id.get_scans_count, "field 'scanCount'", TextView.class);
    target.subscription_plan_label = Utils.findRequiredViewAsType(source, R.id.subscription_plan_label, "field 'subscription_plan_label'", TextView.class);
    target.primeText = Utils.findRequiredViewAsType(source, R.id.get_scans_prime_text, "field 'primeText'", TextView.class);
    target.showAdText = Utils.findRequiredViewAsType(source, R.id.get_scans_show_ad_text, "field 'showAdText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GetScansActivity target = this.target;
    // A second unbind throws, since the target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its own reference first, then nulls each view field of the activity.
    this.target = null;

    target.primeButton = null;
    target.showAdButton = null;
    target.closeBtn = null;
    target.scanCount = null;
    target.subscription_plan_label = null;
    target.primeText = null;
    target.showAdText = null;
  }
}
