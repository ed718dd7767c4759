/*
 * Binds NewReceiptActivity's annotated fields and click handlers to views found under a root,
 * which is the window's decor view by default. Each view is looked up by id and cast to its field
 * type. Clickable views are kept in fields so unbind can detach their listeners. The title text
 * and arrow both call onTitlePress, the back image and text call onBackPress, and the done image
 * calls onSavePress. unbind clears everything and may run only once.
 */
package com.torrorel.app4android.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torrorel.android.R;

public class NewReceiptActivity_ViewBinding implements Unbinder {
  private NewReceiptActivity target;

  private View viewNavTvTitle;

  private View viewNavImgArrow;

  private View viewNavImgDone;

  private View viewNavImgBack;

  private View viewNavTvBack;

  @UiThread
  public NewReceiptActivity_ViewBinding(NewReceiptActivity target) {
    // Defaults the search root to the decor view, so the whole window is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewReceiptActivity_ViewBinding(final NewReceiptActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent; the description names the field and method for
    // that error message.
    view = Utils.findRequiredView(source, R.id.nav_tv_title, "field 'tvTitle' and method 'onTitlePress'");
    target.tvTitle = Utils.castView(view, R.id.nav_tv_title, "field 'tvTitle'", TextView.class);
    viewNavTvTitle = view;
    // The debouncing listener keeps rapid repeated taps from running the handler twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTitlePress();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_img_arrow, "field 'imgArrow' and method 'onTitlePress'");
    target.imgArrow = Utils.castView(view, R.id.nav_img_arrow, "field 'imgArrow'", ImageView.class);
    viewNavImgArrow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTitlePress();
      }
    });
    // tabLayout and content take no clicks, so they are fetched directly as their type and need no
    // kept view field.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    view = Utils.findRequiredView(source, R.id.nav_img_done, "field 'btnDone' and method 'onSavePress'");
    target.btnDone = Utils.castView(view, R.id.nav_img_done, "field 'btnDone'", ImageView.class);
    viewNavImgDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSavePress();
      }
    });
    target.content = Utils.findRequiredViewAsType(source, R.id.activity_new_receipt_content, "field 'content'", LinearLayout.class);
    // The back image and text are bound only for clicks and fill no field.
    view = Utils.findRequiredView(source, R.id.nav_img_back, "method 'onBackPress'");
    viewNavImgBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPress();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_tv_back, "method 'onBackPress'");
    viewNavTvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPress();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewReceiptActivity target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.imgArrow = null;
    target.tabLayout = null;
    target.btnDone = null;
    target.content = null;

    // Removes each listener and drops the view reference so the views no longer call into the
    // activity.
    viewNavTvTitle.setOnClickListener(null);
    viewNavTvTitle = null;
    viewNavImgArrow.setOnClickListener(null);
    viewNavImgArrow = null;
    viewNavImgDone.setOnClickListener(null);
    viewNavImgDone = null;
    viewNavImgBack.setOnClickListener(null);
    viewNavImgBack = null;
    viewNavTvBack.setOnClickListener(null);
    viewNavTvBack = null;
  }
}
