/*
 * Realm record of a named sync folder, keyed by name, holding a file id and its modification, run
 * and sync dates. Static helpers read the modification and run dates back from a Drive File
 * description, which can be a JSON object or semicolon-separated key=value pairs. Other helpers
 * check whether a folder name or description has a recognised form. getDescription writes only the
 * modification date as a key=value pair. updateLastModifiedDateLocally stamps the current UTC date
 * and saves the record through RealmUtils.
 */
package com.torrorel.app4android.pojos.realm;

import android.util.Pair;

import com.torrorel.app4android.services.GsonFactory;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.utils.DateUtil;
import com.torrorel.app4android.utils.UIUtil;
import com.google.api.services.drive.model.File;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TorrorelFolder extends RealmObject implements FileIdObject {

  /**
   * Not the key; records are identified by name.
   */
  private String file_id;
  @PrimaryKey
  private String name;
  private Date last_modified_date;
  private Date last_run_date;
  /**
   * Not read or written by the description helpers.
   */
  private Date last_sync_date;

  public TorrorelFolder(String name, String file_id, Date last_modified_date) {
    this.name = name;
    this.file_id = file_id;
    this.last_modified_date = last_modified_date;
  }

  public TorrorelFolder() {
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getFileId() {
    return file_id;
  }

  public void setFileId(String file_id) {
    this.file_id = file_id;
  }

  public Date getLast_modified_date() {
    return last_modified_date;
  }

  public Date getLast_run_date() {
    return last_run_date;
  }

  public void setLast_modified_date(Date last_modified_date) {
    this.last_modified_date = last_modified_date;
  }

  /**
   * Moves the modification date forward by 1000 ms, so 12:00:00 becomes 12:00:01, by calling
   * setTime on the held Date rather than through the setter.
   */
  public void addOneSecToLastModifiedDate() {
    this.last_modified_date.setTime(this.last_modified_date.getTime() + 1000);
  }

  public void setLast_run_date(Date last_run_date) {
    this.last_run_date = last_run_date;
  }

  /**
   * Returns an empty string when the date is null. Otherwise it returns last_modified_date=<date
   * in the yyyy-MM-dd'T'HH:mm:ss'Z' pattern>; last_run_date is never written here, although the
   * parser accepts it.
   */
  public String getDescription() {
    StringBuffer stringBuffer = new StringBuffer();
    Date lastModifiedDate = this.last_modified_date;
    if (lastModifiedDate != null) {
      stringBuffer.append("last_modified_date");
      stringBuffer.append("=");
      stringBuffer.append(DateUtil.formatDate(lastModifiedDate, "yyyy-MM-dd'T'HH:mm:ss'Z'"));
    }

    return stringBuffer.toString();
  }

  public static Pair<Date, Date> getDatefromDescription(String description) {
    // A JSON object is parsed whole by Gson into a temporary folder, and only its two dates are
    // returned.
    if (description.startsWith("{")) {
      TorrorelFolder torrorelFolder = GsonFactory.gson.fromJson(description, TorrorelFolder.class);
      return new Pair<>(torrorelFolder.getLast_modified_date(), torrorelFolder.getLast_run_date());
    }

    Date lastModifiedDate = null;
    Date lastRunDate = null;
    // Pairs are split on ";" and then "=". A piece without exactly one "=", such as "a=" or
    // "a=b=c", is ignored.
    String[] dateTemp = description.split(";");
    for (String date : dateTemp) {
      String[] values = (date.split("="));
      if (values.length == 2) {
        try {
          // Each pair is wrapped in a one-key JSON object so that Gson parses the date with the
          // same rules as the JSON form. Keys other than the two known names set neither date.
          JSONObject json = new JSONObject();
          json.put(values[0], values[1]);
          TorrorelFolder torrorelFolder = GsonFactory.gson.fromJson(json.toString(), TorrorelFolder.class);
          if (values[0].equals("last_modified_date")) {
            lastModifiedDate = torrorelFolder.getLast_modified_date();
          } else if (values[0].equals("last_run_date")) {
            lastRunDate = torrorelFolder.getLast_run_date();
          }
        } catch (JSONException e) {
          // A failing pair is logged and skipped, and the remaining pairs are still read.
          e.printStackTrace();
        }
      }
    }

    return new Pair<>(lastModifiedDate, lastRunDate);
  }

  /**
   * Text rejected by UIUtil.isValidText always fails. "Trash" and "GlobalData" accept any valid
   * text. "GlobalData+" needs text starting with "[" that contains last_modified_date, and every
   * other folder only needs that key to appear somewhere in the text.
   */
  public static boolean hasValidDescription(File file) {
    String description = file.getDescription();
    if (!UIUtil.isValidText(description)) {
      return false;
    }
    String folderName = file.getName();
    if (folderName.equals("Trash") || folderName.equals("GlobalData")) {
      return true;
    } else if (folderName.equals("GlobalData+")) {
      return description.startsWith("[") && description.contains("last_modified_date");
    } else {
      return description.contains("last_modified_date");
    }
  }

  /**
   * The three fixed names are matched exactly and case-sensitively; other names are accepted if
   * UIUtil classes them as attachment or receipt folders.
   */
  public static boolean isValidFolder(String folderName) {
    return folderName.equals("GlobalData+") || folderName.equals("GlobalData") || folderName.equals("Trash") ||
      UIUtil.isAttachmentFolder(folderName) || UIUtil.isReceiptFolder(folderName);
  }

  /**
   * Sets the date and saves it in one step, so the new date is persisted immediately.
   */
  public void updateLastModifiedDateLocally() {
    setLast_modified_date(DateUtil.getCurrentUTCDate());
    RealmUtils.addOrUpdate(this);
  }

  public Date getLast_sync_date() {
    return last_sync_date;
  }

  public void setLast_sync_date(Date last_sync_date) {
    this.last_sync_date = last_sync_date;
  }
}
