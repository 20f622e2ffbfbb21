/*
 * Stand-in for the sticker library's in-app billing helper (the store's billing service is not available here):
 * the outcome of a billing call, a response code (0 = OK) and a message.
 */
package com.evnonex.stickerlib.inapp_util;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message + " (response: " + response + ")";
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
