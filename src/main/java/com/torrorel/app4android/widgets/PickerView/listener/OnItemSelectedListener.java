package com.torrorel.app4android.widgets.PickerView.listener;

/**
 * Told the adapter position a WheelView came to rest on after the user scrolled, flung or tapped
 * it; WheelView.setCurrentItem does not call it.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
