/* Stand-in for the LinkedIn SDK's APIHelper: LinkedIn's API cannot be reached from here, so every
   request reports an error. */
package com.linkedin.platform;

import android.content.Context;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;

import org.json.JSONObject;

public final class APIHelper {

    private static APIHelper instance;

    private APIHelper() {
    }

    public static synchronized APIHelper getInstance(Context context) {
        if (instance == null) {
            instance = new APIHelper();
        }
        return instance;
    }

    public void postRequest(Context context, String url, JSONObject body, ApiListener listener) {
        listener.onApiError(new LIApiError("LinkedIn cannot be reached: " + url));
    }
}
