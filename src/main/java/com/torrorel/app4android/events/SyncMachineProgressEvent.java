/*
 * Progress event pairing a text with current and total counts.
 */
package com.torrorel.app4android.events;

// SyncMachine Progress
public class SyncMachineProgressEvent {
    private int progressCurrent;
    private int progressTotal;
    private String progressText;
    public SyncMachineProgressEvent(String text, int current, int total){
        progressText = text;
        progressCurrent = current;
        progressTotal = total;
    }

    public String getProgressText() {
        return progressText;
    }
    public int getProgressCurrent() {
        return progressCurrent;
    }
    /**
     * Gives the completed fraction, e.g. 3 of 12 gives 0.25. Because the division is done in
     * double, a total of 0 yields Infinity or NaN instead of throwing.
     */
    public double getProgress(){
        return progressCurrent*1.0 / progressTotal;
    }
}
