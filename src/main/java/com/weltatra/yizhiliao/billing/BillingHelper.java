/*
 * Wraps the billing service for one-time products: it checks support, starts purchase screens,
 * verifies purchase signatures and consumes owned products. One helper holds a single service
 * reference and public key, both set in startSetup. It also holds an async-operation flag guarded
 * by the object's monitor, which the caller's thread and worker threads both touch. Queries run on
 * a new thread each time, consumes on one shared single-thread executor, and their results are
 * posted to the main looper unless dispose ran first. A purchase spans two calls:
 * launchPurchaseFlow stores the request code and listener, and handleActivityResult matches and
 * clears them.
 */
package com.weltatra.yizhiliao.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In-app billing through Google Play's billing service, in the style of Google's IabHelper
 * sample. startSetup must succeed before anything else. The async operations (inventory query,
 * consumes, purchase flow) run one at a time: starting one while another is in progress throws
 * BillingException, except that consumes asked for while one runs are queued and run in turn.
 * Listeners of the async operations are called on the main thread. A purchase
 * flow ends in handleActivityResult, which the Activity calls from its onActivityResult.
 * Purchases whose signature does not verify against the public key are not accepted.
 */
public class BillingHelper {

    /**
     * Play's response codes start at 0; the helper's own codes are negative, so both fit in one
     * BillingResult without clashing.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLINGHELPER_BAD_RESPONSE = -1002;
    public static final int BILLINGHELPER_VERIFICATION_FAILED = -1003;
    public static final int BILLINGHELPER_USER_CANCELLED = -1005;
    public static final int BILLINGHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int BILLINGHELPER_MISSING_TOKEN = -1007;
    public static final int BILLINGHELPER_UNKNOWN_ERROR = -1008;

    public static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Every call to the service passes this version.
     */
    private static final int API_VERSION = 3;

    /**
     * The application context, so the helper keeps no Activity alive; it supplies the package name
     * for every service call.
     */
    private final Context context;
    private final String base64PublicKey;
    /**
     * Posts listener calls from worker threads to the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private InAppBillingService service;
    private PublicKey publicKey;
    private boolean setupDone;
    /**
     * Checked on the main thread just before a posted result is delivered, so results that finish
     * after dispose are dropped.
     */
    private boolean disposed;
    /** Name of the async operation in progress, null when none is. */
    private String asyncOperation;
    /** Runs the consumes one after another; consumesPending counts those asked for and not yet done. */
    private final ExecutorService consumeQueue = Executors.newSingleThreadExecutor();
    private int consumesPending;

    /**
     * Together these describe a pending purchase flow; purchaseListener is non-null only between a
     * started purchase screen and its handled result.
     */
    private int requestCode;
    private PurchaseFinishedListener purchaseListener;

    public BillingHelper(Context ctx, String base64PublicKey) {
        this.context = ctx.getApplicationContext();
        this.base64PublicKey = base64PublicKey;
    }

    /**
     * Checks that the billing service supports API 3 for one-time products. A failure goes to the
     * listener; success makes the helper usable. A key that is not a base64 RSA public key is
     * kept as none, so that no purchase verifies.
     */
    public void startSetup(SetupFinishedListener listener) {
        checkNotDisposed();
        if (setupDone) {
            throw new IllegalStateException("Billing helper is already set up.");
        }
        // The key is parsed before the support check, so publicKey is set even when setup then
        // fails.
        publicKey = generatePublicKey(base64PublicKey);
        service = InAppBillingService.getInstance();
        String packageName = context.getPackageName();
        int response = service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
        // On failure setupDone stays false, so every later operation throws IllegalStateException.
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onSetupFinished(new BillingResult(response, "Error checking for billing v3 support."));
            return;
        }
        setupDone = true;
        listener.onSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /** After this the helper can't be used again, and pending async results are dropped. */
    public void dispose() {
        setupDone = false;
        service = null;
        purchaseListener = null;
        disposed = true;
    }

