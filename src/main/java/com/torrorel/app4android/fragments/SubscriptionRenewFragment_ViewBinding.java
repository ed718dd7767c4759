/*
 * Binds the four banner views of SubscriptionRenewFragment by id when constructed and clears them
 * in unbind, which may be called only once.
 */
package com.torrorel.app4android.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torrorel.android.R;

public class SubscriptionRenewFragment_ViewBinding implements Unbinder {
  private SubscriptionRenewFragment target;

  /**
   * Each lookup throws with the field's description if its id is missing from source or the view
   * is of another class, so the layout must contain all four ids.
   */
  @UiThread
  public SubscriptionRenewFragment_ViewBinding(SubscriptionRenewFragment target, View source) {
    this.target = target;

    target.tvDays = Utils.findRequiredViewAsType(source, R.id.subscription_upgrade_days, "field 'tvDays'", TextView.class);
    target.tvAction = Utils.findRequiredViewAsType(source, R.id.subscription_upgrade_action, "field 'tvAction'", TextView.class);
    target.btnUpgrade = Utils.findRequiredViewAsType(source, R.id.subscription_upgrade_button, "field 'btnUpgrade'", TextView.class);
    target.subscriptionContainer = Utils.findRequiredViewAsType(source, R.id.subscription_upgrade_container, "field 'subscriptionContainer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Nulling target first makes a second unbind throw at the guard. Clearing the fields stops the
    // fragment from holding destroyed views.
    SubscriptionRenewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDays = null;
    target.tvAction = null;
    target.btnUpgrade = null;
    target.subscriptionContainer = null;
  }
}
