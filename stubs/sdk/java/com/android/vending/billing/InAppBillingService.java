package com.android.vending.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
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
 * Purchase data is signed (SHA1withRSA) with Play's key for this app. The app checks it with the
 * public half, R.string.google_pay_id, which must be:
 * MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAkP9KzGTqmwzAfw0ME1T/LECqQPOsQoUkvauufvtqmKeAt9eSHhXUvdmAa65O2u3PfVzQ+YeWySvsQhNt9RyctqUCfDyrTFp5Uh+GKBLCB/6yhUe4/59UnD/KLKD5d8MfLGLUoR0XvBVr/zTu235WKvnbmmjTtPoQ74uey+9mkQRUXUr1vxlQMDiEe6Ou88W55vSEj4JD8EFGmdlvWPMcIeP57XqE37weY457PSjDn3ZwQtCevW/88iVgOYWmQJOSjY/WFYh1vEDl/PwowwY1Y2OKkK+XdlNlqCoLXdrlHsBGTxGpP+G+GadTV0k2lmGk5gxI5iw1JCsmD4CbPrcGZQIDAQAB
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

    /** PKCS#8 private key Play signs this app's purchases with; never leaves the stand-in. */
    private static final String SIGNING_KEY =
            "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCQ/0rMZOqbDMB/DQwTVP8sQKpA86xChSS9q65++2qYp4C3"
            + "15IeFdS92YBrrk7a7c99XND5h5bJK+xCE231HJy2pQJ8PKtMWnlSH4YoEsIH/rKFR7j/n1ScP8osoPl3wx8sYtShHRe8FWv/"
            + "NO7bflYq+duaaNO0+hDvi57L72aRBFRdSvW/GVAwOIR7o67zxbnm9ISPgkPwQUaZ2W9Y8xwh4/nteoTfvB5jjns9KMOfdnBC"
            + "0J69b/zyJWA5haZAk5KNj9YViHW8QOX8/CjDBjVjY4qQr5d2U2WoKgtd2uUewEZPEak/4b4Zp1NXSTaWYaTmDEjmLDUkKyYP"
            + "gJs+twZlAgMBAAECggEAAkEwSOwSOrEgtpR5JKr0nImeTmeJT2ah5URHOdivsW6zEXsL3dMuXVUX2Aup5vQG/wIcrzEzn/ed"
            + "8zld+iGt+wOnIitHoAs/QLNNN6uXABXTTPaKMIkXylzE/z/x1bH60i9eYKBnZgGsIColMPizKCt9vJ9JGJv4RQS6j3jTTq4W"
            + "e+cChWlXr55dBO+eHA4eIns3DDdf7tryT+Jl8YF61Na/dH5iKX2XFMHGe94kWe9tFiHF6NDmBXw/JBVgxTTjkl5tyIKizQyd"
            + "oUp25HncCfWpbJPAZKZztTBhbIFOa64Dhrgsf5qmTL2YhYywDMmfqjEi4WTEHuxiTwdYm2rFcQKBgQDKoevIrme64b4rbZyH"
            + "W7bAb8VYB5YPkCp296aevlm3hSLRH9wpQX+rEZiDvYQYOzsylIbGhVp+WAfX7gDnDiw/VWUI79HbJLLVK+D3ymjLE11Gm40y"
            + "lwr0Ya7SI/CPeI+JF50MgnVCShk4Un33lD/5wktIKe4PALRZspG7drut3QKBgQC3L26SpSyv5AG3BYGbjisZHGjx2uCFkNYC"
            + "zA/L6Kw4hFBBvOHJTXHnc/tcct8qBHN4bmQaf3m/9qeKQfMsCfRvRakadpZH/Mb5LDxJcW/e9HZQ43zWNcqohhrSFG1pn7GA"
            + "+bvB4owtljKwc50/9y2hfxm3H6GEOPoj6dKPohkGKQKBgBf3FJLUhbIllr8+JIAhybhyv61MoGPQ0iTl30/xBV1eIqMHGJvM"
            + "glPyLc6O8HuJLdQqmtIJ3Y0Jzkuse3DYTUVkTSHEc1ZuvbPWj7Hev4wdCzAZn5Z3JLWIhAuYcpAVWyyEnW9oUoP3jYoKv5kz"
            + "cGmSoCK1ytD9bVcadn/saAAFAoGAcErFL2PNZu0QGA9qCd82kCgYNNoFdBr69a/9pvO0TtjdEc8lYW71+fnhBiTspCciWZri"
            + "BlRKX+Blh50x4bcgfe1n4e775JkRp8D0G9lLyJJ2zNMGvZEv7+p1Gn6nK25XM0bjT9D+ORuvavcUWBe/gxYUv2rGafU7cTRu"
            + "fNnTGTECgYEAj9wKBUDKph6fPGY+DLEIrC5GQmUvKYCSvOkDqRc+fvfCknG7cnVoL2O1zq6Ttwp6KTDQEJTE4dFEnyWLmJRq"
            + "Q+7lM0O91KBAmESCw1fnM7XN3YDFceoqXUeAtA9UIp4igjDVQlAA4qo3RLbQvg8NPv2ZIBExCLNhETT+fpUQnn8=";

    private static InAppBillingService instance;

    private final List<OwnedPurchase> owned = new ArrayList<>();
    /** Tokens of every purchase ever recorded, consumed ones included. */
    private final List<String> knownTokens = new ArrayList<>();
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
        if (response == RESPONSE_OK) {
            Intent dialog = new Intent();
            dialog.setComponent(new ComponentName(packageName, BuyScreen.class.getName()));
            dialog.putExtra("packageName", packageName);
            dialog.putExtra("sku", sku);
            dialog.putExtra("type", type);
            dialog.putExtra("developerPayload", developerPayload);
            answer.putParcelable(BUY_INTENT, dialog);
        }
        return answer;
    }

    /**
     * Owned purchases of one type: skus, signed purchase data and signatures, in parallel lists.
     */
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type) {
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
                signatures.add(sign(json));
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
        knownTokens.add(purchase.token);
        return purchase.token;
    }

    /** Whether Play issued this purchaseToken (asked by the backend before it credits a purchase). */
    public synchronized boolean isKnownPurchase(String purchaseToken) {
        return knownTokens.contains(purchaseToken);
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
                result.putExtra(INAPP_DATA_SIGNATURE, sign(json));
                return result;
            }
        }
        result.putExtra(RESPONSE_CODE, RESPONSE_USER_CANCELED);
        return result;
    }

    private static String sign(String data) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(SIGNING_KEY, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(key);
            signature.update(data.getBytes());
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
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
     * answer for the sku at once (RESULT_OK with the signed purchase, or RESULT_CANCELED) and closes.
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
