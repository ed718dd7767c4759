/*
 * Callback through which a colour picker hands back the chosen colour code string.
 */
package com.torrorel.app4android.ui.category.interfaces;

public interface ColorsInterface {
    void getColorCode(String color_code);
}