    /**
     * Buys a one-time product: starts Play's purchase screen for a result with requestCode. The
     * listener is called from handleActivityResult, or at once when Play refuses to start the purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseFinishedListener listener,
                                   String developerPayload) throws BillingException {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        // The flag is set before asking Play, so a query or consume started meanwhile throws. When
        // Play refuses, the flag is cleared at once and the listener is called on the caller's
        // thread.
        flagStartAsync("launchPurchaseFlow");
        Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP,
                developerPayload);
        int response = buyIntentBundle.getInt(InAppBillingService.RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            flagEndAsync();
            listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item " + sku), null);
            return;
        }
        Intent buyIntent = buyIntentBundle.getParcelable(InAppBillingService.BUY_INTENT);
        // Saved before the screen starts so that handleActivityResult can match the result to this
        // flow.
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        act.startActivityForResult(buyIntent, requestCode);
    }

    /**
     * Returns false unless a purchase flow waits for this request code. Otherwise ends the flow
     * and tells its listener: the verified purchase, a user cancel (BILLINGHELPER_USER_CANCELLED)
     * or the failure.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // This check comes before the disposed check: dispose nulls purchaseListener, so a result
        // arriving after dispose returns false instead of throwing.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        checkNotDisposed();
        checkSetupDone("handleActivityResult");
        // The flag is cleared and the listener is taken and nulled before any callback. The
        // listener may therefore start another operation, and a repeated result for the same code
        // returns false.
        flagEndAsync();
        PurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (data == null) {
            listener.onPurchaseFinished(new BillingResult(BILLINGHELPER_BAD_RESPONSE, "Null data in purchase result"), null);
            return true;
        }
        // A missing response extra counts as OK, leaving resultCode to decide.
        int responseCode = data.getIntExtra(InAppBillingService.RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(InAppBillingService.INAPP_DATA_SIGNATURE);
        // Example: RESULT_OK with response 3 takes the second branch and reports code 3;
        // RESULT_CANCELED reports BILLINGHELPER_USER_CANCELLED whatever the response extra holds.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                listener.onPurchaseFinished(new BillingResult(BILLINGHELPER_UNKNOWN_ERROR,
                        "Purchase data or signature missing from the purchase result"), null);
                return true;
            }
            Purchase purchase;
            try {
                // The purchase is parsed before verification, so a verification failure can name
                // the sku.
                purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
            } catch (JSONException e) {
                listener.onPurchaseFinished(new BillingResult(BILLINGHELPER_BAD_RESPONSE,
                        "Failed to parse purchase data."), null);
                return true;
            }
            if (!verifyPurchase(purchaseData, dataSignature)) {
                listener.onPurchaseFinished(new BillingResult(BILLINGHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), null);
                return true;
            }
            listener.onPurchaseFinished(new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onPurchaseFinished(new BillingResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new BillingResult(BILLINGHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onPurchaseFinished(new BillingResult(BILLINGHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Reads the owned one-time products on a worker thread.
     * Only owned purchases are read: querySkuDetails and moreSkus ask for product details, which
     * nothing reads, so none are fetched.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryListener listener) throws BillingException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // Copied to a local so the worker keeps the service even if dispose nulls the field
        // meanwhile.
        final InAppBillingService billingService = service;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh Inventory per query; a failed query still delivers it, empty or partly
                // filled.
                final Inventory inventory = new Inventory();
                int response = queryPurchases(billingService, inventory, ITEM_TYPE_INAPP);
                final BillingResult result = response == BILLING_RESPONSE_RESULT_OK
                        ? new BillingResult(response, "Inventory refresh successful.")
                        : new BillingResult(response, "Error refreshing inventory (querying owned items).");
                // Cleared on the worker before posting, so a new operation may already start
                // before this listener runs.
                flagEndAsync();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!disposed) {
                            listener.onQueryInventoryFinished(result, inventory);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Consumes an owned one-time product on a worker thread, so that it can be bought again.
     * Consumes asked for while one runs wait their turn.
     */
    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) throws BillingException {
        checkNotDisposed();
        checkSetupDone("consume");
        synchronized (this) {
            // Only the first consume of a run takes the flag. If another operation holds it, the
            // throw comes before the count is raised, so the count stays right.
            if (consumesPending == 0) {
                flagStartAsync("consume");
            }
            consumesPending++;
        }
        final InAppBillingService billingService = service;
        consumeQueue.execute(new Runnable() {
            @Override
            public void run() {
                final BillingResult result = consume(billingService, purchase);
                synchronized (BillingHelper.this) {
                    // Example: consumes A and B asked for together raise the count to 2; A's end
                    // brings it to 1 and B's end to 0, which clears the flag.
                    if (--consumesPending == 0) {
                        flagEndAsync();
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!disposed) {
                            listener.onConsumeFinished(purchase, result);
                        }
                    }
                });
            }
        });
    }

    private BillingResult consume(InAppBillingService billingService, Purchase purchase) {
        String token = purchase.getToken();
        // Purchase reads the token with optString, so purchase JSON without purchaseToken gives an
        // empty token and ends here without calling the service.
        if (TextUtils.isEmpty(token)) {
            return new BillingResult(BILLINGHELPER_MISSING_TOKEN,
                    "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        int response = billingService.consumePurchase(API_VERSION, context.getPackageName(), token);
        if (response == BILLING_RESPONSE_RESULT_OK) {
            return new BillingResult(response, "Successful consume of sku " + purchase.getSku());
        }
        return new BillingResult(response, "Error consuming sku " + purchase.getSku());
    }

    /**
     * Adds the owned purchases of itemType whose signatures verify. Returns Play's response code,
     * or BILLINGHELPER_VERIFICATION_FAILED when any signature did not verify.
     */
    private int queryPurchases(InAppBillingService billingService, Inventory inventory, String itemType) {
        Bundle owned = billingService.getPurchases(API_VERSION, context.getPackageName(), itemType);
        int response = owned.getInt(InAppBillingService.RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return response;
        }
        // The two lists are read as parallel: signature i belongs to purchase data i.
        ArrayList<String> dataList = owned.getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST);
        ArrayList<String> signatureList = owned.getStringArrayList(InAppBillingService.INAPP_DATA_SIGNATURE_LIST);
        boolean verificationFailed = false;
        for (int i = 0; i < dataList.size(); i++) {
            String purchaseData = dataList.get(i);
            String signature = signatureList.get(i);
            // An unverified purchase is left out but the loop goes on, so the inventory may hold
            // the verified ones while the code reports failure.
            if (!verifyPurchase(purchaseData, signature)) {
                verificationFailed = true;
                continue;
            }
            try {
                inventory.addPurchase(new Purchase(itemType, purchaseData, signature));
            } catch (JSONException e) {
                // A parse failure stops the loop; purchases added before it stay in the inventory.
                return BILLINGHELPER_BAD_RESPONSE;
            }
        }
        return verificationFailed ? BILLINGHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
    }

    /** Whether signature is Play's SHA1withRSA signature of purchaseData under the public key. */
    private boolean verifyPurchase(String purchaseData, String signature) {
        // Without a usable key nothing verifies, so every purchase is rejected.
        if (publicKey == null || TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // The data bytes use the platform's default charset.
            sig.update(purchaseData.getBytes());
            // Malformed base64 throws IllegalArgumentException, which is caught below as a failed
            // check.
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /** Null unless key is a base64-encoded X.509 RSA public key. */
    private static PublicKey generatePublicKey(String key) {
        try {
            // X509EncodedKeySpec expects the DER-encoded SubjectPublicKeyInfo bytes.
            byte[] decoded = Base64.decode(key, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decoded));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("Billing helper was disposed of, so it cannot be used.");
        }
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("Billing helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Synchronized because worker threads end operations while the caller's thread starts them, so
     * the check and the set must be one step.
     */
    private synchronized void flagStartAsync(String operation) throws BillingException {
        if (asyncOperation != null) {
            throw new BillingException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
    }

    private synchronized void flagEndAsync() {
        asyncOperation = null;
    }

    /** Thrown when an async operation is started while another one is in progress. */
    public static class BillingException extends Exception {
        /**
         * A checked exception, so callers must handle a busy helper.
         */
        public BillingException(String message) {
            super(message);
        }
    }

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }
}
