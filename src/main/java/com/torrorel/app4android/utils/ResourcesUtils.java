package com.torrorel.app4android.utils;

import android.content.Context;

import com.torrorel.app4android.ui.ReceiptType;

public class ResourcesUtils {

    /**
     * The stored type code (ReceiptType.getType) of a receipt type named as a filter stores it
     * ("Income", "Expense", "Transfer", "Refund", i.e. FilterType names) or as its label reads;
     * 0 when nothing matches.
     */
    public static int getStringId(Context context, String name) {
        for (ReceiptType type : ReceiptType.values()) {
            if (type.name().equalsIgnoreCase(name) || context.getString(type.getRes()).equalsIgnoreCase(name)) {
                return type.getType();
            }
        }
        return 0;
    }
}
