/*
 * Callback that delivers a single String of dialog data to the caller.
 */
package com.torrorel.app4android.interfaces;

public interface OnDialogInfoReturn {
    public void OnData(String data);
}
