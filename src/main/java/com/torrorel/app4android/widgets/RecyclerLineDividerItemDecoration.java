/*
 * Draws a drawable as a horizontal divider for each visible RecyclerView child, either just above
 * or just below it. getItemOffsets reserves the drawable's intrinsic height on that same side, so
 * the line sits in its own gap instead of over item content.
 */
package com.torrorel.app4android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torrorel.android.R;

public class RecyclerLineDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;
    private boolean dividerOnTop = false;

    public RecyclerLineDividerItemDecoration(Context context) {
        // The default is the recycler_line_divider drawable placed below each item.
        mDivider = ContextCompat.getDrawable(context, R.drawable.recycler_line_divider);
        dividerOnTop = false;
    }

    public RecyclerLineDividerItemDecoration(Context context, boolean dividerOnTop, int drawableRes) {
        mDivider = ContextCompat.getDrawable(context, drawableRes);
        this.dividerOnTop = dividerOnTop;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The divider spans the width inside the list's horizontal padding, not the child's own
        // width.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int top, bottom;
            if (dividerOnTop) {
                // The line ends at the child's top edge minus its top margin. For example, a child
                // top of 100, a margin of 0 and a drawable height of 2 draw the line from 98 to
                // 100.
                bottom = child.getTop() - params.topMargin;
                top = bottom - mDivider.getIntrinsicHeight();
            } else {
                // Starts just past the child's bottom margin, inside the space reserved below.
                top = child.getBottom() + params.bottomMargin;
                bottom = top + mDivider.getIntrinsicHeight();
            }

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (dividerOnTop) {
            // Reserves space on the same side as the line is drawn, so drawing and offsets must
            // keep the same dividerOnTop choice.
            outRect.set(0, mDivider.getIntrinsicHeight(), 0, 0);
        } else {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        }
    }
}
