/*
 * Realm record of one attachment file, keyed by its name, that links the file to a receipt, a
 * Drive file and folder, a download URL, a modification date and three sync flags. The receipt id
 * is derived from the name by UIUtil whenever the name is set through a constructor or
 * setAttachmentName. The three booleans are stored separately and converted to and from a single
 * DownloadStatus value. getClearDownloadStatus combines that status with the modification date to
 * give a three-way answer.
 */
package com.torrorel.app4android.pojos.realm;

import com.torrorel.app4android.pojos.DownloadStatus;
import com.torrorel.app4android.utils.DateUtil;
import com.torrorel.app4android.utils.UIUtil;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Attachment extends RealmObject implements FileIdObject {

  @PrimaryKey
  private String attachmentName;
  private String receiptId;
  private String downloadUrl;
  private String driveFileId;
  private String driveFolderId;
  private Date lastModifiedDate;
  private long fileSize;
  private boolean downloaded;
  private boolean uploading;
  private boolean uploaded;

  public Attachment() {
  }

  public Attachment(String attachmentName, String downloadUrl, String driveFileId, Date lastModifiedDate) {
    this.attachmentName = attachmentName;
    // receiptId has no setter of its own, so the only way to change it is to change the name
    // through setAttachmentName.
    receiptId = UIUtil.getReceiptIdFromAttachmentName(attachmentName);
    this.downloadUrl = downloadUrl;
    this.driveFileId = driveFileId;
    this.lastModifiedDate = lastModifiedDate;
  }

    /**
     * Takes a folder id instead of a date, so lastModifiedDate stays null until
     * setLastModifiedDate is called.
     */
    public Attachment(String attachmentName, String downloadUrl, String driveFileId, String driveFolderId) {
        this.attachmentName = attachmentName;
        receiptId = UIUtil.getReceiptIdFromAttachmentName(attachmentName);
        this.downloadUrl = downloadUrl;
        this.driveFileId = driveFileId;
        this.driveFolderId = driveFolderId;
    }

  public String getAttachmentName() {
    return attachmentName;
  }

  public void setAttachmentName(String attachmentName) {
    this.attachmentName = attachmentName;
    // Re-derives receiptId so it stays in step with the new primary key.
    this.receiptId = UIUtil.getReceiptIdFromAttachmentName(attachmentName);
  }

  public String getDownloadUrl() {
    return downloadUrl;
  }

  public void setDownloadUrl(String downloadUrl) {
    this.downloadUrl = downloadUrl;
  }

  public String getFileId() {
    return driveFileId;
  }

 public void setFileId(String driveFileId) {
    this.driveFileId = driveFileId;
  }

    public String getDriveFolderId() {
        return driveFolderId;
    }

    public void setDriveFolderId(String driveFolderId) {
        this.driveFolderId = driveFolderId;
    }

  public String getReceiptId() {
    return receiptId;
  }

  public Date getLastModifiedDate() {
    return lastModifiedDate;
  }

  public void setLastModifiedDate(Date lastModifiedDate) {
    this.lastModifiedDate = lastModifiedDate;
  }

  /**
   * Splits the status into the three persisted flags; getDownloadStatus rebuilds it in the order
   * downloaded, uploaded, uploading, which differs from the order the fields are declared in.
   */
  public void setDownloadStatus(DownloadStatus downloadStatus) {
    this.downloaded = downloadStatus.isDownloaded();
    this.uploaded = downloadStatus.isUploaded();
    this.uploading = downloadStatus.isUploading();
  }

  public DownloadStatus getDownloadStatus() {
    return DownloadStatus.getValue(this.downloaded, this.uploaded, this.uploading);
  }

  /**
   * The index is parsed from the name on every call and is not stored.
   */
  public int getIndex() {
    return UIUtil.getIndexFromAttachmentName(attachmentName);
  }

  /**
   * Returns one of three values. It gives null for ALL_CREATE or RECEIPT_READY_TO_UPDATE when
   * DateUtil says the date is within the download range, and false for those two statuses outside
   * it. Every other status, including ones not listed, gives true, so callers must handle null as
   * well as true and false.
   */
  public Boolean getClearDownloadStatus() {
    DownloadStatus downloadStatus = getDownloadStatus();
    switch (downloadStatus) {
      case ALL_CREATE:
      case RECEIPT_READY_TO_UPDATE:
        if (DateUtil.isWithinDownloadRange(lastModifiedDate)) {
          return null;
        }
        return false;
      case ALL_SYNCED:
      case ATTACHMENT_NOT_DOWNLOADED:
      case ALL_REMOVE_LOCAL:
      default:
        return true;
    }
  }
}
