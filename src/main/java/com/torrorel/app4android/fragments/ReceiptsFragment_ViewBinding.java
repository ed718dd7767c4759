/*
 * Binds the receipts screen's views into the fields of a ReceiptsFragment and later releases them,
 * following the ButterKnife Unbinder contract. The constructor resolves every view by id from the
 * inflated source view and writes it into the matching fragment field. unbind clears those same
 * fields and the stored target. Build one binding per inflated view on the UI thread, and call
 * unbind once when that view goes away, because a second call throws.
 */
package com.torrorel.app4android.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torrorel.android.R;
import com.torrorel.app4android.utils.RefreshLayout;
import com.torrorel.app4android.widgets.SingeSelectionTextViewSet;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class ReceiptsFragment_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; a null value here marks the bindings as already cleared.
   */
  private ReceiptsFragment target;

  /**
   * Each lookup searches source for its id and throws with the quoted field description if the
   * view is absent or, for the typed lookups, is of another class. The layout must therefore
   * contain all eighteen ids.
   */
  @UiThread
  public ReceiptsFragment_ViewBinding(ReceiptsFragment target, View source) {
    this.target = target;

    target.sort = Utils.findRequiredViewAsType(source, R.id.fragment_receipts_sort, "field 'sort'", TextView.class);
    target.filter = Utils.findRequiredViewAsType(source, R.id.fragment_receipts_filter, "field 'filter'", TextView.class);
    target.sortBy = Utils.findRequiredViewAsType(source, R.id.fragment_receipts_sort_by, "field 'sortBy'", ImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_receipts_recycler, "field 'recyclerView'", SwipeMenuRecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.fragment_receipts_p2r, "field 'swipeRefreshLayout'", RefreshLayout.class);
    target.export = Utils.findRequiredViewAsType(source, R.id.img_receipt_export, "field 'export'", ImageView.class);
    target.searchBtn = Utils.findRequiredViewAsType(source, R.id.img_receipt_search, "field 'searchBtn'", ImageView.class);
    target.imgFilterStatus = Utils.findRequiredViewAsType(source, R.id.img_receipt_filter, "field 'imgFilterStatus'", ImageView.class);
    // navBar, filterPart and searchPart are looked up as plain View, so any view class under those
    // ids is accepted.
    target.navBar = Utils.findRequiredView(source, R.id.fragment_receipts_nav_bar, "field 'navBar'");
    target.selectionSet = Utils.findRequiredViewAsType(source, R.id.fragment_receipts_single_selection, "field 'selectionSet'", SingeSelectionTextViewSet.class);
    target.filterPart = Utils.findRequiredView(source, R.id.fragment_receipts_filter_part, "field 'filterPart'");
    target.searchPart = Utils.findRequiredView(source, R.id.fragment_receipts_search, "field 'searchPart'");
    target.searchBar = Utils.findRequiredViewAsType(source, R.id.fragment_receipts_search_edit_text, "field 'searchBar'", EditText.class);
    target.searchCancelBtn = Utils.findRequiredViewAsType(source, R.id.fragment_receipts_search_cancel, "field 'searchCancelBtn'", TextView.class);
    target.tvTitleDateRange = Utils.findRequiredViewAsType(source, R.id.tv_title_date_range, "field 'tvTitleDateRange'", TextView.class);
    target.navImgArrow = Utils.findRequiredViewAsType(source, R.id.nav_img_arrow, "field 'navImgArrow'", ImageView.class);
    target.moreBaseheaderSearch = Utils.findRequiredViewAsType(source, R.id.more_baseheader_search, "field 'moreBaseheaderSearch'", ImageView.class);
    target.llDateRange = Utils.findRequiredViewAsType(source, R.id.ll_date_range, "field 'llDateRange'", LinearLayout.class);
  }

  /**
   * Copies target to a local and nulls the field before clearing the views, so a repeated call
   * hits the guard and throws instead of running twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    ReceiptsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references keeps the fragment from holding the old view tree after its view
    // is destroyed. This list must match the fields set in the constructor.
    target.sort = null;
    target.filter = null;
    target.sortBy = null;
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.export = null;
    target.searchBtn = null;
    target.imgFilterStatus = null;
    target.navBar = null;
    target.selectionSet = null;
    target.filterPart = null;
    target.searchPart = null;
    target.searchBar = null;
    target.searchCancelBtn = null;
    target.tvTitleDateRange = null;
    target.navImgArrow = null;
    target.moreBaseheaderSearch = null;
    target.llDateRange = null;
  }
}
