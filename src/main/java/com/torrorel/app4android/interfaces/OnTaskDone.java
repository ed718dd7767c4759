/*
 * Callback that reports a finished task with one int result.
 */
package com.torrorel.app4android.interfaces;

public interface OnTaskDone {
    void OnDone(int result);
}
