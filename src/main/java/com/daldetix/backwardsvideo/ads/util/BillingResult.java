package com.daldetix.backwardsvideo.ads.util;

/**
 * A billing service's response code; 0 is success.
 */
public class BillingResult {
    private final int response;

    public BillingResult(int response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == BillingHelper.RESPONSE_OK;
    }
}
