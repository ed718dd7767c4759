/*
 * Builds a horizontal segmented selector. addString appends one equal-width TextView per string,
 * and a tap on one highlights it and reports its index to the listener. highlight recolours every
 * TextView child and swaps the rounded backgrounds on the two end segments. The initial selection
 * is the first segment when isCredit is true and the second otherwise.
 */
package com.torrorel.app4android.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorel.android.R;

public class SingeSelectionTextViewSet extends LinearLayout {
    public SingeSelectionTextViewSet(Context context) {
        super(context);
        init();
    }

    public SingeSelectionTextViewSet(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SingeSelectionTextViewSet(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        // Fills the parent's width and wraps its height, with the segments centred.
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
    }

    public void addString(String[] strings, OnPositionSelectedListener listener, boolean isCredit) {
        for (int i = 0; i < strings.length; i++) {
            TextView textView = new TextView(getContext());
            textView.setText(strings[i]);
            // Width 0 with weight 1 splits the row equally among all segments.
            LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
            textView.setLines(1);
            textView.setPaddingRelative(0, 15, 0, 15);
            // The listener captures a final copy of the loop index, so each segment reports its
            // own position.
            final int index = i;
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The highlight is updated before the listener runs, so the listener already
                    // sees the new selection.
                    highlight(index);
                    listener.onPositionSelected(index);
                }
            });
            addView(textView);
        }
        // With a single string, position 1 matches no child, so nothing starts highlighted.
        // Calling addString again appends more segments rather than replacing them.
        highlight(isCredit ? 0 : 1);
    }

    /**
     * Only the first and last children get their backgrounds changed. A middle segment changes
     * only its text colour, so with three strings, highlight(1) turns the middle text white,
     * leaves its background as it was, and gives both ends their unselected backgrounds.
     */
    public void highlight(int position) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                if (position == i) {
                    ((TextView) child).setTextColor(getResources().getColor(android.R.color.white));
                    if (i == 0) {
                        child.setBackgroundResource(R.drawable.textview_roundcorner_left_selected);
                    } else if (i == count - 1) {
                        child.setBackgroundResource(R.drawable.textview_roundcorner_right_selected);
                    }
                } else {
                    ((TextView) child).setTextColor(getResources().getColor(R.color.rounded_textview_color));
                    if (i == 0) {
                        child.setBackgroundResource(R.drawable.textview_roundcorner_left);
                    } else if (i == count - 1) {
                        child.setBackgroundResource(R.drawable.textview_roundcorner_right);
                    }
                }
            }
        }
    }
}
