/*
 * Immutable pair of a response code and a message; success means exactly code 0.
 */
package com.weltatra.yizhiliao.billing;

/**
 * Outcome of a billing operation: Play's response code (0 is success, 1 user cancel, ...) or one
 * of BillingHelper's own negative codes, with a message for logs and alerts.
 */
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        // The code is appended to the message: (0, "Success") gives "Success (response: 0)", and
        // toString puts "BillingResult: " in front of that.
        this.message = message + " (response: " + response + ")";
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == BillingHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message;
    }
}
