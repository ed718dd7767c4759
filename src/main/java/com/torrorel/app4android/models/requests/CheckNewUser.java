/*
 * Request body that identifies a user and device, built from a UserParameter and posted by
 * ApiService.getUserInfo.
 */
package com.torrorel.app4android.models.requests;

import com.torrorel.app4android.pojos.torrorel_api.ApiInfo;
import com.torrorel.app4android.utils.SharedPrefUtils;

public class CheckNewUser extends ApiInfo {

    private UserParameter user;
    private String device_token;
    private int device_type=2;
    private String app_ver;
    private String os_ver;

    public CheckNewUser(UserParameter user, String os, String app) {
        this.user = user;
        // The push token is read from shared preferences when the object is built, so a token
        // saved later is not picked up by this instance.
        this.device_token = SharedPrefUtils.read("FIREBASE_MSG_TOKEN");
        this.app_ver=app;
        this.os_ver=os;
    }
}
