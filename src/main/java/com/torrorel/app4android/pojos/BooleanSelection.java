/*
 * Selection item whose shown text and value are both the given name.
 */
package com.torrorel.app4android.pojos;

import com.torrorel.app4android.interfaces.SelectionActivityItem;

public class BooleanSelection implements SelectionActivityItem {

    private String name;

    public BooleanSelection(String name){

        this.name=name;

    }

    @Override
    public String getShowText() {
        return name;
    }

    @Override
    public String getValueText() {
        return name;
    }

    @Override
    public boolean isDisable() {
        return false;
    }

    /**
     * Reports that it has a color while getShowColor returns 0, so callers that check hasColor
     * receive 0 as the color.
     */
    @Override
    public boolean hasColor() {
        return true;
    }

    @Override
    public int getShowColor() {
        return 0;
    }

    @Override
    public boolean hasIcon() {
        return false;
    }

    @Override
    public int getShowIcon() {
        return 0;
    }
}
