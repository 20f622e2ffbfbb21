/*
 * Stand-in for the sticker library's in-app billing helper (the store's billing service is not available here):
 * one purchase, its sku and the developer payload it was bought with.
 */
package com.evnonex.stickerlib.inapp_util;

public class Purchase {

    private final String sku;
    private final String developerPayload;

    public Purchase(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
