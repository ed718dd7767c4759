/*
 * Connects a NewAccount's annotated view fields and click handlers to the views under a root view,
 * and disconnects them again. The constructor looks up each id in source, casts the view to the
 * field's type and assigns it on the fragment. For each clickable id it installs a
 * DebouncingOnClickListener that calls the matching handler, and keeps the view so the listener
 * can be removed later. unbind clears those fields and listeners and may run only once per
 * binding.
 */
package com.torrorel.app4android.ui.account;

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

public class NewAccount_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null target marks the binding as already cleared.
   */
  private NewAccount target;

  /**
   * Each clickable view is kept only so unbind can remove its listener, including views with no
   * matching field on the fragment.
   */
  private View viewLoutAccountColor;

  private View viewLoutBalanceDate;

  private View viewNavImgDone;

  private View viewTvBack;

  private View viewImgBack;

  private View viewLoutAccountType;

  private View viewLoutAccountSymbol;

  private View viewLoutAccountCurrency;

  @UiThread
  public NewAccount_ViewBinding(NewAccount target, View source) {
    this.target = target;

    // Throws when the id is missing from source or the view has another type; the quoted text
    // names the field in that message.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    View view;
    // One lookup serves both the field and the click handler for this id.
    view = Utils.findRequiredView(source, R.id.lout_account_color, "field 'loutAccountColor' and method 'onColorClicked'");
    target.loutAccountColor = Utils.castView(view, R.id.lout_account_color, "field 'loutAccountColor'", RelativeLayout.class);
    viewLoutAccountColor = view;
    // The debouncing listener lets a rapid double tap run the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onColorClicked();
      }
    });
    target.imgAccountColor = Utils.findRequiredViewAsType(source, R.id.img_account_color, "field 'imgAccountColor'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.lout_account_balance_date, "field 'loutBalanceDate' and method 'onBalanceDateClicked'");
    target.loutBalanceDate = Utils.castView(view, R.id.lout_account_balance_date, "field 'loutBalanceDate'", RelativeLayout.class);
    viewLoutBalanceDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBalanceDateClicked();
      }
    });
    target.tvBalanceDate = Utils.findRequiredViewAsType(source, R.id.tv_content_account_balance_date, "field 'tvBalanceDate'", TextView.class);
    target.tvAccountType = Utils.findRequiredViewAsType(source, R.id.tv_content_account_type, "field 'tvAccountType'", TextView.class);
    target.tvAccountCurrency = Utils.findRequiredViewAsType(source, R.id.tv_content_account_currency, "field 'tvAccountCurrency'", TextView.class);
    target.edtAccountBalance = Utils.findRequiredViewAsType(source, R.id.edt_account_balance, "field 'edtAccountBalance'", EditText.class);
    target.imgAccountSymbol = Utils.findRequiredViewAsType(source, R.id.img_account_symbol, "field 'imgAccountSymbol'", ImageView.class);
    target.editAccountName = Utils.findRequiredViewAsType(source, R.id.edt_account_name, "field 'editAccountName'", EditText.class);
    // nav_img_done has a click handler but no field, so the view is kept only in viewNavImgDone.
    view = Utils.findRequiredView(source, R.id.nav_img_done, "method 'onDoneFunc'");
    viewNavImgDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneFunc();
      }
    });
    // tv_back and img_back both call the same onBackPressed.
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
    // The type, symbol and currency rows only open pickers; their layouts have no fields on the
    // fragment.
    view = Utils.findRequiredView(source, R.id.lout_account_type, "method 'onAccountTypeClicked'");
    viewLoutAccountType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAccountTypeClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.lout_account_symbol, "method 'onSymbolClicked'");
    viewLoutAccountSymbol = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSymbolClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.lout_account_currency, "method 'onCurrencyClicked'");
    viewLoutAccountCurrency = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCurrencyClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying to a local lets this.target be cleared first, so a second call fails with
    // IllegalStateException.
    NewAccount target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment's null checks on imgAccountColor and tvBalanceDate
    // detect that its views are gone.
    target.tvTitle = null;
    target.loutAccountColor = null;
    target.imgAccountColor = null;
    target.loutBalanceDate = null;
    target.tvBalanceDate = null;
    target.tvAccountType = null;
    target.tvAccountCurrency = null;
    target.edtAccountBalance = null;
    target.imgAccountSymbol = null;
    target.editAccountName = null;

    // Listeners are removed before the references are dropped, so the views stop calling into the
    // fragment.
    viewLoutAccountColor.setOnClickListener(null);
    viewLoutAccountColor = null;
    viewLoutBalanceDate.setOnClickListener(null);
    viewLoutBalanceDate = null;
    viewNavImgDone.setOnClickListener(null);
    viewNavImgDone = null;
    viewTvBack.setOnClickListener(null);
    viewTvBack = null;
    viewImgBack.setOnClickListener(null);
    viewImgBack = null;
    viewLoutAccountType.setOnClickListener(null);
    viewLoutAccountType = null;
    viewLoutAccountSymbol.setOnClickListener(null);
    viewLoutAccountSymbol = null;
    viewLoutAccountCurrency.setOnClickListener(null);
    viewLoutAccountCurrency = null;
  }
}
