/*
 * Looks up the four row views of a merchant selection holder in the inflated row layout and stores
 * them in the holder's fields. unbind clears those fields again, so the constructor must run first
 * and unbind may run only once.
 */
package com.torrorel.app4android.ui.merchant.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torrorel.android.R;

public class MerchantSelectionAdt$MyViewHolder_ViewBinding implements Unbinder {
  private MerchantSelectionAdt.MyViewHolder target;

  @UiThread
  public MerchantSelectionAdt$MyViewHolder_ViewBinding(MerchantSelectionAdt.MyViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from source or the view is not of the
    // given class. The quoted field name is used in that error message.
    target.loutContainer = Utils.findRequiredViewAsType(source, R.id.lout_container, "field 'loutContainer'", RelativeLayout.class);
    target.tvContentItem = Utils.findRequiredViewAsType(source, R.id.selection_item_viewholder_text, "field 'tvContentItem'", TextView.class);
    target.imgTick = Utils.findRequiredViewAsType(source, R.id.selection_item_viewholder_check, "field 'imgTick'", ImageView.class);
    target.imgDelete = Utils.findRequiredViewAsType(source, R.id.img_delete, "field 'imgDelete'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MerchantSelectionAdt.MyViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loutContainer = null;
    target.tvContentItem = null;
    target.imgTick = null;
    target.imgDelete = null;
  }
}
