/*
 * Shows a list of categories or sub-categories in a RecyclerView, with each row bound by
 * CategoryItemViewHolder and every tap routed through one shared click listener. A tap does one of
 * three things. If a selection string was passed in, it reports the item's id string to the
 * caller. In edit mode, it hands the item to the edit activity. Otherwise it stores the item as
 * the default income or expense category and reloads the rows from the activity. The holder calls
 * back through EditActions: add opens CategoryAddActivity for a sub-category, and drag is
 * forwarded to the drag listener.
 */
package com.torrorel.app4android.ui.category.adapters;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.torrorel.android.R;
import com.torrorel.app4android.interfaces.SelectionActivityItem;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Category;
import com.torrorel.app4android.pojos.realm.SubCategory;
import com.torrorel.app4android.ui.category.interfaces.EditActions;
import com.torrorel.app4android.ui.category.interfaces.OnClickListener;
import com.torrorel.app4android.ui.category.interfaces.OnStartDragListener;
import com.torrorel.app4android.ui.category.views.CategoryAddActivity;
import com.torrorel.app4android.ui.category.views.CategoryEditActivity;
import com.torrorel.app4android.ui.category.views.CategoryItemViewHolder;
import com.torrorel.app4android.ui.more.views.MoreFragment;
import com.torrorel.app4android.utils.Extras;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CategoryItemAdapter extends RecyclerView.Adapter<CategoryItemViewHolder> implements EditActions, View.OnCreateContextMenuListener {

    /**
     * Rows shown by the adapter; this class only ever replaces the whole reference and never edits
     * the list in place.
     */
    private List<? extends SelectionActivityItem> list;
    private final OnStartDragListener mDragStartListener;
    public CategoryEditActivity activity;
    private boolean editing;
    private final View.OnClickListener mOnClickListener = new MyOnClickListener();
    private OnClickListener onClickListener;
    /**
     * A non-empty value puts the adapter in selection mode, where taps report an id string instead
     * of changing defaults; it stays "" when the constructor receives null.
     */
    private String selectedItem = "";
    /**
     * Used to turn a clicked row view back into its position in the list.
     */
    RecyclerView recyclerView;
    /**
     * Flipped each time a Delete entry is added to a context menu; see onCreateContextMenu for how
     * it gates edit mode.
     */
    boolean isDeleteClickable;
    /**
     * Shared with every holder at bind time so swipe state is tracked across recycled rows;
     * setOpenOnlyOne(true) keeps at most one row swiped open.
     */
    private ViewBinderHelper binderHelper = new ViewBinderHelper();

    /**
     * Copies the items into a new list, so later changes to the caller's list do not show here;
     * unlike updateList, disabled items are kept.
     */
    public CategoryItemAdapter(List<? extends SelectionActivityItem> list, String selectedItem, CategoryEditActivity activity,
                               RecyclerView recyclerView, OnStartDragListener dragStartListener, OnClickListener onClickActionListener) {
        List tempList = new ArrayList();
        for (SelectionActivityItem item : list) {
            tempList.add(item);
        }
        this.list = tempList;
        this.activity = activity;
        this.recyclerView = recyclerView;
        mDragStartListener = dragStartListener;
        onClickListener = onClickActionListener;

        if (null != selectedItem) {
            this.selectedItem = selectedItem;
        }
        if (null != binderHelper) {
            binderHelper.setOpenOnlyOne(true);
        }
    }

    /**
     * Rebuilds the rows keeping only items whose isDisable() is false, then redraws everything;
     * for example, A, B (disabled), C gives the rows A and C.
     */
    public void updateList(List<SelectionActivityItem> list) {
        List tempList = new ArrayList();
        for (SelectionActivityItem item : list) {
            if (!item.isDisable()) {
                tempList.add(item);
            }
        }
        this.list = (List<? extends SelectionActivityItem>) tempList;

        notifyDataSetChanged();
    }

    @Override
    public CategoryItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.category_item_viewholder, parent, false);
        // The same listener instance goes to both the holder and the row view, so every tap ends
        // up in MyOnClickListener.
        CategoryItemViewHolder holder = new CategoryItemViewHolder(v, activity, mOnClickListener);
        holder.setActionListener(this);
        v.setOnClickListener(mOnClickListener);
        // Registering here makes a long-press on any row call onCreateContextMenu below.
        v.setOnCreateContextMenuListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(CategoryItemViewHolder holder, int position) {
        SelectionActivityItem item = list.get(position);
        // Edit state, the selection string and the shared swipe helper are passed on every bind,
        // so a notifyDataSetChanged is enough to switch all rows in or out of edit mode.
        holder.bindData(item, editing, holder, selectedItem, position, binderHelper);
    }

    @Override
    public int getItemCount() {
        return (list == null) ? 0 : list.size();
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
        notifyDataSetChanged();
    }

    /**
     * Switches edit mode and replaces the rows in a single redraw, dropping disabled items through
     * updateList.
     */
    public void setEditing(boolean editing, List<SelectionActivityItem> list) {
        this.editing = editing;
        updateList(list);
    }

    @Override
    public void add(String value, View v, SelectionActivityItem item) {
        Category category= (Category) item;
        Intent mIntent= new Intent(activity, CategoryAddActivity.class);
        mIntent.putExtra("cat",category);
        activity.startActivityForResult(mIntent,Extras.Code.REQUEST_CODE_ADD_NEW_CATEGORY);

    }

    @Override
    public void cancel(String value) {

    }

    @Override
    public void delete(SelectionActivityItem item, View view) {

    }

    @Override
    public void done(String value) {

    }

    @Override
    public void drag(CategoryItemViewHolder categoryItemViewHolder) {
        mDragStartListener.onStartDrag(categoryItemViewHolder);

    }

    @Override
    public void edit(String value) {

    }

    @Override
    public void search(String value) {

    }
    private class MyOnClickListener implements View.OnClickListener {
        MyOnClickListener() {
        }

        public void onClick(View v) {
            if (v != null) {
                int itemPostion = recyclerView.getChildLayoutPosition(v);
                String selectedItems = selectedItem;
                boolean empty = TextUtils.isEmpty(selectedItems);

                // An empty selection string means the list was opened to manage categories, not to
                // pick one.
                if (empty) {
                    boolean editing = CategoryItemAdapter.this.editing;
                    if (editing) {
                        CategoryItemAdapter.this.activity.EditingMethod(list.get(itemPostion));
                    } else {
                        SelectionActivityItem clickedItem = list.get(itemPostion);
                        if (clickedItem instanceof Category) {
                            Category category = (Category) clickedItem;
                            // MoreFragment.type decides which defaults are written: the income
                            // pair when it equals INCOME_CATEGORY, the expense pair for any other
                            // value.
                            if (MoreFragment.type == MoreFragment.INCOME_CATEGORY) {
                                AccountSetting.setDefaultCategoryIncome(category.getId());
                                // Choosing a top-level category clears the stored default
                                // sub-category, so it cannot still name a sub-category of a
                                // different parent.
                                AccountSetting.removeItem("DEFAULT_SUB_CATEGORY_INCOME");
                            } else {
                                AccountSetting.setDefaultCategoryExpense(category.getId());
                                AccountSetting.removeItem("DEFAULT_SUB_CATEGORY_EXPENSE");
                            }
                        } else if (clickedItem instanceof SubCategory) {
                            SubCategory subCategory = (SubCategory) clickedItem;
                            if (MoreFragment.type == MoreFragment.INCOME_CATEGORY) {
                                // A sub-category sets its parent as the default category and
                                // itself as the default sub-category, keeping the pair consistent.
                                AccountSetting.setDefaultCategoryIncome(subCategory.getParentId());
                                AccountSetting.setDefaultSubCategoryIncome(subCategory.getId());
                            } else {
                                AccountSetting.setDefaultCategoryExpense(subCategory.getParentId());
                                AccountSetting.setDefaultSubCategoryExpense(subCategory.getId());
                            }
                        }

                        // Reloads the rows from the activity so they reflect the new default, then
                        // tells the caller with an empty string.
                        list = activity.getDataList();
                        notifyDataSetChanged();
                        onClickListener.onClicked("");
                    }
                } else {
                    // Builds the reported id: "parentId->id" for a sub-category (parent 3, id 7
                    // gives "3->7"), just the id for a category (for example "3"), and "" for an
                    // item of any other type.
                    StringBuilder sb = new StringBuilder();
                    SelectionActivityItem clickedItem = list.get(itemPostion);
                    if (clickedItem instanceof SubCategory) {
                        SubCategory subCategory = (SubCategory) clickedItem;
                        sb.append(subCategory.getParentId()).append("->").append(subCategory.getId());
                    } else if (clickedItem instanceof Category) {
                        Category category = (Category) clickedItem;
                        sb.append(category.getId());
                    }

                    onClickListener.onClicked(sb.toString());
                }

            } else {
                Timber.d("v == null");
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Timber.d("onCreateContextMenu");
        // The row position is stored as the menu item's order value, which is how the chosen row
        // can be recovered from the MenuItem.
        final int itemPostion = recyclerView.getChildLayoutPosition(v);
        // Outside edit mode Delete is always added and the flag flips each time. In edit mode it
        // is added only while the flag is true, and adding it flips the flag back to false, so
        // further long-presses while editing add nothing until the flag is set again outside edit
        // mode.
        if (!editing || isDeleteClickable) {
            isDeleteClickable = !isDeleteClickable;
            menu.add(0, 0, itemPostion, "Delete");
        }

    }

    /**
     * Returns the adapter's own list reference rather than a copy.
     */
    public List<? extends SelectionActivityItem> getCurrentList() {
        return list;
    }
}
