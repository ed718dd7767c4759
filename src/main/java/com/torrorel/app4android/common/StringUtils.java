/*
 * Holds shared string values: image resolution labels, mileage unit and reminder status labels, a
 * default reminder time, two keys whose values match their names, and support contact details.
 */
package com.torrorel.app4android.common;

public class StringUtils {
    /**
     * These fields are not final, so any code can reassign them at runtime.
     */
    public static String IMG_RESOLUTION_FULL_SIZE = "Full Size";
    public static String IMG_RESOLUTION_HIGH = "High";
    public static String IMG_RESOLUTION_MEDIUM = "Medium";
    public static String IMG_RESOLUTION_SMALL = "Small";

    public static String  SETTING_MILEAGE_UNIT_KM = "KM";
    public static String  SETTING_MILEAGE_UNIT_MILE = "Mile";

    public static String SETTING_REMINDER_STATUS_ON = "On";
    public static String SETTING_REMINDER_STATUS_OFF = "Off";

    /**
     * Written in 12-hour form with an AM or PM suffix.
     */
    public static String SETTING_REMINDER_DEFAULT_TIME = "08:00 PM";

    public static String PACKAGE_EXPIRATION_DATE = "PACKAGE_EXPIRATION_DATE";
    public static String PACKAGE_TITLE = "PACKAGE_TITLE";

    public static String WEB_SITE_TORROREL = "http://www.app-service.example";

    public static String SUPPORT_EMAIL = "support@app-service.example";
    public static String SUPPORT_EMAIL_SUBJECT = "App Feedback";
}
