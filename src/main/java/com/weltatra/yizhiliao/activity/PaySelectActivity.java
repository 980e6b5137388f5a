/*
 * Lets the user buy coin packages. Every network callback posts a message to uiHandler, and
 * doHandler acts on it, so the UI changes in one place. initUIandEvent reads the pay type, the
 * top-up total and the broadcaster from the intent, starts billing setup only for pay type 0, and
 * loads the packages with CommodityTask. A tap runs createOrder, then message 101, then startPay.
 * A Play purchase comes back through onActivityResult to purchaseFinishedListener and then
 * notifyPurchase, which ends in 102 (consume, reload the profile, then 105) or in 103/104.
 * selectedCommodity and billingHelper link these steps.
 */
package com.weltatra.yizhiliao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.adapter.CommodityAdapter;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.BaseAsyncTask;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.billing.BillingHelper;
import com.weltatra.yizhiliao.billing.BillingResult;
import com.weltatra.yizhiliao.billing.Purchase;
import com.weltatra.yizhiliao.entity.Commodities;
import com.weltatra.yizhiliao.result.BaseResult;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.result.CommondyResult;
import com.weltatra.yizhiliao.result.VipCreaDateResult;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.DialogUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.LogUtils;
import com.weltatra.yizhiliao.util.PrefsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buys coins. It lists the coin packages; a tap creates an order on the server and pays it the
 * way "pay_type" says: 0 Google Play (then the purchase is sent to the server, and kept under
 * "errorder" for a retry when that fails), 1 UniPin and 2 UniPin DCB (PayWebActivity), 3 Codapay
 * (WebActivity).
 */
public class PaySelectActivity extends BaseActivity {
    /**
     * Request code for the Play purchase flow; billingHelper uses it to recognise its own result
     * in onActivityResult.
     */
    private static final int REQUEST_PURCHASE = 10001;

    private ListView listview;
    private List<Commodities> commodities = new ArrayList<>();
    private CommodityAdapter adapter;
    /**
     * Any value outside 0–3 creates the order, after which startPay does nothing with it.
     */
    private int payType;
    /**
     * Handed to the adapter as its first top-up count; it is 0 when the extra is absent.
     */
    private long totalInpour;
    /**
     * The broadcaster whose screen led here; sent with the order as its referee.
     */
    private String broadcaster;
    /**
     * Set on each tap before the order request; startPay reads its uid and price once message 101
     * arrives.
     */
    private Commodities selectedCommodity;
    private BillingHelper billingHelper;
    /**
     * Becomes true only when setup reports success. Until then, or after a failed setup,
     * createOrder refuses Google Play orders.
     */
    private boolean billingReady = false;

    @Override
    protected int layoutRes() {
        return R.layout.activity_listview;
    }

    @Override
    protected void preAttachEvent() {

    }

    @Override
    protected void initUIandEvent() {
        initStatusBar();
        // An intent without "pay_type" means Google Play.
        payType = getIntent().getIntExtra("pay_type", 0);
        totalInpour = getIntent().getLongExtra("total_inpour", 0);
        broadcaster = getIntent().getStringExtra("broadcaster");
        ((TextView) findViewById(R.id.top_bar_titleTv)).setText(R.string.charge_tag);
        listview = (ListView) findViewById(R.id.listview);
        adapter = new CommodityAdapter(this, commodities);
        adapter.setFirstTopUpCount(totalInpour);
        listview.setAdapter(adapter);
        if (payType == 0) {
            setupBilling();
        }
        // The package list is fetched for every pay type, with 0 passed to the URL builder.
        new CommodityTask(this, "").execute(ApiUrls.getCommoditiesUrl(0));
    }

