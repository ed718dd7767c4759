/*
 * Names the kinds of receipt deletion, plus an ERROR constant; no constant carries data.
 */
package com.torrorel.app4android.pojos;

public enum ReceiptDeleteType {
    DELETE_REGULAR_EXPENSE_RECEIPT,
    DELETE_REGULAR_INCOME_RECEIPT,
    DELETE_REGULAR_TRANSFER_RECEIPT,
    DELETE_REGULAR_REFUND_RECEIPT,
    DELETE_REGULAR_SPLIT_RECEIPT,
    ERROR
}
