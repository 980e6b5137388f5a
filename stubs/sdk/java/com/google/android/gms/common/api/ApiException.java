package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' ApiException: a failed call with its status code.
 */
public class ApiException extends Exception {

    private final int statusCode;

    /**
     * Play services builds ApiException from a Status object; here the code and message are passed
     * in directly.
     */
    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
