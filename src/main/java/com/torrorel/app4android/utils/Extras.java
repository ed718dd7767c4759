/*
 * Holds shared constant values: permission request codes, string keys, and two nested groups, with
 * integer request codes in Code and fixed strings in SS. Nothing here holds state or behaviour.
 * Each key or code only works if the code that writes it and the code that reads it use the same
 * value.
 */
package com.torrorel.app4android.utils;

public class Extras {

    /**
     * Distinct values, so a permission result callback can tell the camera request from the
     * storage request.
     */
    public static final int PERMISSIONS_REQUEST_CAMERA = 1;
    public static final int PERMISSION_REQUEST_STORAGE = 2;

    /**
     * String keys whose text must stay stable; if one changes, any reader still using the old
     * string no longer matches.
     */
    public static final String DATERANGE = "date_range";
    public static final String SORTBY = "SORTBY";
    public static final String FILTER = "filter";
    public static final String DISABLE = "disable";
    public static final String TIMES = "Time(s)";
    public static final String VALUE = "value";

    /**
     * Each of the three passcode keys is spelled the same as its constant name.
     */
    public static final String BUNDLE_STRING_PASSCODE_OPEN_APP = "BUNDLE_STRING_PASSCODE_OPEN_APP";
    public static final String BUNDLE_STRING_PASSCODE_OPEN_VIEW = "BUNDLE_STRING_PASSCODE_OPEN_VIEW";
    public static final String BUNDLE_STRING_PASSCODE_CHANGE = "BUNDLE_STRING_PASSCODE_CHANGE";

    public static final String INDEX = "index";

    public static final String DATA = "data";
    public static final String BOOLEAN_VALUE = "boolean_value";
    public static final String TITLE = "title";
    public static final String ID = "id";
    public static final String TYPE = "type";
    public static final String IS_COMING_FROM_RECEIPT_DETAIL = "is_coming_from_receipt_detail";
    public static final String DEBUG_MODE = "DEBUG_MODE";
    public static final String FIREBASE_MSG_TOKEN = "FIREBASE_MSG_TOKEN";
    public static final String IS_RECEIPT_EDIT = "is_receipt_edit";
    public static final String IS_LIST_BY_CREATE_TIME = "isListByCreateTime";
    public static final String EVENT_NAME = "event_name";

    /**
     * Declared as a non-static inner class, but its members are compile-time constants, so they
     * are read as Extras.Code.RequestCode with no instance.
     */
    public class Code {
        /**
         * Values run from 100 to 125 in steps of one with no repeats, so each case a result
         * handler checks is unique; a new code should take the next free number.
         */
        public static final int RequestCode = 100;
        public static final int ReponseOK = 101;
        public static final int RequestNoteCode = 102;
        public static final int RequestTotalCode = 103;
        public static final int RequestCategoryCode = 104;
        public static final int RequestAccountCode = 105;
        public static final int RequestTypeCode = 106;
        public static final int RequestStatusCode = 107;
        public static final int RequestMerchantCode = 108;
        public static final int RequestTagCode = 109;
        public static final int RequestFilterCode = 110;
        public static final int RequestDateCode = 111;
        public static final int RequestBillCode = 112;
        public static final int RequestSplitCode = 113;
        public static final int RequestScannedCode = 114;
        public static final int RequestWithReturnsCode = 115;
        public static final int RequestVerifiedCode = 116;
        public static final int RequestBusinessCode = 117;
        public static final int REQUEST_CODE_GALLERY = 118;
        public static final int REQUEST_CODE_CROP = 119;
        public static final int REQUEST_CODE_RETAKE = 120;
        public static final int REQUEST_CODE_ATTACH_OTHER = 121;
        public static final int REQUEST_CODE_COMING_FROM_RECEIPT_DETAIL = 122;
        public static final int REQUEST_CODE_COMING_FROM_SCAN = 123;
        public static final int REQUEST_CODE_ADD_NEW_CATEGORY = 124;
        public static final int RequestCurrencyCode = 125;
    }

    /**
     * Holds only fixed strings; like Code, it needs no instance to reach them.
     */
    public class SS {
        public static final String NONE = "None";
        /**
         * A two-character marker, "->", kept in one place so every user of it agrees.
         */
        public static final String CATEGORY_SEP = "->";
        /**
         * Kept as a string rather than a number, so comparisons against it are textual.
         */
        public static final String DB_VERSION = "4.0";
    }
}
