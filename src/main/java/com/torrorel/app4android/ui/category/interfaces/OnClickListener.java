/*
 * Single callback that receives the string value produced by a list-item click.
 */
package com.torrorel.app4android.ui.category.interfaces;

public interface OnClickListener {
    void onClicked(String value);
}
