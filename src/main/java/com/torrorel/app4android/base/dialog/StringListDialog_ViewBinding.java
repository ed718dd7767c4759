/*
 * Holds the dialog while its views are bound. The constructor finds the title and list in the
 * inflated view and assigns them to the dialog's fields. unbind nulls those fields and drops the
 * dialog.
 */
package com.torrorel.app4android.base.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torrorel.android.R;

/**
 * Binds StringListDialog's title and list; the list's item clicks are set by the dialog itself.
 */
public class StringListDialog_ViewBinding implements Unbinder {
  private StringListDialog target;

  @UiThread
  public StringListDialog_ViewBinding(StringListDialog target, View source) {
    this.target = target;

    // This throws if the id is missing or the view has the wrong type; the message names the
    // field.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.lstContent = Utils.findRequiredViewAsType(source, R.id.lst_content, "field 'lstContent'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StringListDialog target = this.target;
    // Clearing target first makes any later unbind fail instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.lstContent = null;
  }
}
