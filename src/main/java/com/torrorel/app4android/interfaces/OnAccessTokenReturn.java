/*
 * Callback that hands back a single String result to the caller.
 */
package com.torrorel.app4android.interfaces;

public interface OnAccessTokenReturn {
    public void OnReturn(String result);
}
