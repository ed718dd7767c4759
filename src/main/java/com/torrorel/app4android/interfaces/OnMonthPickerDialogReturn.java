/*
 * Callback that delivers a picked month and year as two ints.
 */
package com.torrorel.app4android.interfaces;

public interface OnMonthPickerDialogReturn {
    void OnData(int month, int year);
}
