package com.torrorel.app4android.utils;

/**
 * Server endpoints; the relative paths are appended to URL_API or URL_API_2.
 */
public class URLS {

    /**
     * Two hosts are used, each with its own API prefix, so a path is only valid together with its
     * matching base.
     */
    public static final String URL_BASE = "https://www.ledger-app.example";
    public static final String URL_API = URL_BASE + "/v2/api/";
    public static final String URL_BASE_2 = "https://api.ledger-app.example";
    public static final String URL_API_2 = URL_BASE_2 + "/api/";

    public static final String URL_USER_EMAIL = "users/";

    // for user checking and new registion.
    public static final String URL_USER_ADD = "users";

    /**
     * Paths with "~" stand for the current user in place of an id; the "~" is kept literally in
     * the path.
     */
    public static final String URL_USER_SCAN_COUNT = "users/~/scancount";

    public static final String URL_USER_SEND_OCR = "users/~/receipt";

    // for sharing something, referral code or something else.
    public static final String URL_USER_REFERRAL = "users/~/referral";

    public static final String URL_USER_PAYMENT = "users/~/pay";

    // for user log.
    public static final String URL_USER_LOG = "users/~/userlog";

    // for refresh the valid of inapp payment.
    public static final String URL_USER_VERIFY_RECEIPT = "users/~/verifyreceipt";

    // for user messages.
    public static final String URL_USER_MSG = "users/~/messages";

    public static final String URL_RECEIPT_EXPORT = "users/~/createreport";

    public static final String URL_OCR_PARSER = "receiptparser/ExtractReceiptDataForMobile";

}
