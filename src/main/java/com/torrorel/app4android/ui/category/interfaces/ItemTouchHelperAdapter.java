/*
 * Callbacks for moving a list row between two positions or dismissing the row at one position.
 */
package com.torrorel.app4android.ui.category.interfaces;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

}
