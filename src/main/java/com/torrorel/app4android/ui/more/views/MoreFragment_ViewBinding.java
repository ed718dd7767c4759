/*
 * Finds MoreFragment's four views in its layout and stores them in the fragment's fields. It wires
 * both back views to onBackClick through ButterKnife's DebouncingOnClickListener, which ignores
 * clicks arriving just after one was handled. The two clickable views are kept in this object's
 * own fields, so unbind can detach their listeners after clearing the fragment's fields. A second
 * unbind throws.
 */
package com.torrorel.app4android.ui.more.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torrorel.android.R;

public class MoreFragment_ViewBinding implements Unbinder {
  private MoreFragment target;

  /**
   * Held separately because unbind nulls target.imgBack before it removes this view's listener.
   */
  private View viewImgBack;

  private View viewTvBack;

  @UiThread
  public MoreFragment_ViewBinding(final MoreFragment target, View source) {
    this.target = target;

    View view;
    target.loutSettingContent = Utils.findRequiredViewAsType(source, R.id.fragment_setting_content, "field 'loutSettingContent'", LinearLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // findRequiredView returns the plain View so the listener can be attached, and castView then
    // checks it is an ImageView. The message names both the field and the method for the error
    // text.
    view = Utils.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onBackClick'");
    target.imgBack = Utils.castView(view, R.id.img_back, "field 'imgBack'", ImageView.class);
    viewImgBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_back, "field 'tvBack' and method 'onBackClick'");
    target.tvBack = Utils.castView(view, R.id.tv_back, "field 'tvBack'", TextView.class);
    viewTvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loutSettingContent = null;
    target.tvTitle = null;
    target.imgBack = null;
    target.tvBack = null;

    // Removing the listeners drops their captured reference to the fragment.
    viewImgBack.setOnClickListener(null);
    viewImgBack = null;
    viewTvBack.setOnClickListener(null);
    viewTvBack = null;
  }
}
