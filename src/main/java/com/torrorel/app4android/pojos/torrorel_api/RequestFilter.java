/*
 * A plain holder with no getters, filled once by its constructor and turned into JSON by Gson.
 * Gson uses the field names as JSON keys, which is why they are written in snake_case.
 */
package com.torrorel.app4android.pojos.torrorel_api;

import java.util.List;

/**
 * The filter part of an export request: the selected lists, the date range (yyyy-MM-dd) on the
 * chosen date field, and the flag filters as "true"/"false" text, each business and verified flag
 * paired with its negation.
 */
public class RequestFilter {
    private List<String> accounts;
    private List<String> merchants;
    private List<String> statuses;
    private List<String> tags;
    private List<String> categories;
    private List<String> types;
    /**
     * These dates are Strings, not Dates, so the shared Gson date format does not touch them; the
     * caller must format them before building the filter.
     */
    private String from_date;
    private String to_date;
    private String keyword;
    private String date_field;
    /**
     * Gson leaves out null fields unless serializeNulls is set, so a flag or list passed as null
     * drops its key from the request entirely.
     */
    private String business;
    private String non_business;
    private String verified;
    private String non_verified;
    private String scanned;
    private String split;
    private String bill;
    private String with_returns;

    /**
     * The constructor stores the list references it is given. Most parameters are Strings in a
     * fixed order, so swapping two of them still compiles and sends the wrong filter.
     */
    public RequestFilter(List<String> accounts, List<String> merchants, List<String> statuses, List<String> tags,
                         List<String> categories, List<String> types, String from_date, String to_date, String keyword,
                         String date_field, String business, String non_business, String verified, String non_verified,
                         String scanned, String split, String bill, String with_returns) {
        this.accounts = accounts;
        this.merchants = merchants;
        this.statuses = statuses;
        this.tags = tags;
        this.categories = categories;
        this.types = types;
        this.from_date = from_date;
        this.to_date = to_date;
        this.keyword = keyword;
        this.date_field = date_field;
        this.business = business;
        this.non_business = non_business;
        this.verified = verified;
        this.non_verified = non_verified;
        this.scanned = scanned;
        this.split = split;
        this.bill = bill;
        this.with_returns = with_returns;
    }
}
