/* Stand-in for the LinkedIn SDK's ApiListener. */
package com.linkedin.platform.listeners;

import com.linkedin.platform.errors.LIApiError;

public interface ApiListener {

    void onApiSuccess(ApiResponse response);

    void onApiError(LIApiError error);
}
