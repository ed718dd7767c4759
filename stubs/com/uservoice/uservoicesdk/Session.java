/* Stand-in for the UserVoice SDK's Session: holds the Config given to UserVoice.init. */
package com.uservoice.uservoicesdk;

import android.content.Context;

public class Session {

    private static final Session INSTANCE = new Session();

    private Config config;

    private Session() {
    }

    public static Session getInstance() {
        return INSTANCE;
    }

    /**
     * The Config given to UserVoice.init, or null before it.
     */
    public synchronized Config getConfig(Context context) {
        return config;
    }

    synchronized void setConfig(Config config) {
        this.config = config;
    }
}
