package com.weltatra.yizhiliao.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails{
    String description;
    String productId;
    String title;
    String productType;
    String price;
    String itemType;
    String json;

    /**
     * Throws JSONException unless jsonSkuDetails is a JSON object. itemType is kept as given, while
     * productType comes from the "type" key.
     */
    public SkuDetails(String itemType, String jsonSkuDetails ) throws JSONException{
        this.itemType = itemType;
        json = jsonSkuDetails;
        JSONObject jo = new JSONObject(json);
        // optString gives an empty string, never null, for a missing key.
        productId = jo.optString("productId");
        productType = jo.optString("type");
        price = jo.optString("price");
        title = jo.optString("title");
        description = jo.optString("description");
    }

    public String getProductId(){
        return productId;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
