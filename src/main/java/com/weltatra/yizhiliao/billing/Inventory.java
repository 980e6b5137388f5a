/*
 * Sku-keyed map of verified owned purchases, filled only from within the billing package.
 */
package com.weltatra.yizhiliao.billing;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The owned purchases found by BillingHelper.queryInventoryAsync, by sku.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new LinkedHashMap<>();

    /** Null when sku is not owned. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        // A second purchase with the same sku replaces the first, and the LinkedHashMap keeps the
        // first insertion's position.
        purchases.put(purchase.getSku(), purchase);
    }
}
