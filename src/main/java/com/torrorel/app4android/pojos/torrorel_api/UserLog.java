/*
 * Request body for a user log entry: device id, IP address, coordinates and user id, with device
 * type 2.
 */
package com.torrorel.app4android.pojos.torrorel_api;

public class UserLog extends ApiInfo {

    private String device_id;
    private String device_token = "need_firebase_token";
    private int device_type = 2;
    private String ip_address;
    private double latitude;
    private double longitude;
    private String user_id;

}
