/*
 * STAND-IN, part of the in-app billing stand-in (see IabHelper): the outcome of one call.
 */
package com.quadanex.pixelfilter.inapp;

public class IabResult {
    private final int response;

    /**
     * Keeps only the code and no message.
     */
    public IabResult(int response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }
}
