/* Stand-in for Twitter Kit's Tweet model: a posted status (never made here: posting always fails). */
package com.twitter.sdk.android.core.models;

public class Tweet {
}
