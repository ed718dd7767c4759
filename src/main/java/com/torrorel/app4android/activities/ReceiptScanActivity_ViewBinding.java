/*
 * Connects ReceiptScanActivity's annotated view fields to the views in its layout and later
 * disconnects them. The constructor looks up each required view by id, casts it and assigns it
 * directly to the activity's package-private fields. It also attaches a debouncing click listener
 * that calls clickOnOffGrid on the grid toggle. unbind clears every field and that listener, and
 * it can run only once.
 */
package com.torrorel.app4android.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torrorel.android.R;

public class ReceiptScanActivity_ViewBinding implements Unbinder {
  private ReceiptScanActivity target;

  /**
   * Keeps the grid toggle view so unbind can detach its click listener.
   */
  private View viewIvOnOffGrid;

  @UiThread
  public ReceiptScanActivity_ViewBinding(ReceiptScanActivity target) {
    // The single-argument form searches the activity's whole window through its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReceiptScanActivity_ViewBinding(final ReceiptScanActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error naming the field if the layout lacks that id or the view has
    // another type.
    target.preview = Utils.findRequiredViewAsType(source, R.id.activity_scan_receipts_camera_preview, "field 'preview'", FrameLayout.class);
    target.tvFlash = Utils.findRequiredViewAsType(source, R.id.activity_scan_receipts_tv_flash, "field 'tvFlash'", TextView.class);
    target.ivFlash = Utils.findRequiredViewAsType(source, R.id.activity_scan_receipts_iv_flash, "field 'ivFlash'", ImageView.class);
    target.btnCapture = Utils.findRequiredViewAsType(source, R.id.activity_scan_receipts_button_capture, "field 'btnCapture'", ImageView.class);
    target.btnClear = Utils.findRequiredViewAsType(source, R.id.activity_scan_receipts_button_clear, "field 'btnClear'", ImageView.class);
    target.btnGallery = Utils.findRequiredViewAsType(source, R.id.activity_scan_receipts_iv_gallery, "field 'btnGallery'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ivOnOffGrid, "field 'ivOnOffGrid' and method 'clickOnOffGrid'");
    target.ivOnOffGrid = Utils.castView(view, R.id.ivOnOffGrid, "field 'ivOnOffGrid'", ImageView.class);
    viewIvOnOffGrid = view;
    // DebouncingOnClickListener drops clicks that arrive in rapid succession, so fast taps toggle
    // the grid only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickOnOffGrid();
      }
    });
    target.clGridi = Utils.findRequiredViewAsType(source, R.id.clGridi, "field 'clGridi'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReceiptScanActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.preview = null;
    target.tvFlash = null;
    target.ivFlash = null;
    target.btnCapture = null;
    target.btnClear = null;
    target.btnGallery = null;
    target.ivOnOffGrid = null;
    target.clGridi = null;

    // Removing the listener releases the reference it held to the activity.
    viewIvOnOffGrid.setOnClickListener(null);
    viewIvOnOffGrid = null;
  }
}
