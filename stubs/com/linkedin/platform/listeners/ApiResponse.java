/* Stand-in for the LinkedIn SDK's ApiResponse: a successful API answer (never made here: LinkedIn
   cannot be reached). */
package com.linkedin.platform.listeners;

public final class ApiResponse {

    private ApiResponse() {
    }
}
