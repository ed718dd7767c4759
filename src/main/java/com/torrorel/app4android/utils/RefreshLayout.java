/*
 * A SwipeRefreshLayout that both constructors set up with the app's spinner color and a 100 dp
 * pull distance, with helpers to start or stop the refresh indicator.
 */
package com.torrorel.app4android.utils;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.torrorel.android.R;

public class RefreshLayout extends SwipeRefreshLayout {
    private final int SYNC_DISTANCE = 100;

    public RefreshLayout(Context context) {
        super(context);
        initializeView();
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView();
    }

    private void initializeView() {
        setColorSchemeColors(UIUtil.getColor(R.color.spinner, getContext()));
        // SYNC_DISTANCE is in dp and is converted to pixels for the current screen density.
        setDistanceToTriggerSync((int) UIUtil.convertDpToPixel(SYNC_DISTANCE, getContext()));
    }

    public void startAnimating() {
        // Posting queues the change on the view's UI-thread message queue, so callers on any
        // thread can use it and it takes effect after pending work.
        post(new Runnable() {
            @Override public void run() {
                setRefreshing(true);
            }
        });
    }

    public void stopAnimating() {
        // Posted the same way as startAnimating, so a start and a stop run in the order they were
        // called.
        post(new Runnable() {
            @Override public void run() {
                setRefreshing(false);
            }
        });
    }
}
