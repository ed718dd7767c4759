/* Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a plain Service base. No messaging
   server is reachable here, so no token or message ever arrives. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
