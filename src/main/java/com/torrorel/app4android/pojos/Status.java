/*
 * Lists receipt item sub-statuses, each paired with a display label, and names the subset returned
 * by getEnableStatus.
 */
package com.torrorel.app4android.pojos;

/**
 * receipt item's sub-status<br>
 */
public enum Status {
  Normal("Normal"),
  Deleted("Deleted"),
  Split("Split"),
  Not_Processed("Not Processed"),
  OCR_Not_Processed("OCR Not Processed"),
  NOT_A_RECEIPT("Not A Receipt"),
  Refunded("Refunded"),
  Paid("Paid"),
  ;

  public String statusName;

  Status(String name) {
    statusName = name;
  }

  /**
   * Builds a new array on each call, so a caller can change it without affecting later calls.
   */
  public static Status[] getEnableStatus(){
    return new Status[]{Normal,Paid};
  }
}
