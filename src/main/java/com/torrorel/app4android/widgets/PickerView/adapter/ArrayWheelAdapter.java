package com.torrorel.app4android.widgets.PickerView.adapter;

import java.util.List;

/**
 * Wheel items taken from a list, shown in list order. The list is used as given, not copied.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter<T> {
    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    /**
     * Null for a position outside the list.
     */
    @Override
    public T getItem(int index) {
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return null;
    }

    /**
     * -1 when the list does not hold the item.
     */
    @Override
    public int indexOf(T item) {
        return items.indexOf(item);
    }
}
