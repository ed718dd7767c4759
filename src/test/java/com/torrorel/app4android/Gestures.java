package com.torrorel.app4android;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torrorel.android.R;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Test support: finger gestures on list rows, the passcode keypad and the date wheels. */
public final class Gestures {

    /** The keypad's delete key, for {@link #tap}. */
    public static final int DELETE = -1;

    private Gestures() {
    }

    /** Taps keys where the passcode keypad draws them: 1-9 in three rows, then blank, 0, delete. */
    public static void tap(View keypad, int... keys) {
        for (int key : keys) {
            int index = key == DELETE ? 11 : key == 0 ? 10 : key - 1;
            float top = keypad.getHeight() * 72f / (72 + 4 * 68);
            float x = (index % 3 + 0.5f) * keypad.getWidth() / 3f;
            float y = top + (index / 3 + 0.5f) * (keypad.getHeight() - top) / 4f;
            long t = SystemClock.uptimeMillis();
            keypad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            keypad.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the row {@code rows} below (negative: above) a wheel's middle band, then a second passes. */
    public static void tapRow(View wheel, int rows) {
        float y = wheel.getHeight() / 2f + rows * wheel.getResources().getDimensionPixelSize(R.dimen.wheel_view_item_height);
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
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
