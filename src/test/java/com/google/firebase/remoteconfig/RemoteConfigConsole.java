/* Test support: the Remote Config console's part for the stand-in (stubs/com/google/firebase/remoteconfig):
   publishes the values that later fetches bring. */
package com.google.firebase.remoteconfig;

public final class RemoteConfigConsole {

    private RemoteConfigConsole() {
    }

    /**
     * A value as the console would publish it (null withdraws it); later fetches bring it.
     */
    public static void publish(String key, String value) {
        synchronized (FirebaseRemoteConfig.PUBLISHED) {
            if (value == null) {
                FirebaseRemoteConfig.PUBLISHED.remove(key);
            } else {
                FirebaseRemoteConfig.PUBLISHED.put(key, value);
            }
        }
    }
}
