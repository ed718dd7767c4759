/*
 * Request body for registering a new user: it carries the CheckNewUser details, device type 2 and
 * a device token.
 */
package com.torrorel.app4android.pojos.torrorel_api;

import com.torrorel.app4android.models.requests.CheckNewUser;
import com.torrorel.app4android.utils.FileManager;

public class AddNewUser extends ApiInfo {
    private String device_token = "need_firebase_token";
    private int device_type = 2;
    private CheckNewUser checkNewUser;
    public AddNewUser(CheckNewUser checkNewUser)
    {
        this.checkNewUser = checkNewUser;
        // Always replaces the field's default with FileManager.registerToken as it stands at
        // construction time.
        this.device_token = FileManager.registerToken;
    }
}
