/*
 * Request body carrying a user_id alongside the API credentials inherited from ApiInfo.
 */
package com.torrorel.app4android.pojos.torrorel_api;

public class VerifyReceipt extends ApiInfo {
    private String user_id;
}
