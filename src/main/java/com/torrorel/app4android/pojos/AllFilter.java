/*
 * Selection item for an "all" choice, showing the given text with no color or icon.
 */
package com.torrorel.app4android.pojos;

import com.torrorel.app4android.interfaces.SelectionActivityItem;

public class AllFilter implements SelectionActivityItem{
    private String showText;
    /**
     * Sentinel value returned by getValueText, so callers can tell the "all" row apart from real
     * values.
     */
    public final static String ALLVALUE="all_seleceted";

    public AllFilter(String showText) {
        this.showText=showText;
    }

    @Override
    public String getShowText() {
        return showText;
    }

    @Override
    public int getShowColor() {
        return 0;
    }

    @Override
    public int getShowIcon() {
        return 0;
    }

    @Override
    public String getValueText() {
        // Returns the sentinel whatever text is shown.
        return ALLVALUE;
    }

    @Override
    public boolean hasColor() {
        return false;
    }

    @Override
    public boolean hasIcon() {
        return false;
    }

    @Override
    public boolean isDisable() {
        return false;
    }
}
