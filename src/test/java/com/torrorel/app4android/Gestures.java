package com.torrorel.app4android;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Test support: finger gestures on list rows. */
public final class Gestures {

    private Gestures() {
    }

    /** Presses {@code handle} of row {@code from} in list {@code rows} and drags it onto row {@code to}, then lets go. */
    public static void drag(ViewGroup rows, View handle, View from, View to) {
        int[] origin = new int[2];
        int[] at = new int[2];
        rows.getLocationInWindow(origin);
        handle.getLocationInWindow(at);
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        // A little past the target's edge, so the list swaps the two rows.
        float endY = y + to.getTop() - from.getTop() + Math.signum(to.getTop() - from.getTop()) * 2;
        long down = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 4; step++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x,
                    y + (endY - y) * step / 4, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, endY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
