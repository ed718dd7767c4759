/*
 * Lists the kinds of queued sync work, each with a stored numeric id and a priority number;
 * getActionById maps an id back to its action.
 */
package com.torrorel.app4android.services;

public enum SyncAction {

    ATTACHMENT_REMOVE(1, 11),
    ATTACHMENT_UPLOAD(2, 12),
    ATTACHMENT_DOWNLOAD(3, 13),
    RECEIPT_REMOVE(4, 14),
    RECEIPT_SYNC(5, 15),
    CONFIG_SYNC(6, 16),

    FULL_SYNC(9, 10);

    private int id;
    private int priority;

    SyncAction(int id, int priority) {
        this.id = id;
        this.priority = priority;
    }

    public int getId() {
        return this.id;
    }

    public int getPriority() {
        return priority;

    }

    /**
     * Searches all values in a loop; an unmatched id such as 7 or 8 falls back to FULL_SYNC.
     */
    public static SyncAction getActionById(int id) {
        for (SyncAction syncAction : SyncAction.values()) {
            if (syncAction.id == id)
                return syncAction;
        }
        return FULL_SYNC;
    }
}
