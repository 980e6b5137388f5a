package com.android.vending.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Play's in-app billing service (the IInAppBillingService that the Play Store
 * app serves to "com.android.vending.billing.InAppBillingService.BIND") and for Play's purchase
 * dialog (BuyScreen). This machine has no Play Store, so the service is one in-process object.
 *
 * It answers unpaid: nothing is owned, and the purchase dialog closes cancelled (RESULT_CANCELED,
 * RESPONSE_CODE 1). Only a test's own recordPurchase call makes an item owned; after it the dialog
 * for that sku returns the purchase (RESULT_OK) and getPurchases lists it until it is consumed.
 * No Play signing key is held here: a purchase carries NO_SIGNATURE, which no public key verifies, so every
 * purchase stops at the app's signature check (and the backend stand-in refuses it too).
 * BuyScreen must be declared in the manifest as com.android.vending.billing.InAppBillingService$BuyScreen.
 */
public class InAppBillingService {

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_USER_CANCELED = 1;
    public static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    public static final int RESPONSE_ITEM_NOT_OWNED = 8;

    /** What stands where Play's signature would be: no Play key is held here, so nothing is signed. */
    static final String NO_SIGNATURE = "not-signed";

    private static InAppBillingService instance;

    private final List<OwnedPurchase> owned = new ArrayList<>();
    private int orderCount;

    public static synchronized InAppBillingService getInstance() {
        if (instance == null) {
            instance = new InAppBillingService();
        }
        return instance;
    }

    /** API 3 and later, for both one-time products ("inapp") and subscriptions ("subs"). */
    public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
        if (apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type))) {
            return RESPONSE_OK;
        }
        return RESPONSE_BILLING_UNAVAILABLE;
    }

    /** The Intent of the purchase dialog for sku (under BUY_INTENT), to be started for a result. */
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        Bundle answer = new Bundle();
        int response = isBillingSupported(apiVersion, packageName, type);
        answer.putInt(RESPONSE_CODE, response);
        // Real Play answers ITEM_ALREADY_OWNED (7) for a one-time item that is owned and not
        // consumed; here the dialog is offered anyway and hands back the same purchase.
        if (response == RESPONSE_OK) {
            Intent dialog = new Intent();
            dialog.setComponent(new ComponentName(packageName, BuyScreen.class.getName()));
            dialog.putExtra("packageName", packageName);
            dialog.putExtra("sku", sku);
            dialog.putExtra("type", type);
            dialog.putExtra("developerPayload", developerPayload);
            // The real service puts a PendingIntent under BUY_INTENT, started with
            // startIntentSenderForResult; here it is a plain Intent to start with
            // startActivityForResult.
            answer.putParcelable(BUY_INTENT, dialog);
        }
        return answer;
    }

    /**
     * Owned purchases of one type: skus, purchase data and signatures, in parallel lists.
     */
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type) {
        // There is no continuation token here, so every owned purchase comes back in one answer;
        // the real getPurchases takes and returns INAPP_CONTINUATION_TOKEN for paging.
        Bundle answer = new Bundle();
        int response = isBillingSupported(apiVersion, packageName, type);
        answer.putInt(RESPONSE_CODE, response);
        if (response != RESPONSE_OK) {
            return answer;
        }
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (OwnedPurchase purchase : owned) {
            if (purchase.itemType.equals(type)) {
                if (purchase.packageName == null) {
                    purchase.packageName = packageName;
                }
                String json = purchase.toJson();
                skus.add(purchase.sku);
                data.add(json);
                signatures.add(NO_SIGNATURE);
            }
        }
        answer.putStringArrayList(INAPP_PURCHASE_ITEM_LIST, skus);
        answer.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
        answer.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
        return answer;
    }

    /** Removes the owned purchase with this token; RESPONSE_ITEM_NOT_OWNED if there is none. */
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (OwnedPurchase purchase : owned) {
            if (purchase.token.equals(purchaseToken)) {
                owned.remove(purchase);
                return RESPONSE_OK;
            }
        }
        return RESPONSE_ITEM_NOT_OWNED;
    }

    /** Test-only: makes sku owned, as if the user had paid for it. Returns its purchaseToken. */
    public synchronized String recordPurchase(String itemType, String sku) {
        OwnedPurchase purchase = new OwnedPurchase();
        purchase.itemType = itemType;
        purchase.sku = sku;
        purchase.orderId = "GPA.local-" + (++orderCount);
        purchase.purchaseTime = System.currentTimeMillis();
        purchase.token = UUID.randomUUID().toString();
        owned.add(purchase);
        return purchase.token;
    }

    /**
     * The dialog's answer: the owned purchase of sku, now carrying this flow's developer payload,
     * or a user cancel when sku is not owned.
     */
    synchronized Intent finishPurchase(String packageName, String sku, String type, String developerPayload) {
        Intent result = new Intent();
        for (OwnedPurchase purchase : owned) {
            if (purchase.itemType.equals(type) && purchase.sku.equals(sku)) {
                purchase.packageName = packageName;
                purchase.developerPayload = developerPayload;
                String json = purchase.toJson();
                result.putExtra(RESPONSE_CODE, RESPONSE_OK);
                result.putExtra(INAPP_PURCHASE_DATA, json);
                result.putExtra(INAPP_DATA_SIGNATURE, NO_SIGNATURE);
                return result;
            }
        }
        result.putExtra(RESPONSE_CODE, RESPONSE_USER_CANCELED);
        return result;
    }

    private static class OwnedPurchase {
        String itemType;
        String sku;
        String orderId;
        String packageName;
        long purchaseTime;
        String developerPayload;
        String token;

        String toJson() {
            Map<String, Object> fields = new LinkedHashMap<>();
            fields.put("orderId", orderId);
            if (packageName != null) {
                fields.put("packageName", packageName);
            }
            fields.put("productId", sku);
            fields.put("purchaseTime", purchaseTime);
            fields.put("purchaseState", 0);
            if (developerPayload != null) {
                fields.put("developerPayload", developerPayload);
            }
            fields.put("purchaseToken", token);
            return new JSONObject(fields).toString();
        }
    }

    /**
     * Stand-in for Play's purchase dialog. There is no payment to take: it hands back the service's
     * answer for the sku at once (RESULT_OK with the purchase, or RESULT_CANCELED) and closes.
     */
    public static class BuyScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent request = getIntent();
            Intent result = getInstance().finishPurchase(request.getStringExtra("packageName"),
                    request.getStringExtra("sku"), request.getStringExtra("type"),
                    request.getStringExtra("developerPayload"));
            int response = result.getIntExtra(RESPONSE_CODE, RESPONSE_USER_CANCELED);
            setResult(response == RESPONSE_OK ? RESULT_OK : RESULT_CANCELED, result);
            finish();
        }
    }
}
