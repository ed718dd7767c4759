/*
 * Saves each refreshed Firebase Cloud Messaging token to shared preferences under
 * FIREBASE_MSG_TOKEN, replacing the previous one.
 */
package com.torrorel.app4android;

import android.util.Log;

import com.torrorel.app4android.utils.SharedPrefUtils;
import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onNewToken(String s) {
        Log.d(TAG, "Refreshed token: " + s);
        SharedPrefUtils.save("FIREBASE_MSG_TOKEN", s);
    }
}
