/*
 * Connects AccountSelectionFragment's annotated fields and click handlers to the views found in
 * the given root view, and undoes this in unbind. Each view that gets a listener is also kept in
 * its own field, so unbind can remove that listener later.
 */
package com.torrorel.app4android.ui.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torrorel.android.R;

public class AccountSelectionFragment_ViewBinding implements Unbinder {
  private AccountSelectionFragment target;

  /**
   * These fields are the only references kept to the clickable views; tv_back and img_back have no
   * target field at all.
   */
  private View viewNavImgEdit;

  private View viewNavImgAdd;

  private View viewNavImgCancel;

  private View viewNavImgDone;

  private View viewTvBack;

  private View viewImgBack;

  @UiThread
  public AccountSelectionFragment_ViewBinding(final AccountSelectionFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, quoting the description string, when the id is missing or the
    // view has another type.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.contentRecycleView = Utils.findRequiredViewAsType(source, R.id.content_recycle_view, "field 'contentRecycleView'", RecyclerView.class);
    // This view both fills a field and gets a click handler, so it is found once and then cast.
    view = Utils.findRequiredView(source, R.id.nav_img_edit, "field 'navImgEdit' and method 'onEditClicked'");
    target.navImgEdit = Utils.castView(view, R.id.nav_img_edit, "field 'navImgEdit'", ImageView.class);
    viewNavImgEdit = view;
    // DebouncingOnClickListener ignores further clicks until its re-enable runs on the main
    // thread, so a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_img_add, "field 'navImgAdd' and method 'onAddClicked'");
    target.navImgAdd = Utils.castView(view, R.id.nav_img_add, "field 'navImgAdd'", ImageView.class);
    viewNavImgAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_img_cancel, "field 'navImgCancel' and method 'onCancelClicked'");
    target.navImgCancel = Utils.castView(view, R.id.nav_img_cancel, "field 'navImgCancel'", ImageView.class);
    viewNavImgCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.nav_img_done, "field 'navImgDone' and method 'onDoneClicked'");
    target.navImgDone = Utils.castView(view, R.id.nav_img_done, "field 'navImgDone'", ImageView.class);
    viewNavImgDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClicked();
      }
    });
    // Both back views call the same handler and fill no field.
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onBackPressed'");
    viewTvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onBackPressed'");
    viewImgBack = view;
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
    AccountSelectionFragment target = this.target;
    // Bindings can be cleared only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields is what the fragment's null check on navImgEdit in setEditing detects.
    target.tvTitle = null;
    target.contentRecycleView = null;
    target.navImgEdit = null;
    target.navImgAdd = null;
    target.navImgCancel = null;
    target.navImgDone = null;

    // Listeners are removed before the references are dropped, so the views no longer call into
    // the fragment.
    viewNavImgEdit.setOnClickListener(null);
    viewNavImgEdit = null;
    viewNavImgAdd.setOnClickListener(null);
    viewNavImgAdd = null;
    viewNavImgCancel.setOnClickListener(null);
    viewNavImgCancel = null;
    viewNavImgDone.setOnClickListener(null);
    viewNavImgDone = null;
    viewTvBack.setOnClickListener(null);
    viewTvBack = null;
    viewImgBack.setOnClickListener(null);
    viewImgBack = null;
  }
}
