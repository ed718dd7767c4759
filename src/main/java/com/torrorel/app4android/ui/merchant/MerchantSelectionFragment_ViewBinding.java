/*
 * Binds a MerchantSelectionFragment to its inflated layout. It assigns the title, list, none row,
 * tick and the four navigation icons to the fragment's fields, and wires click listeners to the
 * edit, add, cancel, done, none and back handlers. Views that are both fields and click targets
 * are found once, cast with castView and kept in a ref field. unbind reverses all of this: it
 * clears the fragment's fields, detaches each listener and forbids any later call.
 */
package com.torrorel.app4android.ui.merchant;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torrorel.android.R;

public class MerchantSelectionFragment_ViewBinding implements Unbinder {
  private MerchantSelectionFragment target;

  private View navImgEditViewRef;
  private View navImgAddViewRef;
  private View navImgCancelViewRef;
  private View navImgDoneViewRef;
  private View loutNoneViewRef;
  private View tvBackViewRef;
  private View imgBackViewRef;

  @UiThread
  public MerchantSelectionFragment_ViewBinding(final MerchantSelectionFragment target,
      View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.contentRecycleView = Utils.findRequiredViewAsType(source, R.id.content_recycle_view, "field 'contentRecycleView'", RecyclerView.class);
    // The quoted description names both the field and the method, so a missing view reports both
    // in the thrown error.
    view = Utils.findRequiredView(source, R.id.nav_img_edit, "field 'navImgEdit' and method 'onEditClicked'");
    // castView checks that the found view is an ImageView, failing with the quoted name if the
    // layout puts another type under this id.
    target.navImgEdit = Utils.castView(view, R.id.nav_img_edit, "field 'navImgEdit'", ImageView.class);
    navImgEditViewRef = view;
    // These listeners debounce together, so rapid taps on, say, done and then cancel run only the
    // first handler until the main thread re-enables clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_img_add, "field 'navImgAdd' and method 'onAddClicked'");
    target.navImgAdd = Utils.castView(view, R.id.nav_img_add, "field 'navImgAdd'", ImageView.class);
    navImgAddViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_img_cancel, "field 'navImgCancel' and method 'onCancelClicked'");
    target.navImgCancel = Utils.castView(view, R.id.nav_img_cancel, "field 'navImgCancel'", ImageView.class);
    navImgCancelViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_img_done, "field 'navImgDone' and method 'onDoneClicked'");
    target.navImgDone = Utils.castView(view, R.id.nav_img_done, "field 'navImgDone'", ImageView.class);
    navImgDoneViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.lout_none, "field 'loutNone' and method 'onNoneClicked'");
    target.loutNone = Utils.castView(view, R.id.lout_none, "field 'loutNone'", RelativeLayout.class);
    loutNoneViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoneClicked();
      }
    });
    // The tick has no click handler, so it is only found and type-checked, and no ref is kept for
    // it.
    target.imgNoneTick = Utils.findRequiredViewAsType(source, R.id.img_none_tick, "field 'imgNoneTick'", ImageView.class);
    // The back text and the back icon both call onBackPressed, so either one notifies the
    // fragment's callback.
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onBackPressed'");
    tvBackViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onBackPressed'");
    imgBackViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MerchantSelectionFragment target = this.target;
    // A second unbind throws because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these fields are nulled, a handler that runs after unbind finds null views.
    target.contentRecycleView = null;
    target.navImgEdit = null;
    target.tvTitle = null;
    target.navImgAdd = null;
    target.navImgCancel = null;
    target.navImgDone = null;
    target.loutNone = null;
    target.imgNoneTick = null;

    // Listeners are detached before the refs are dropped, so the views no longer call into the
    // fragment.
    navImgEditViewRef.setOnClickListener(null);
    navImgEditViewRef = null;
    navImgAddViewRef.setOnClickListener(null);
    navImgAddViewRef = null;
    navImgCancelViewRef.setOnClickListener(null);
    navImgCancelViewRef = null;
    navImgDoneViewRef.setOnClickListener(null);
    navImgDoneViewRef = null;
    loutNoneViewRef.setOnClickListener(null);
    loutNoneViewRef = null;
    tvBackViewRef.setOnClickListener(null);
    tvBackViewRef = null;
    imgBackViewRef.setOnClickListener(null);
    imgBackViewRef = null;
  }
}
