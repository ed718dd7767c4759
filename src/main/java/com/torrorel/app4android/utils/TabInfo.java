/*
 * Lists the five main-screen tabs. Each tab links a title string resource, the view id of its tab
 * in the main activity, and the icon drawable it shows when selected.
 */
package com.torrorel.app4android.utils;

import com.torrorel.android.R;

public enum TabInfo {

  /**
   * The declaration order matches the tab0 to tab4 view ids, so each constant's ordinal equals its
   * tab index.
   */
  DashBoard(R.string.title_dashboard, R.id.main_activity_tab0, R.drawable.tab1),
  Receipts(R.string.title_receipts, R.id.main_activity_tab1, R.drawable.tab2),
  Scan(R.string.title_scan, R.id.main_activity_tab2, R.drawable.tab3),
  Add(R.string.title_add, R.id.main_activity_tab3, R.drawable.tab4),
  More(R.string.title_more, R.id.main_activity_tab4, R.drawable.tab5);

  private final int tagStringID;
  private final int layout_id;
  private final int selected_icon;

  TabInfo(int tagStringID, int layout_id, int selected_icon) {
    this.tagStringID = tagStringID;
    this.layout_id = layout_id;
    this.selected_icon = selected_icon;
  }

  public int getTagStringID() {
    return tagStringID;
  }

  public int getLayout_id() {
    return layout_id;
  }

  public int getSelected_icon() {
    return selected_icon;
  }
}
