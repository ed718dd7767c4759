/*
 * ButterKnife binding for AttachmentViewerActivity. The constructor finds the pager under the
 * activity's decor view (or a given root) and assigns it to viewPager; unbind() clears that
 * reference.
 */
package com.torrorel.app4android.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torrorel.android.R;

public class AttachmentViewerActivity_ViewBinding implements Unbinder {
  private AttachmentViewerActivity target;

  @UiThread
  public AttachmentViewerActivity_ViewBinding(AttachmentViewerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AttachmentViewerActivity_ViewBinding(AttachmentViewerActivity target, View source) {
    this.target = target;

    // Throws if R.id.attachment_viewer_pager is missing or is not a ViewPager, and names the field
    // in the message.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.attachment_viewer_pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttachmentViewerActivity target = this.target;
    // target is nulled by the first unbind(), so a second call fails loudly instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
  }
}
