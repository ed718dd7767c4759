/* Stand-in for Twitter Kit's TwitterAuthClient: Twitter cannot be reached from here, so authorising
   always ends in the callback's failure, on the main thread. */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.failure(new TwitterException("Twitter sign-in failed: Twitter cannot be reached")));
    }
}
