/*
 * Collects shared constants: integer codes for screens, receipt types, packages and share targets,
 * plus a currency symbol, a notification channel id, a store link and bundle keys.
 */
package com.torrorel.app4android.common;

public class Constants {
    public static final String DEFAULT_CURRENCY = "$";
    public static final String DEFAULT_NOTIFICATION_CHANNEL = "torrorel_channel";
    /**
     * Codes in separate groups reuse values; for example UI_PACKAGE_DETAIL and
     * RECEIPT_TYPE_EXPENSE are both 1, so compare a code only against its own group.
     */
    public static final int UI_PACKAGE_DETAIL = 1;
    public static final int RECEIPT_TYPE_EXPENSE = 1;
    public static final int RECEIPT_TYPE_INCOME = 2;
    /**
     * Setting screen codes run from 3 to 12 without repeats.
     */
    public static final int UI_SETTING_PASSCODE = 3;
    public static final int UI_SETTING_MERCHANT = 4;
    public static final int UI_SETTING_PASSCODE_CHECK = 5;
    public static final int UI_SETTING_NEW_MERCHANT = 6;
    public static final int UI_SETTING_BUDGET = 7;
    public static final int UI_SETTING_REMINDER = 8;
    public static final int UI_SETTING_GMAIL_RECEIPT = 9;
    public static final int UI_SETTING_ABOUT_US = 10;
    public static final int UI_SETTING_SWITCH_GOOGLE_DRIVE = 11;
    public static final int UI_SETTING_REFERRAL = 12;

    /**
     * Package ids are not contiguous; 4 to 6 are not defined here.
     */
    public static final int PACKAGE_ID_LEGACY_UNLIMITED_RECEIPTS = 3;
    public static final int PACKAGE_ID_PRO_INDIVIDUAL_TRIAL = 7;
    public static final int PACKAGE_ID_PRO_INDIVIDUAL_MONTHLY = 8;
    public static final int PACKAGE_ID_PRO_INDIVIDUAL_YEARLY = 9;
    public static final int PACKAGE_ID_PRIME_BUSINESS_MONTHLY = 10;
    public static final int PACKAGE_ID_PRIME_BUSINESS_YEARLY = 11;
    public static final int PACKAGE_ID_PRIME_BASIC_MONTHLY = 12;
    public static final int PACKAGE_ID_PRIME_BASIC_YEARLY = 13;

    public static final String NEW_APP_LINK = "https://play.google.com/store/apps/details?id=com.torrorel.android.cloud";


    /**
     * Share codes start at 100, clear of the smaller codes above.
     */
    public static final int SHARE_FACEBOOK_CODE = 100;
    public static final int SHARE_TWITTER_CODE = 101;
    public static final int SHARE_GOOGLE_CODE = 102;
    public static final int SHARE_LINKEDIN_CODE = 103;

    /**
     * Because the name matches android.os.Bundle, code that uses both must qualify one of them.
     */
    public class Bundle {
        public static final String MERCHANT_OBJECT = "merchant";
        public static final String MERCHANT_IS_EDITING = "is_editing";
    }
}