    private void setupBilling() {
        billingHelper = new BillingHelper(this, getString(R.string.google_pay_id));
        try {
            // Setup finishes later through the listener, so a tap that comes before it finds
            // billingReady still false.
            billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
                @Override
                public void onSetupFinished(BillingResult result) {
                    LogUtils.logDebug("PaySelectActivity", "Setup finished: " + result);
                    billingReady = result.isSuccess();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.top_bar_backImg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter maps the tapped row to its package.
                createOrder(adapter.getCommodity(position));
            }
        });
    }

    private void createOrder(Commodities commodity) {
        // The check runs before any order is created, so Google Play taps while billing is
        // unavailable reach no server.
        if (payType == 0 && !billingReady) {
            showToastMSg(getString(R.string.not_support_google_pay));
            return;
        }
        selectedCommodity = commodity;
        DialogUtils.showLoading(this);
        // Creates the order for the package uid, with the broadcaster as referee and payType as
        // method. Both outcomes go to uiHandler: 101 carries the raw reply, and 104 shows the
        // network error.
        ApiService.getInstance().createOrder(commodity.getUid(), broadcaster, payType, new HttpCallback() {
            @Override
            public void onSuccess(String s) {
                uiHandler.obtainMessage(101, s).sendToTarget();
            }

            @Override
            public void onFailure(Map<String, ?> map) {
                uiHandler.obtainMessage(104).sendToTarget();
            }
        });
    }

    /**
     * Pays the created order with the chosen method.
     */
    private void startPay(String orderId) {
        switch (payType) {
            case 0:
                try {
                    // The product id is the package uid. The order JSON is passed as the purchase
                    // payload, and REQUEST_PURCHASE lets onActivityResult route the result back to
                    // purchaseFinishedListener.
                    billingHelper.launchPurchaseFlow(this, selectedCommodity.getUid(), REQUEST_PURCHASE,
                            purchaseFinishedListener, buildOrderJson(orderId));
                } catch (BillingHelper.BillingException e) {
                    e.printStackTrace();
                    // A flow that cannot start shows the same toast as unavailable billing.
                    showToastMSg(getString(R.string.not_support_google_pay));
                }
                break;
            case 1:
            case 2:
                // UniPin and UniPin DCB share one payment page, which is told the pay type.
                PayWebActivity.start(this, orderId, selectedCommodity.getPrice(), payType);
                break;
            case 3:
                Intent intent = new Intent(this, WebActivity.class);
                // Codapay opens in the generic web screen with a URL built from the order id and
                // the package price.
                intent.putExtra("url", ApiUrls.getCodapayUrl(orderId, selectedCommodity.getPrice()));
                startActivity(intent);
                break;
        }
    }

    /**
     * The developer payload names the order, e.g. {"orderId":"123"}.
     */
    private String buildOrderJson(String orderId) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If put throws, the payload is "{}".
        return jo.toString();
    }

    /**
     * Called by billingHelper after handleActivityResult receives the flow's result.
     */
    BillingHelper.PurchaseFinishedListener purchaseFinishedListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            LogUtils.logDebug("PaySelectActivity", "Purchase finished: " + result + ", purchase: " + purchase);
            // A failed result or a missing purchase ends here. A user cancel gets the cancel text,
            // and anything else gets the helper's own message.
            if (result.isFailure() || purchase == null) {
                if (result.getResponse() == BillingHelper.BILLINGHELPER_USER_CANCELLED) {
                    showToastMSg(getString(R.string.pay_cancle));
                } else {
                    showToastMSg(result.getMessage());
                }
                return;
            }
            // Only a successful purchase with data reaches the server notification.
            notifyPurchase(purchase);
        }
    };

    /**
     * Sends the purchase to the server, which credits the coins. When that fails the purchase is
     * stored under "errorder" so that AccountActivity and MainActivity can send it again.
     */
    private void notifyPurchase(final Purchase purchase) {
        DialogUtils.showLoading(this);
        // Sends the purchase data and its signature as Play returned them; only a reply with
        // result 0 counts as credited.
        ApiService.getInstance().signInWith(purchase.getPurchaseData(), purchase.getSignature(), new HttpCallback() {
            @Override
            public void onSuccess(String s) {
                BaseResult result = GsonUtils.fromJson3(s, BaseResult.class);
                if (result != null && result.getResult() == 0) {
                    uiHandler.obtainMessage(102, purchase).sendToTarget();
                } else {
                    // A reply without result 0 also keeps the purchase for retry. The toast then
                    // shows the server's message, or the network text when the reply didn't parse.
                    saveErrorOrder(purchase.getPurchaseData(), purchase.getSignature());
                    uiHandler.obtainMessage(103, result != null ? result.getMessage() : getString(R.string.request_net_err))
                            .sendToTarget();
                }
            }

            @Override
            public void onFailure(Map<String, ?> map) {
                // Saved before the message is posted, so the purchase is stored even if the screen
                // closes right after.
                saveErrorOrder(purchase.getPurchaseData(), purchase.getSignature());
                uiHandler.obtainMessage(104).sendToTarget();
            }
        });
    }

    /**
     * Appends the purchase to the JSON list stored under "errorder", the list AccountActivity and
     * MainActivity read back as List&lt;PayOrder&gt;.
     */
    private void saveErrorOrder(String data, String signature) {
        String json = PrefsManager.getInstance().getString("errorder");
        List<PayOrder> orders = null;
        // When nothing is stored, or the parse gives null, a new list is started; the result then
        // overwrites the stored value.
        if (!TextUtils.isEmpty(json)) {
            orders = GsonUtils.fromJson(json, new TypeToken<List<PayOrder>>() {
            }.getType());
        }
        if (orders == null) {
            orders = new ArrayList<>();
        }
        // No duplicate check is made, so each failed notification adds an entry. For example, one
        // stored order plus this one writes back a two-element array.
        orders.add(new PayOrder(data, signature));
        PrefsManager.getInstance().putString("errorder", GsonUtils.toJson(orders));
    }

    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            // Order created: pay it.
            case 101:
                DialogUtils.dismissLoading();
                VipCreaDateResult orderResult = GsonUtils.fromJson3((String) msg.obj, VipCreaDateResult.class);
                if (orderResult != null && orderResult.getResult() == 0 && orderResult.getData() != null) {
                    // The server's numeric oid becomes the order id string; for example, oid 123
                    // gives "123".
                    startPay(String.valueOf(orderResult.getData().getOid()));
                } else if (orderResult != null) {
                    showToastMSg(orderResult.getMessage());
                } else {
                    showToastMSg(getString(R.string.request_net_err));
                }
                break;
            // The server credited the purchase: consume it so it can be bought again, then reload
            // the account.
            case 102:
                try {
                    // Consumption is started without waiting for it; its outcome is only logged.
                    billingHelper.consumeAsync((Purchase) msg.obj, new BillingHelper.ConsumeFinishedListener() {
                        @Override
                        public void onConsumeFinished(Purchase purchase, BillingResult result) {
                            LogUtils.logDebug("PaySelectActivity", "Consumption finished: " + result);
                        }
                    });
                } catch (BillingHelper.BillingException e) {
                    e.printStackTrace();
                }
                // The profile reload runs whether or not consumption started. Both of its outcomes
                // post 105, so the screen always closes after a credited purchase.
                ApiService.getInstance().getProfile(new HttpCallback() {
                    @Override
                    public void onSuccess(String s) {
                        uiHandler.obtainMessage(105, s).sendToTarget();
                    }

                    @Override
                    public void onFailure(Map<String, ?> map) {
                        uiHandler.obtainMessage(105).sendToTarget();
                    }
                });
                break;
            case 103:
                DialogUtils.dismissLoading();
                // A long toast, so the server's message stays readable.
                showLongToast((String) msg.obj);
                break;
            case 104:
                DialogUtils.dismissLoading();
                showToastMSg(getString(R.string.request_net_err));
                break;
            case 105:
                DialogUtils.dismissLoading();
                // A null obj means the profile request failed; the cached account is left as it
                // was.
                if (msg.obj != null) {
                    BroadcasterInfoResult info = GsonUtils.fromJson3((String) msg.obj, BroadcasterInfoResult.class);
                    if (info != null && info.getResult() == 0 && info.getData() != null) {
                        MyApplication.setAccount(info.getData());
                    }
                }
                // Reached on every 105, so a credited purchase always closes this screen.
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase flow's result goes to the billing helper, which calls the listener.
        if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void deInitUIandEvent() {
        // Dismisses any loading dialog still shown before the screen goes away.
        DialogUtils.dismissLoading();
        if (billingHelper != null) {
            // Releases the billing helper; the null lets onActivityResult skip it afterwards.
            billingHelper.dispose();
            billingHelper = null;
        }
    }

    class CommodityTask extends BaseAsyncTask {
        CommodityTask(Context context, String params) {
            super(context, params);
        }

        @Override
        protected int getRequestType() {
            return HTTP_GET;
        }

        @Override
        protected void parseServerResult(String result) {
            CommondyResult commondyResult = GsonUtils.fromJson3(result, CommondyResult.class);
            // Only a reply that has a package list replaces the shown items; otherwise they stay
            // as they were, which is empty on the first load.
            if (commondyResult != null && commondyResult.getData() != null
                    && commondyResult.getData().getCommodities() != null) {
                commodities.clear();
                commodities.addAll(commondyResult.getData().getCommodities());
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A purchase whose notification has not reached the server yet, stored as a JSON list under
     * "errorder" (coins) or "err_vip_order" (VIP). MainActivity reads data and sign,
     * AccountActivity purchaseData and signature, so both pairs hold the purchase data and its
     * signature.
     */
    public static class PayOrder {
        String data;
        String sign;
        String purchaseData;
        String signature;
        /**
         * Not set by the constructor, so a new entry starts false; setNotified is its only setter
         * here.
         */
        boolean notified;

        /**
         * The purchase data and signature are copied into both field pairs, so each reader finds
         * them under its own names.
         */
        public PayOrder(String data, String signature) {
            this.data = data;
            this.sign = signature;
            this.purchaseData = data;
            this.signature = signature;
        }

        public void setNotified(boolean notified) {
            this.notified = notified;
        }
    }
}
