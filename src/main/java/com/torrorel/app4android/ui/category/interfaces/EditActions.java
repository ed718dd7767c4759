/*
 * Row actions that a category list item can trigger on its owner: add, cancel, delete, done, drag,
 * edit and search, each given a text value, the item or the row's holder.
 */
package com.torrorel.app4android.ui.category.interfaces;

import android.view.View;

import com.torrorel.app4android.interfaces.SelectionActivityItem;
import com.torrorel.app4android.ui.category.views.CategoryItemViewHolder;

public interface EditActions {
    void add(String value, View v, SelectionActivityItem item);
    void cancel(String value);
    void delete(SelectionActivityItem item, View v);
    void done(String value);
    void drag(CategoryItemViewHolder categoryItemViewHolder);
    void edit(String value);
    void search(String value);
}
