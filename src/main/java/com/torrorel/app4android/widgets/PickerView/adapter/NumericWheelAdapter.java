package com.torrorel.app4android.widgets.PickerView.adapter;

/**
 * Every whole number from minValue to maxValue, both included, in ascending order; for example
 * 1924 to 2124 gives 201 items with 1924 at position 0.
 */
public class NumericWheelAdapter implements WheelAdapter<Integer> {
    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    /**
     * Null for a position outside the range.
     */
    @Override
    public Integer getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return minValue + index;
        }
        return null;
    }

    /**
     * A value outside the range gives the position of the nearer end, so a year past the range
     * shows its last year rather than its first.
     */
    @Override
    public int indexOf(Integer item) {
        if (item == null) {
            return 0;
        }
        int value = Math.max(minValue, Math.min(maxValue, item));
        return value - minValue;
    }
}
