/*
 * Builds the flat list for the category picker, each category followed by its subcategories. When
 * the "data" extra equals "value", every enabled category of all types is listed, sorted by type.
 * Otherwise the "type" extra picks the list: expense maps to 1 and any other type to 2, and
 * MoreFragment.type is set to match. In that case a "data" extra of the form "parentId->subId"
 * lets a disabled current choice still appear.
 */
package com.torrorel.app4android.ui.category.views;

import com.torrorel.android.R;
import com.torrorel.app4android.interfaces.SelectionActivityItem;
import com.torrorel.app4android.pojos.realm.Category;
import com.torrorel.app4android.pojos.realm.SubCategory;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.ui.more.views.MoreFragment;
import com.torrorel.app4android.utils.UIUtil;
import com.torrorel.app4android.widgets.ReceiptDetailItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CategorySelectionActivity extends CategoryEditActivity {
	@Override
	public List<? extends SelectionActivityItem> getDataList() {
		List<SelectionActivityItem> data = new ArrayList<>();
		if (UIUtil.isValidText(getIntent().getStringExtra("data")) && getIntent().getStringExtra("data").equals("value")) {
			List<Category> categoryList = RealmUtils.getCategoryList();
			// Collections.sort is stable, so categories keep their stored order within each type.
			Collections.sort(categoryList, new Comparator<Category>() {
				@Override
				public int compare(Category o1, Category o2) {
					return Integer.compare(o1.getType(), o2.getType());
				}
			});
			for (Category item : categoryList) {
				// A disabled category is skipped together with all of its subcategories.
				if (!item.isDisable()) {
					data.add(item);
					for (SubCategory subItem : item.getSub_categories()) {
						if (!subItem.isDisable()) {
							data.add(subItem);
						}
					}
				}
			}
		} else {
			String[] arr = null;
			if (getIntent() != null && getIntent().getStringExtra("data") != null) {
				// For example, "12->34" gives ["12","34"], and a bare "12" gives a single element.
				arr = getIntent().getStringExtra("data").split("->");
			}
			// valueOf throws if the extra is missing or not an exact constant name.
			ReceiptDetailItem.SingleItemType currentType = ReceiptDetailItem.SingleItemType.valueOf(getIntent().getStringExtra("type"));
			MoreFragment.type = currentType == ReceiptDetailItem.SingleItemType.ExpenseCategory ? 1 : 2;
			List<Category> categoryList = RealmUtils.getCategoryList(currentType == ReceiptDetailItem.SingleItemType.ExpenseCategory ? 1 : 2);
			Collections.sort(categoryList, new Comparator<Category>() {
				@Override
				public int compare(Category o1, Category o2) {
					// Arguments are reversed, so disabled categories sort first.
					return Boolean.compare(o2.isDisable(), o1.isDisable());
				}
			});
			for (Category item : categoryList) {
				if (!item.isDisable()) {
					data.add(item);
				} else {
					if (arr != null) {
						if (arr[0].equals(String.valueOf(item.getId()))) {
							data.add(item);
						}
					}
				}
				// Subcategories are walked only when their category was listed, so each appears
				// below its header.
				if (item.isDisable() && (arr == null || !arr[0].equals(String.valueOf(item.getId())))) {
					continue;
				}
				for (SubCategory subCate : item.getSub_categories()) {
					if (!subCate.isDisable()) {
						data.add(subCate);
					} else {
						// A disabled subcategory is kept only when both the parent id and the sub
						// id in arr match.
						if (arr!= null && arr.length > 1) {
							if (arr != null && arr[1].equals(String.valueOf(subCate.getId())) && arr[0].equals(String.valueOf(item.getId()))) {
								data.add(subCate);
							}
						}
					}

				}
			}
		}
		return data;
	}

	@Override
	protected int getTitleRes() {
		return R.string.receipt_choose_category_title;
	}
}
