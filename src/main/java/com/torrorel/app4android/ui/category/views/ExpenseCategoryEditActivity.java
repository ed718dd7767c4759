/*
 * Builds the list shown by the expense category editor. Categories of kind 1 are ordered by their
 * order value, and each enabled category is followed by its enabled subcategories. The result is
 * also kept in the static dataLists field, and MoreFragment.type is set to 1.
 */
package com.torrorel.app4android.ui.category.views;

import com.torrorel.android.R;
import com.torrorel.app4android.interfaces.SelectionActivityItem;
import com.torrorel.app4android.pojos.realm.Category;
import com.torrorel.app4android.pojos.realm.SubCategory;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.ui.more.views.MoreFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExpenseCategoryEditActivity extends CategoryEditActivity
{
  boolean isDefaultCat = false;
  static List<SelectionActivityItem> dataLists;

  public
  ExpenseCategoryEditActivity() {
  }

  @Override
  public
  List<? extends SelectionActivityItem> getDataList() {
    final List<SelectionActivityItem> data = new ArrayList<>();
    List<Category> categories = RealmUtils.getCategoryList(1);
    // Sorts ascending by order. Integer.compare avoids the overflow that subtracting the two
    // values could cause.
    Collections.sort(categories, new Comparator<Category>() {
      @Override
      public int compare(final Category category, final Category t1) {
        return Integer.compare(category.getOrder(), t1.getOrder());
      }
    });

    // Shared static state that other screens read to know which category kind is being edited.
    MoreFragment.type = 1;
    for (Category category : categories) {
      // A disabled category hides all its subcategories too.
      if (!category.isDisable()) {
        data.add(category);
        for (final SubCategory subCategory : category.getSub_categories()) {
          if (subCategory.isDisable()) {
            continue;
          }
          data.add(subCategory);
        }
      }
    }
    // Replaced on every call, so it always holds the most recently built list.
    dataLists = data;
    return data;
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected int getTitleRes() {
    return R.string.expense_category;
  }
}
