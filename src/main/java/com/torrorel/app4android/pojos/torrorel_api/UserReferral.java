/*
 * Request body pairing referral_by with referral_to, plus the inherited API credentials.
 */
package com.torrorel.app4android.pojos.torrorel_api;

public class UserReferral extends ApiInfo {
    private String referral_by;
    private String referral_to;
}
