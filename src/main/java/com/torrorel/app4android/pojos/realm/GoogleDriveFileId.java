/*
 * Realm record that holds nothing but a file id string as its primary key, set only through the
 * constructor.
 */
package com.torrorel.app4android.pojos.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class GoogleDriveFileId extends RealmObject {

  @PrimaryKey
  private String id;

  public GoogleDriveFileId() {
  }

  public GoogleDriveFileId(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }
}
