/*
 * Realm record for one queued sync task, keyed by the target's id; the action is kept as its
 * numeric id and decoded on read.
 */
package com.torrorel.app4android.services;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SyncItem extends RealmObject {

    @PrimaryKey
    private String id;

    private int mSyncAction;

    private int priority;

    public String getId() {
        return id;
    }

    public SyncAction getmSyncAction() {
        return SyncAction.getActionById(mSyncAction);
    }

    public SyncItem() {
        super();
    }

    public SyncItem(String id, SyncAction action) {
        super();
        this.id = id;
        this.mSyncAction = action.getId();
        // Priority is fixed from the action when the item is created.
        this.priority = action.getPriority();
    }
}
