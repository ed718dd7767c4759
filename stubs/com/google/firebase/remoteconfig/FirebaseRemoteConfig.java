/* Stand-in for Firebase Remote Config (the old calls): answers from the defaults it was given. No
   Remote Config server is reachable here: a fetch brings only the values published from outside the
   app (PUBLISHED: the console's part, none unless a test publishes one), and activateFetched puts that
   in force over the defaults. */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    static final Map<String, String> PUBLISHED = new HashMap<>();

    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> fetched = new HashMap<>();
    private Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings configSettings =
            new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        configSettings = settings;
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(configSettings);
    }

    /**
     * Replaces the defaults; each value is kept as its text, as the real one does.
     */
    public synchronized void setDefaults(Map<String, Object> values) {
        defaults.clear();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        synchronized (PUBLISHED) {
            Map<String, String> values = new HashMap<>(PUBLISHED);
            synchronized (this) {
                fetched = values;
            }
        }
        return Tasks.forResult(null);
    }

    /**
     * Puts the last fetched values in force in place of the ones active before; true when any were
     * fetched.
     */
    public synchronized boolean activateFetched() {
        active = fetched;
        return !active.isEmpty();
    }

    /**
     * The active value for the key, else its default, or "" when there is neither.
     */
    public synchronized String getString(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value == null ? "" : value;
    }
}
