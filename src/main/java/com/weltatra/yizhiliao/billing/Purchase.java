/*
 * Holds one purchase record, parsing its JSON once in the constructor and keeping the raw text and
 * signature unchanged.
 */
package com.weltatra.yizhiliao.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Play reports it: the signed purchase JSON, its signature and the fields read
 * from the JSON. itemType is "inapp".
 */
public class Purchase {
    String itemType;
    String sku;
    String token;
    String originalJson;
    String signature;

    /**
     * Throws JSONException unless jsonPurchaseInfo is a JSON object.
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        JSONObject jo = new JSONObject(originalJson);
        // optString gives an empty string for a missing key, so sku and token are never null;
        // BillingHelper tests the token for emptiness instead.
        sku = jo.optString("productId");
        token = jo.optString("purchaseToken");
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    /** The signed purchase JSON, as sent for server verification. */
    public String getPurchaseData() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
