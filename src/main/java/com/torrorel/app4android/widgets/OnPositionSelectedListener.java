package com.torrorel.app4android.widgets;

/**
 * Told which entry of a row of choices was picked, by its zero-based index.
 */
public interface OnPositionSelectedListener {
    void onPositionSelected(int position);
}
