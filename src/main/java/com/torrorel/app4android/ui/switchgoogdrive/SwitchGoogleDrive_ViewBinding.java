/*
 * Attaches a SwitchGoogleDrive to its inflated view: the constructor assigns the title field and
 * wires the share icon to onShareFunc and both back views to onBackFunc, each through a debouncing
 * listener. unbind clears the field, detaches all three listeners and drops the target, and throws
 * if called a second time.
 */
package com.torrorel.app4android.ui.switchgoogdrive;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torrorel.android.R;

public class SwitchGoogleDrive_ViewBinding implements Unbinder {
  private SwitchGoogleDrive target;
  
  private View imgShare;
  private View imgBack;
  private View tvBack;
  
  @UiThread
  public SwitchGoogleDrive_ViewBinding(final SwitchGoogleDrive target, View source) {
    this.target = target;
    
    // Throws when the layout lacks tv_title or that view is not a TextView, so a bad layout fails
    // at bind time rather than later in initView.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    View view;
    // The view references are kept only so unbind can remove their listeners.
    view = Utils.findRequiredView(source, R.id.img_share, "method 'onShareFunc'");
    imgShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareFunc();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onBackFunc'");
    imgBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackFunc();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onBackFunc'");
    tvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackFunc();
      }
    });
  }
  
  @Override
  @CallSuper
  public void unbind() {
    SwitchGoogleDrive target = this.target;
    // target doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    
    target.tvTitle = null;
    
    imgShare.setOnClickListener(null);
    imgShare = null;
    imgBack.setOnClickListener(null);
    imgBack = null;
    tvBack.setOnClickListener(null);
    tvBack = null;
  }
}
