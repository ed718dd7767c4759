/*
 * Plain bill holder, not stored in Realm and unchangeable after construction because it has no
 * setters, whose toString builds a multi-line label.
 */
package com.torrorel.app4android.pojos.realm;

public class Bill {
  private String bill_number;
  private String due_date;
  private boolean paid;


  public Bill(String bill_number, String due_date, boolean paid) {
    this.bill_number = bill_number;
    this.due_date = due_date;
    this.paid = paid;
  }

  public Bill() {
  }

  public String getBill_number() {
    return bill_number;
  }

  public String getDue_date() {
    return due_date;
  }

  public boolean isPaid() {
    return paid;
  }

  @Override
  public String toString() {
    StringBuffer stringBuffer = new StringBuffer();

    // The bill number line is skipped for null or empty values, the due date line only for null.
    // Paid is always written last with no trailing newline; for example ("12", null, true) gives
    // "***Bill #: 12\n***Paid: true".
    if (bill_number != null && !bill_number.isEmpty()) {
      stringBuffer.append("***Bill #: ");
      stringBuffer.append(bill_number);
      stringBuffer.append("\n");
    }

    if (due_date != null) {
      stringBuffer.append("***Due Date: ");
      stringBuffer.append(due_date);
      stringBuffer.append("\n");
    }

    stringBuffer.append("***Paid: ");
    stringBuffer.append(paid);

    return  stringBuffer.toString();
  }
}
