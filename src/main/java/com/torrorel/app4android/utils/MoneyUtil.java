/*
 * Formats an amount with grouping separators and as many decimal places as the account setting
 * asks for.
 */
package com.torrorel.app4android.utils;

import com.torrorel.app4android.pojos.realm.AccountSetting;

import java.text.DecimalFormat;

public class MoneyUtil {

    public static String parseToThousand(double value){

        int digit = AccountSetting.getDecimalDigit();

        DecimalFormat formatter = new DecimalFormat("#,###");

        // Digits 0 to 3 each pick a pattern, and any other value falls back to no decimals. For
        // 1234.56, digit 2 gives "1,234.56" and digit 0 gives "1,235"; the separator symbols
        // follow the default locale.
        switch (digit){

            case 0:
                formatter = new DecimalFormat("#,###");
                break;
            case 1:
                formatter = new DecimalFormat("#,##0.0");
                break;
            case 2:
                formatter = new DecimalFormat("#,##0.00");
                break;
            case 3:
                formatter = new DecimalFormat("#,##0.000");
                break;
            default:
                formatter = new DecimalFormat("#,###");
                break;

        }

        return formatter.format(value);
    }
}
