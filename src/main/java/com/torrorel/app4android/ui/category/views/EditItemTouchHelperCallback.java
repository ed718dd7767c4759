/*
 * Turns the drags of a list into move calls on the owning edit activity, and reports a single
 * overall move when each drag ends. Each step of the drag is forwarded by onMove, and the dragFrom
 * and dragTo fields carry the drag's first and latest positions. clearView then reports the net
 * move once and resets both fields, so the next drag starts clean.
 */
package com.torrorel.app4android.ui.category.views;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.torrorel.app4android.ui.category.adapters.CategoryItemAdapter;

import timber.log.Timber;

public class EditItemTouchHelperCallback extends ItemTouchHelper.Callback {
  private final CategoryItemAdapter mAdapter;
  /**
   * Receives both the step-by-step moves and the final net move.
   */
  CategoryEditActivity categoryEditActivity;
  /**
   * The value -1 means no drag is in progress.
   */
  int dragFrom = -1;
  int dragTo = -1;

  public EditItemTouchHelperCallback(CategoryItemAdapter adapter, final CategoryEditActivity categoryEditActivity) {
    mAdapter = adapter;
    this.categoryEditActivity = categoryEditActivity;
  }

  @Override
  public boolean isLongPressDragEnabled() {
    // With long-press drag off, a drag begins only when it is started from code.
    return false;
  }

  @Override
  public boolean isItemViewSwipeEnabled() {
    // Swipe flags are still declared, but with this false a user swipe never triggers onSwiped.
    return false;
  }

  @Override
  public int getMovementFlags(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
    final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
    final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
    return makeMovementFlags(dragFlags, swipeFlags);
  }

  @Override
  public boolean onMove(final RecyclerView recyclerView,
      final RecyclerView.ViewHolder source,
      final RecyclerView.ViewHolder target) {
    // Set only on the first step of a drag. For a drag that goes 2→3, 3→4, 4→5, dragFrom stays 2
    // and dragTo ends at 5.
    if (dragFrom == -1)
      dragFrom = source.getAdapterPosition();
    Timber.d("onMove");
    dragTo = target.getAdapterPosition();
    categoryEditActivity.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    return true;
  }

  @Override
  public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
    categoryEditActivity.onItemDismiss(viewHolder.getAdapterPosition());
  }

  @Override
  public void clearView(final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder) {
    super.clearView(recyclerView, viewHolder);
    Timber.d("clearView");
    // Skipped when the item is dropped back at its start, for example 2→3→2, so only a real net
    // move is reported.
    if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo)
      categoryEditActivity.reallyMoved(dragFrom, dragTo);

    dragTo = -1;
    dragFrom = -1;
  }
}
