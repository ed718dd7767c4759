/*
 * Binds the nine row views of an account selection item into MyViewHolder by id. ButterKnife.bind
 * in the holder's constructor creates this binding for each new row. A missing view or a view of
 * the wrong type throws an error naming the field. unbind nulls every field again and may run only
 * once per binding. It sets no click or touch listeners; the adapter attaches those in
 * onBindViewHolder.
 */
package com.torrorel.app4android.ui.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torrorel.android.R;

public class AccountSelectionAdtapter$MyViewHolder_ViewBinding implements Unbinder {
  private AccountSelectionAdtapter.MyViewHolder target;

  @UiThread
  public AccountSelectionAdtapter$MyViewHolder_ViewBinding(AccountSelectionAdtapter.MyViewHolder target,
      View source) {
    // The stored target lets unbind detect a second call.
    this.target = target;

    target.loutContainer = Utils.findRequiredViewAsType(source, R.id.lout_container, "field 'loutContainer'", LinearLayout.class);
    target.tvAccountName = Utils.findRequiredViewAsType(source, R.id.selection_item_viewholder_text, "field 'tvAccountName'", TextView.class);
    target.imgTick = Utils.findRequiredViewAsType(source, R.id.selection_item_viewholder_check, "field 'imgTick'", ImageView.class);
    target.imgDelete = Utils.findRequiredViewAsType(source, R.id.img_delete, "field 'imgDelete'", ImageView.class);
    target.tvAccountType = Utils.findRequiredViewAsType(source, R.id.tv_account_type, "field 'tvAccountType'", TextView.class);
    // Every id here is required, so the row layout must contain all nine views, tv_balance
    // included.
    target.tvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'tvBalance'", TextView.class);
    target.tvAccountCurency = Utils.findRequiredViewAsType(source, R.id.tv_account_curency, "field 'tvAccountCurency'", TextView.class);
    target.imgMove = Utils.findRequiredViewAsType(source, R.id.img_move, "field 'imgMove'", ImageView.class);
    target.accountColor = Utils.findRequiredViewAsType(source, R.id.img_color, "field 'accountColor'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountSelectionAdtapter.MyViewHolder target = this.target;
    // A repeated unbind throws IllegalStateException instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // This binding set no listeners, so clearing only drops the view references; the lambdas the
    // adapter set stay on the views.
    target.loutContainer = null;
    target.tvAccountName = null;
    target.imgTick = null;
    target.imgDelete = null;
    target.tvAccountType = null;
    target.tvBalance = null;
    target.tvAccountCurency = null;
    target.imgMove = null;
    target.accountColor = null;
  }
}
