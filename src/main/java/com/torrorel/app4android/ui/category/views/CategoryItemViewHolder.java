/*
 * Binds one row of the category list, which may hold a Category or a SubCategory, and wires its
 * buttons to the hosting activity and an EditActions listener. In edit mode the row shows delete
 * and reorder handles, and its SwipeRevealLayout is bound by position. Tapping the delete icon
 * opens the swipe to reveal loutDelete, whose click asks CategoryEditActivity to remove the row at
 * the bound position. Outside edit mode a check mark marks either the passed value or the stored
 * default category. Row clicks and drag starts only pass when
 * CategoryEditActivity.checkItemCurrentOpen returns true.
 */
package com.torrorel.app4android.ui.category.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.torrorel.android.R;
import com.torrorel.app4android.interfaces.SelectionActivityItem;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Category;
import com.torrorel.app4android.pojos.realm.SubCategory;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.ui.category.interfaces.EditActions;
import com.torrorel.app4android.ui.more.views.MoreFragment;
import com.torrorel.app4android.utils.UIUtil;

public class CategoryItemViewHolder extends RecyclerView.ViewHolder {

	private final TextView loutDelete;
	private final View subDeviderLine;
	/**
	 * Supplied by the adapter; it receives the whole itemView, not the tapped container.
	 */
	private View.OnClickListener onClickListener;
	private Activity activity;
	private ImageView delete;
	private ImageView check;
	private ImageView reorder;
	private TextView text;
	private View color;
	private EditActions actionListener;
	private SelectionActivityItem selectionActivityItem;
	private ImageView add;
	private ImageView lineDivider;
	private SwipeRevealLayout swipeRevealLayout;
	private LinearLayout loutWrapContainer;

