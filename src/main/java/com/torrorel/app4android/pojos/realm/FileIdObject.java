/*
 * Getter and setter for a stored file id, implemented by Attachment and TorrorelFolder.
 */
package com.torrorel.app4android.pojos.realm;

public interface FileIdObject {
  String getFileId();

  void setFileId(String fileId);
}
