/* Stand-in for Twitter Kit's TwitterSession: a signed-in Twitter user. The stand-in sign-in always
   fails, so none is ever made. */
package com.twitter.sdk.android.core;

public final class TwitterSession {

    private TwitterSession() {
    }
}