	public CategoryItemViewHolder(final View itemView, final Activity activity, View.OnClickListener onClickListener) {
		super(itemView);
		this.onClickListener = onClickListener;
		this.activity = activity;
		delete = itemView.findViewById(R.id.categoryitem_deleteview);
		check = itemView.findViewById(R.id.categoryitem_checkview);
		reorder = itemView.findViewById(R.id.categoryitem_reorderview);
		color = itemView.findViewById(R.id.categoryitem_colorview);
		add = itemView.findViewById(R.id.categoryitem_addview);
		lineDivider = itemView.findViewById(R.id.divider_line);
		loutWrapContainer = itemView.findViewById(R.id.lout_wrap_container);
		swipeRevealLayout = itemView.findViewById(R.id.swipe_layout);
		loutDelete = itemView.findViewById(R.id.lout_delete);
		subDeviderLine = itemView.findViewById(R.id.sub_category_divider_line);
		// Clicks are forwarded only when the host is a CategoryEditActivity, subclasses such as
		// CategorySelectionActivity included.
		loutWrapContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (activity instanceof CategoryEditActivity) {
					if (((CategoryEditActivity) activity).checkItemCurrentOpen()) {
						CategoryItemViewHolder.this.onClickListener.onClick(itemView);
					}
				}
			}
		});
		// Uses the item from the latest bindData call; with no listener set through
		// setActionListener the tap is ignored.
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					actionListener.add(selectionActivityItem.getValueText(), v, selectionActivityItem);
				}
			}
		});
		text = itemView.findViewById(R.id.categoryitem_textview);
	}

	@SuppressLint("ClickableViewAccessibility")
	public void bindData(SelectionActivityItem selectionActivityItem, boolean isEditMode, final CategoryItemViewHolder viewHolder, String value, int position, ViewBinderHelper viewBinderHelper) {
		Pair<Integer, Integer> defaultCatePaIds = null;
		if (isEditMode) {
			// Swipe state is keyed by the position string, and only in edit mode.
			viewBinderHelper.bind(swipeRevealLayout, String.valueOf(position));
		}
		// Every bind closes the row and locks finger dragging, so a row opens only through the
		// delete icon's programmatic open.
		swipeRevealLayout.close(true);
		swipeRevealLayout.setLockDrag(true);
		// Captured for the listeners below; each bind installs new listeners with its own
		// position.
		final int POS = position;
		this.selectionActivityItem = selectionActivityItem;
		// Colored rows get the full divider; others get the sub divider, and INVISIBLE rather than
		// GONE keeps the color slot's space so the text stays aligned.
		if (selectionActivityItem.hasColor()) {
			color.setBackgroundColor(selectionActivityItem.getShowColor());
			color.setVisibility(View.VISIBLE);
			lineDivider.setVisibility(View.VISIBLE);
			subDeviderLine.setVisibility(View.GONE);
		} else {
			lineDivider.setVisibility(View.GONE);
			subDeviderLine.setVisibility(View.VISIBLE);
			color.setVisibility(View.INVISIBLE);
		}
		if (selectionActivityItem.isDisable()) {
			// The suffix is appended with no space between it and the name.
			text.setText(selectionActivityItem.getShowText() + "(Disabled)");
		} else {
			text.setText(selectionActivityItem.getShowText());
		}

		// Without a value, the check reflects the stored default for the list type held in
		// MoreFragment.type.
		if (!UIUtil.isValidText(value)) {
			if (selectionActivityItem instanceof Category) {
				Category currentCate = (Category) selectionActivityItem;
				if (MoreFragment.type == MoreFragment.INCOME_CATEGORY) {
					// A category row is marked only when the default pair resolves to no
					// subcategory; e.g. a default of (5, x) with no subcategory found marks the
					// category with id 5.
					SubCategory subCat = RealmUtils.getSubCategory(AccountSetting.getDefaultCategoryIncome());
					if (subCat == null) {
						defaultCatePaIds = AccountSetting.getDefaultCategoryIncome();
					}
				} else if (MoreFragment.type == MoreFragment.EXPENSE_CATEGORY) {
					SubCategory subCat = RealmUtils.getSubCategory(AccountSetting.getDefaultCategoryExpense());
					if (subCat == null) {
						defaultCatePaIds = AccountSetting.getDefaultCategoryExpense();
					}
				}
				if (defaultCatePaIds != null && defaultCatePaIds.first != null && defaultCatePaIds.first.intValue() == currentCate.getId() && !isEditMode) {
					check.setVisibility(View.VISIBLE);
				} else {
					check.setVisibility(View.INVISIBLE);
				}
			} else if (selectionActivityItem instanceof SubCategory) {
				SubCategory currentSubCate = (SubCategory) selectionActivityItem;
				Pair<Integer, Integer> defaultSubCatePaIds = null;
				// Any type other than income falls back to the expense default here, while the
				// category branch marks nothing for other types.
				if (MoreFragment.type == MoreFragment.INCOME_CATEGORY) {
					defaultSubCatePaIds = AccountSetting.getDefaultCategoryIncome();
				} else {
					defaultSubCatePaIds = AccountSetting.getDefaultCategoryExpense();
				}
				// Both halves must match, second against the subcategory id and first against its
				// parent id, and the mark is hidden in edit mode.
				if (defaultSubCatePaIds.second != null && defaultSubCatePaIds.first != null && defaultSubCatePaIds.second == currentSubCate.getId() && defaultSubCatePaIds.first == currentSubCate.getParentId() && !isEditMode) {
					check.setVisibility(View.VISIBLE);
				} else {
					check.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			if (selectionActivityItem instanceof SubCategory && selectionActivityItem.getValueText().equals(value)) {
				check.setVisibility(View.VISIBLE);
			} else if (selectionActivityItem instanceof Category && value.equals(selectionActivityItem.getValueText())) {
				check.setVisibility(View.VISIBLE);
			} else {
				check.setVisibility(View.INVISIBLE);
			}
		}
		// The add button appears only on colored, enabled rows outside edit mode.
		add.setVisibility(selectionActivityItem.hasColor() && !isEditMode && !selectionActivityItem.isDisable() ? View.VISIBLE : View
				.INVISIBLE);
		delete.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
		reorder.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
		reorder.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN && actionListener != null) {
					if (activity instanceof CategoryEditActivity) {
						if (((CategoryEditActivity) activity).checkItemCurrentOpen()) {
							actionListener.drag(viewHolder);
						}
					}

				}
				// Returning false lets the touch continue through normal handling; a drag starts
				// only on ACTION_DOWN.
				return false;
			}
		});
		// Removes the row at the position captured at bind time, then calls checkItemCurrentOpen.
		loutDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (activity instanceof CategoryEditActivity) {
					((CategoryEditActivity) activity).onDeleteItem(POS);
					((CategoryEditActivity) activity).checkItemCurrentOpen();
				}
			}
		});
		// The icon does nothing until an action listener is set; it then opens the swipe and
		// records this position as the open item.
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actionListener != null) {
					swipeRevealLayout.open(true);
					if (activity instanceof CategoryEditActivity) {
						((CategoryEditActivity) activity).setItemCurrentOpen(POS);
					}
				}
			}
		});
	}

	public void setActionListener(EditActions actionListener) {
		this.actionListener = actionListener;
	}
}
