/*
 * Request body reporting a scan count for a user, with an add flag and a count.
 */
package com.torrorel.app4android.pojos.torrorel_api;

public class ScanCount extends ApiInfo {
    private String user_id;
    private boolean add;
    private int count;
    public ScanCount(String api_key, String api_secret, String user_id, boolean add, int count)
    {
        // Replaces the credentials set by ApiInfo's initializers with the caller's values.
        this.api_key = api_key;
        this.api_secret = api_secret;
        this.user_id = user_id;
        this.add = add;
        this.count = count;
    }

}
