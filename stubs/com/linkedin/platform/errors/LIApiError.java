/* Stand-in for the LinkedIn SDK's LIApiError: a failed LinkedIn API call. */
package com.linkedin.platform.errors;

public class LIApiError extends Exception {

    public LIApiError(String message) {
        super(message);
    }
}
