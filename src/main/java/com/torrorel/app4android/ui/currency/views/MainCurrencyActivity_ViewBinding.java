/*
 * Connects MainCurrencyActivity to its layout by finding the title, list, clear icon and search
 * field by id and assigning them to the activity's fields. It also attaches click listeners to the
 * text and image back views, and both call onBackClicked. unbind reverses this: it clears the
 * fields and listeners and drops the activity reference, so a second call throws.
 */
package com.torrorel.app4android.ui.currency.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.torrorel.android.R;

public class MainCurrencyActivity_ViewBinding implements Unbinder {
  private MainCurrencyActivity target;

  private View viewImgBack;

  private View viewTvBack;

  @UiThread
  public MainCurrencyActivity_ViewBinding(MainCurrencyActivity target) {
    // Without an explicit root, views are searched from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainCurrencyActivity_ViewBinding(final MainCurrencyActivity target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.activity_maincurrency_listview, "field 'listView'", ListView.class);
    target.imgClearEditText = Utils.findRequiredViewAsType(source, R.id.img_clear_edittext, "field 'imgClearEditText'", ImageView.class);
    target.editSearchAccount = Utils.findRequiredViewAsType(source, R.id.edit_category, "field 'editSearchAccount'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_back, "method 'onBackClicked'");
    viewTvBack = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap on back calls
    // onBackClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_back, "method 'onBackClicked'");
    viewImgBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainCurrencyActivity target = this.target;
    // Throws on a second unbind because the target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.listView = null;
    target.imgClearEditText = null;
    target.editSearchAccount = null;

    // Listeners are removed so the views no longer keep references to the activity.
    viewTvBack.setOnClickListener(null);
    viewTvBack = null;
    viewImgBack.setOnClickListener(null);
    viewImgBack = null;
  }
}
