/*
 * Stores the required list view from the layout on a NumberListDialog and clears it on unbind,
 * which throws if it is called a second time.
 */
package com.torrorel.app4android.base.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torrorel.android.R;

public class NumberListDialog_ViewBinding implements Unbinder {
  private NumberListDialog target;

  @UiThread
  public NumberListDialog_ViewBinding(NumberListDialog target, View source) {
    this.target = target;

    target.lstContent = Utils.findRequiredViewAsType(source, R.id.lst_content, "field 'lstContent'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NumberListDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lstContent = null;
  }
}
