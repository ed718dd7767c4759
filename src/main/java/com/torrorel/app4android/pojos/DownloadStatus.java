/*
 * Lists five sync states, each defined by three flags: downloaded, uploaded and uploading.
 * getValue maps a flag combination back to its state. No two states share a combination.
 */
package com.torrorel.app4android.pojos;

public enum DownloadStatus {
    ALL_CREATE(true, false, false),
    RECEIPT_READY_TO_UPDATE(true, true, true),
    ALL_SYNCED(true, true, false),
    ATTACHMENT_NOT_DOWNLOADED(false, true, false),
    ALL_REMOVE_LOCAL(false, false, false);

    /**
     * Fixed per constant by its constructor arguments.
     */
    private final boolean downloaded;
    private final boolean uploaded;
    private final boolean uploading;

    DownloadStatus(boolean downloaded, boolean uploaded, boolean uploading) {
        this.downloaded = downloaded;
        this.uploaded = uploaded;
        this.uploading = uploading;
    }

    public boolean isDownloaded() {
        return this.downloaded;
    }

    public boolean isUploaded() {
        return this.uploaded;
    }

    public boolean isUploading() {
        return this.uploading;
    }

    /**
     * Returns the constant whose three flags all match. The three combinations with uploading set
     * but downloaded or uploaded unset match no constant and return null.
     */
    public static DownloadStatus getValue(boolean downloaded,boolean uploaded,boolean uploading){
        for (DownloadStatus downStatus : DownloadStatus.values()) {
            if(downStatus.isDownloaded()==downloaded&&
                    downStatus.isUploaded() == uploaded&&
                    downStatus.isUploading() == uploading){
                return downStatus;
            }
        }
        return null;
    }
}
