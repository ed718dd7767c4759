/*
 * Maps each receipt kind to a stored integer code and a label string resource;
 * getReceiptTypeByIndex turns a stored code back into a constant, and getList gives the kinds
 * offered for selection.
 */
package com.torrorel.app4android.ui;

import com.torrorel.android.R;

public enum ReceiptType {
    INCOME(2, R.string.new_receipt_income),
    EXPENSE(1, R.string.new_receipt_expense),
    TRANSFER(3, R.string.new_receipt_transfer),
    REFUND(4, R.string.new_receipt_refund),
    ;
    public int mType;
    private int res;

    ReceiptType(int type, int res) {
        this.mType = type;
        this.res = res;
    }

    public int getType() {
        return mType;
    }

    public int getRes() {
        return res;
    }

    // All types except the last one (REFUND)
    public static ReceiptType[] getList() {
        // The size three must equal values().length-1, since the loop fills one slot per constant
        // except the last in declaration order.
        ReceiptType[] list = new ReceiptType[3];
        for (int i = 0; i < ReceiptType.values().length-1; i++) {
            list[i] = values()[i];
        }
        return list;
    }

    public static ReceiptType getReceiptTypeByIndex(int index) {
        for (ReceiptType type : ReceiptType.values()) {
            if (type.getType() == index) {
                return type;
            }
        }
        // Any code with no match, such as 0 or 5, falls back to EXPENSE.
        return EXPENSE;
    }
}
