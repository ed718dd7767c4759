/*
 * Event wrapping the SyncItem passed at construction, which getEvent() returns unchanged.
 */
package com.torrorel.app4android.events;

import com.torrorel.app4android.services.SyncItem;

public class SyncMachineFinishEvent {
    private SyncItem event;
    public SyncMachineFinishEvent(SyncItem event){
        this.event = event;

    }

    public SyncItem getEvent() {
        return event;
    }
}
