/* Stand-in for Twitter Kit's Twitter: set up at app start; Twitter itself is not reachable here. */
package com.twitter.sdk.android.core;

import android.content.Context;
import android.util.Log;

public final class Twitter {

    private Twitter() {
    }

    public static void initialize(Context context) {
        Log.i("Twitter", "Stand-in Twitter Kit: Twitter cannot be reached, sign-in will fail");
    }
}
