/*
 * Finds unconsumed Google Play purchases of the app's commodities and consumes them.
 * requestCommodities fetches the commodity list on a background task. Its result fills
 * commodityIds, then queryPurchases starts billing setup, queries the inventory for those ids and
 * calls consumeAsync for each purchase found. The commodity list is the state shared between these
 * steps, and the consume listener only logs the outcome.
 */
package com.weltatra.yizhiliao.util;

import android.content.Context;
import android.text.TextUtils;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseAsyncTask;
import com.weltatra.yizhiliao.entity.Commodities;
import com.weltatra.yizhiliao.result.CommondyResult;
import com.weltatra.yizhiliao.billing.BillingHelper;
import com.weltatra.yizhiliao.billing.BillingResult;
import com.weltatra.yizhiliao.billing.Inventory;
import com.weltatra.yizhiliao.billing.Purchase;

import java.util.ArrayList;
import java.util.List;

public class PurchaseChecker {

    private Context context;

    BillingHelper billingHelper;

    /**
     * Filled by CommodityRequest and read by the inventory query; entries build up across requests
     * and duplicates are kept.
     */
    private List<String> commodityIds = new ArrayList<String>();

    public PurchaseChecker(Context applicationContext){

        this.context = applicationContext;
        // The billing key is read from the google_pay_id string resource.
        String base64EncodedPublicKey = context.getResources().getString(R.string.google_pay_id);
        billingHelper = new BillingHelper(context, base64EncodedPublicKey);
    }

    public void requestCommodities(){
        new CommodityRequest(context, "").execute(ApiUrls.getCommoditiesUrl(0));
    }

    BillingHelper.QueryInventoryListener queryListener =new BillingHelper.QueryInventoryListener() {

        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
           LogUtils.logDebug("CheckGooglePurchases", "Query inventory finished.");

            if (billingHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                return;
            }

            // For each commodity id the inventory lookup gives null when no purchase of it is
            // held, and that id is skipped.
            for (String commodityId: commodityIds){
                Purchase purchase = inventory.getPurchase(commodityId);
                boolean mIsPremium = (purchase != null);
                LogUtils.logDebug("CheckGooglePurchases","User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

                if(purchase != null){
                    LogUtils.logDebug("CheckGooglePurchases","We have gas. Consuming it.");
                    if(billingHelper!=null) {
                        try {
                            billingHelper.consumeAsync(inventory.getPurchase(commodityId), consumeListener);
                            LogUtils.logDebug("CheckGooglePurchases","PURCHASE_DATA:" + purchase.getPurchaseData());
                            purchase.getSignature();
                        } catch (BillingHelper.BillingException e) {e.printStackTrace();}
                    }
                }
            }
        }
    };

    
    /**
     * Logs the result only; nothing is provisioned here on success.
     */
    BillingHelper.ConsumeFinishedListener consumeListener = new BillingHelper.ConsumeFinishedListener() {

        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {

            LogUtils.logDebug("CheckGooglePurchases", "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (billingHelper == null) return;

            if (result.isSuccess()) {
                LogUtils.logDebug("CheckGooglePurchases","Consumption successful. Provisioning.");
            }

            LogUtils.logDebug("CheckGooglePurchases", "End consumption flow.");
        }
    };

    /**
     * The inventory query is started from the setup callback, so it runs only after setup
     * succeeds; setup errors are printed and dropped.
     */
    private void queryPurchases(){
        {
            try{
                if(billingHelper==null) return;
                billingHelper.startSetup(new BillingHelper.SetupFinishedListener(){
                    @Override
                    public void onSetupFinished(BillingResult result) {
                        if(!result.isSuccess()) return;
                        if(billingHelper==null) return;
                        try {
                            billingHelper.queryInventoryAsync(true, commodityIds , queryListener);
                        } catch (BillingHelper.BillingException e) {e.printStackTrace();}
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    class CommodityRequest extends BaseAsyncTask{

        /**
         * Runs as a GET with an empty user id and with showNetWrongDialog and showConnectDialog
         * cleared.
         */
        public CommodityRequest(Context context, String user_id) {
            super(context, user_id);
            this.showNetWrongDialog = false;
            this.showConnectDialog = false;
        }

        @Override
        protected int getRequestType() {
            return HTTP_GET;
        }

        @Override
        protected void parseServerResult(String jsonStr) {
            // An empty response or a result without data leaves the list unchanged and starts no
            // purchase query.
            if(!TextUtils.isEmpty(jsonStr)){
                CommondyResult result = GsonUtils.fromJson3(jsonStr, CommondyResult.class);
                if(result!=null && result.getData()!=null){
                    for(Commodities commodities: result.getData().getCommodities()){
                        commodityIds.add(commodities.getUid());
                    }
                  queryPurchases();
                }
            }
        }
    }
}
