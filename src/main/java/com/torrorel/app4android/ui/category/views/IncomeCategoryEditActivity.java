/*
 * Builds the list shown by the income category editor. It works like the expense editor but reads
 * categories of kind 2. Enabled categories are sorted by their order value and each is followed by
 * its enabled subcategories. The list is stored in the static dataLists field, and
 * MoreFragment.type is set to 2.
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

public class IncomeCategoryEditActivity extends CategoryEditActivity {
    boolean isDefaultCat = false;
    static List<SelectionActivityItem> dataLists;
    private List<Category> categoryList;

    public IncomeCategoryEditActivity() {
    }

    @Override
    public List<? extends SelectionActivityItem> getDataList() {
        final List<SelectionActivityItem> data = new ArrayList<>();
        this.categoryList = new ArrayList<>();
        List<Category> categories = RealmUtils.getCategoryList(2);
        // Orders headers ascending by order value. With equal order values, the sort keeps the
        // items in the order the query returned them.
        Collections.sort(categories, new Comparator<Category>() {
            @Override
            public int compare(final Category category, final Category t1) {
                return Integer.compare(category.getOrder(), t1.getOrder());
            }
        });

        // Written on every rebuild, so the shared type always matches the last editor list that
        // was built.
        MoreFragment.type = 2;
        for (Category category : categories) {
            // Skips the whole category, so its subcategories are never looked at.
            if (category.isDisable()) {
                continue;
            }
            data.add(category);
            // Subcategories are added only under an enabled parent, so each appears below its
            // header.
            for (final SubCategory subCategory : category.getSub_categories()) {
                if (!subCategory.isDisable()) {
                    data.add(subCategory);
                }
            }
        }
        // Overwritten on each call. This static field lives apart from the expense editor's field
        // of the same name.
        dataLists = data;
        return data;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int getTitleRes() {
        return R.string.income_category;
    }
}
