package com.torrorel.app4android.models.base;

/**
 * The backend's answer to an ApiService call: "success" or "error", and a message saying what was
 * done or why the call was refused.
 */
public class ApiResult {
    private String status;
    private String message;

    public boolean isSuccess() {
        return "success".equals(status);
    }

    public String getMessage() {
        return message;
    }
}
