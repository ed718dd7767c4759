package com.torrorel.app4android.widgets.PickerView.adapter;

/**
 * The items a WheelView shows: a fixed, indexed list whose items are drawn with toString().
 */
public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    /**
     * Position of the given item. What comes back for an item the adapter does not hold is up to
     * the adapter; WheelView.setCurrentItem clamps whatever it is given into the list.
     */
    int indexOf(T item);
}
