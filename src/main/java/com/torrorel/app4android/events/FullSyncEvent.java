/*
 * Immutable event describing a full-sync phase through three independent flags for start, progress
 * and end, plus a max value. The constructor always overwrites the default max of 1 and logs all
 * four values at debug level each time an event is built.
 */
package com.torrorel.app4android.events;

import android.util.Log;

public class FullSyncEvent{
    private static String TAG = "FullSyncEvent";

    private boolean isEnd;
    private boolean isProgress;
    private boolean isStart;
    private int max = 1;

    public FullSyncEvent(int max, boolean isStart, boolean isProgress, boolean isEnd){
        this.max = max;
        this.isStart = isStart;
        this.isProgress = isProgress;
        this.isEnd = isEnd;
        Log.d(TAG, "FullSyncEvent: " + max+","+isStart+","+isProgress+","+isEnd);
    }

    public int getMax() {
        return max;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public boolean isProgress() {
        return isProgress;
    }

    public boolean isStart() {
        return isStart;
    }
}
