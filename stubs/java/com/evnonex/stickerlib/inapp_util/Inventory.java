/*
 * Stand-in for the sticker library's in-app billing helper (the store's billing service is not available here):
 * the purchases owned, by sku. Nothing is ever bought here, so the stand-in's inventory is empty.
 */
package com.evnonex.stickerlib.inapp_util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }
}
