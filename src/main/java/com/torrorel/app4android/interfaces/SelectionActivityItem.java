/*
 * Describes one row of a selection list, giving the text shown, the value it stands for, whether
 * it is disabled, and an optional color and icon.
 */
package com.torrorel.app4android.interfaces;

public interface SelectionActivityItem {
    String getShowText();
    String getValueText();
    boolean isDisable();

    /**
     * In the implementations shown, getShowColor and getShowIcon return 0 when the matching has
     * flag is false, so check hasColor or hasIcon before using the value.
     */
    boolean hasColor();
    int getShowColor();

    boolean hasIcon();
    int getShowIcon();
}
