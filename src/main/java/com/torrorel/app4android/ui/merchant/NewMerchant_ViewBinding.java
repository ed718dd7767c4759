/*
 * Binds a NewMerchant to its inflated layout, filling its title, done icon, name field, category
 * row and category text. It routes clicks on done, the category row and both back controls to the
 * matching handlers. Clickable views are kept in ref fields until unbind detaches their listeners,
 * clears the fragment's fields and leaves the binder unusable.
 */
package com.torrorel.app4android.ui.merchant;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torrorel.android.R;

public class NewMerchant_ViewBinding implements Unbinder {
  private NewMerchant target;

  private View imgDoneViewRef;
  private View loutCategoryViewRef;
  private View tvBackViewRef;
  private View imgBackViewRef;

  @UiThread
  public NewMerchant_ViewBinding(final NewMerchant target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // img_done is both a field and a click target, so it is found once, type-checked by castView
    // and then given its listener.
    view = Utils.findRequiredView(source, R.id.img_done, "field 'imgDone' and method 'onDoneClicked'");
    target.imgDone = Utils.castView(view, R.id.img_done, "field 'imgDone'", ImageView.class);
    imgDoneViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClicked();
      }
    });
    target.edtMerchantName = Utils.findRequiredViewAsType(source, R.id.edt_merchant_name, "field 'edtMerchantName'", EditText.class);
    // The field name differs from the id here; the quoted text uses the field and method names, so
    // a failed lookup reports those names.
    view = Utils.findRequiredView(source, R.id.lout_category, "field 'loutChooseCategory' and method 'chooseCategoryFuction'");
    target.loutChooseCategory = Utils.castView(view, R.id.lout_category, "field 'loutChooseCategory'", RelativeLayout.class);
    loutCategoryViewRef = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseCategoryFuction();
      }
    });
    target.tvCategoryContent = Utils.findRequiredViewAsType(source, R.id.tv_category_content, "field 'tvCategoryContent'", TextView.class);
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
    NewMerchant target = this.target;
    // target is set to null right after this check, so calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are cleared, the EditText and the text views are null, so the fragment must not
    // read them after unbind.
    target.tvTitle = null;
    target.imgDone = null;
    target.edtMerchantName = null;
    target.loutChooseCategory = null;
    target.tvCategoryContent = null;

    // Each listener is removed before its ref is dropped, so later clicks on these views no longer
    // reach the released fragment.
    imgDoneViewRef.setOnClickListener(null);
    imgDoneViewRef = null;
    loutCategoryViewRef.setOnClickListener(null);
    loutCategoryViewRef = null;
    tvBackViewRef.setOnClickListener(null);
    tvBackViewRef = null;
    imgBackViewRef.setOnClickListener(null);
    imgBackViewRef = null;
  }
}
