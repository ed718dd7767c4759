package com.torrorel.app4android.services;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Shared Gson instances. Dates are written and read as "yyyy-MM-dd'T'HH:mm:ss'Z'" in the
 * device's time zone; the app keeps its stored dates shifted to UTC wall-clock time
 * (DateUtil.getUTCDate), so the text comes out in UTC, as the Drive descriptions and the server
 * use it.
 */
public class GsonFactory {
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    public static final Gson gson = new GsonBuilder()
            .setDateFormat(DATE_FORMAT)
            .create();

    /**
     * Serializes and reads only fields marked @Expose (the category upload keeps local fields
     * out).
     */
    public static final Gson gsonExpose = new GsonBuilder()
            .setDateFormat(DATE_FORMAT)
            .excludeFieldsWithoutExposeAnnotation()
            .create();
}
