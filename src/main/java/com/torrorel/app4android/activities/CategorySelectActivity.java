/*
 * Single-choice picker of expense or income categories built from Realm, shown as a flat list in
 * which each category is followed by its subcategories. Disabled entries are hidden unless they
 * match the current selection, which is passed in the "data" extra as "categoryId->subCategoryId".
 */
package com.torrorel.app4android.activities;

import android.content.Context;

import com.torrorel.android.R;
import com.torrorel.app4android.interfaces.SelectionActivityItem;
import com.torrorel.app4android.pojos.realm.Category;
import com.torrorel.app4android.pojos.realm.SubCategory;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.widgets.ReceiptDetailItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CategorySelectActivity extends SelectionActivity {

    @Override
    protected ArrayList<? extends SelectionActivityItem> getDataList(Context context) {
        String[] selectedIds = null;
        if (getIntent().getStringExtra("data") != null) {
            // For example, "12->34" gives ["12","34"]. A category-only value "12" gives one
            // element, which is why the subcategory check requires length 2.
            selectedIds = getIntent().getStringExtra("data").split("->");
        }

        // valueOf throws IllegalArgumentException if the "type" extra is null or is not a
        // SingleItemType name.
        ReceiptDetailItem.SingleItemType type = ReceiptDetailItem.SingleItemType.valueOf(getType());

        ArrayList<SelectionActivityItem> items = new ArrayList<>();
        // ExpenseCategory asks for category list kind 1; every other type asks for kind 2.
        List<Category> list = RealmUtils.getCategoryList(type == ReceiptDetailItem.SingleItemType.ExpenseCategory ? 1 : 2);
        // Puts disabled categories before enabled ones, because c2 is compared first and true
        // ranks above false. Collections.sort is stable, so the loaded order is kept within each
        // group.
        Collections.sort(list, new Comparator<Category>() {
            @Override
            public int compare(Category c1, Category c2) {
                return Boolean.compare(c2.isDisable(), c1.isDisable());
            }
        });
        for (Category category : list) {
            if (!category.isDisable()) {
                items.add(category);
            } else if (selectedIds != null && selectedIds[0].equals(String.valueOf(category.getId()))) {
                items.add(category);
            }
            // Subcategories are listed even when their parent was skipped. A disabled subcategory
            // is kept only if both its own id and its parent's id match the selection.
            for (SubCategory subCategory : category.getSub_categories()) {
                if (!subCategory.isDisable()) {
                    items.add(subCategory);
                }else if (selectedIds != null && selectedIds.length == 2 && selectedIds[1].equals(String.valueOf(subCategory.getId())) && selectedIds[0].equals(String.valueOf(category.getId()))) {
                    items.add(subCategory);
                }
            }
        }
        return items;
    }

    @Override
    public String getType() {
        return getIntent().getStringExtra("type");
    }

    @Override
    protected int getTitleRes() {
        return R.string.receipt_choose_category_title;
    }

    @Override
    public boolean isSingleSelection() {
        return true;
    }
}
