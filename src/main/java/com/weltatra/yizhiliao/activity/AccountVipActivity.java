/*
 * Shows the VIP subscription plans in a swipeable pager, lets the user buy the selected plan
 * through in-app billing, and reports the purchase to the server. initUIandEvent wires the page
 * listener, starts billing setup and requests the plan list; when the list arrives the pager is
 * filled, and page selection updates prices, perks and the subscribe button. A tap on the button
 * asks the server for an order, then launches the purchase flow with the order id as payload. The
 * billing result returns through onActivityResult, where the purchase data and signature go to
 * bindAccount; failed reports are saved in preferences, and a success refreshes the profile and
 * closes the screen. Network callbacks post the codes 101, 104 and 10102 to uiHandler, and
 * doHandler acts on them.
 */
package com.weltatra.yizhiliao.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.adapter.VipPagerAdapter;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.entity.Subscribe;
import com.weltatra.yizhiliao.util.CarouselPageTransformer;
import com.weltatra.yizhiliao.util.DialogUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.LogUtils;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.weltatra.yizhiliao.billing.BillingHelper;
import com.weltatra.yizhiliao.billing.BillingResult;
import com.weltatra.yizhiliao.billing.Purchase;
import com.weltatra.yizhiliao.result.BaseResult;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.result.SubscribeResult;
import com.weltatra.yizhiliao.result.VipCreaDateResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VIP开通界面
 */

public class AccountVipActivity extends BaseActivity {
    /**
     * Created only after the plan list arrives, from the same list held in subscribes.
     */
    private VipPagerAdapter pagerAdapter;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    /**
     * Indexes follow the perk order bs, msg, pic, zs, video. Page selection changes only indexes 3
     * and 4, and txt_vip has no fifth entry, so only index 3 gets a text colour.
     */
    @BindViews({R.id.img_vip_bs, R.id.img_vip_msg, R.id.img_vip_pic, R.id.img_vip_zs, R.id.img_vip_video})
    ImageView[] img_vip;
    @BindViews({R.id.ly_vip_bs, R.id.ly_vip_msg, R.id.ly_vip_pic, R.id.ly_vip_zs, R.id.ly_vip_video})
    LinearLayout[] ly_vip;
    @BindViews({R.id.txt_vip_bs, R.id.txt_vip_msg, R.id.txt_vip_pic, R.id.txt_vip_zs})
    TextView[] txt_vip;
    @BindView(R.id.top_bar_titleTv)
    TextView topBarTitleTv;
    @BindView(R.id.top_bar_backImg)
    ImageView topBarBackImg;
    @BindView(R.id.txt_idr)
    TextView txt_idr;
    @BindView(R.id.txt_discount)
    TextView txt_discount;
    @BindView(R.id.txt_discount_value)
    TextView txt_discount_value;
    @BindView(R.id.txt_price)
    TextView txt_price;
    @BindView(R.id.txt_vipcount)
    TextView txt_vipcount;
    @BindView(R.id.topbarLayout)
    RelativeLayout topbarLayout;
    @BindView(R.id.txt_diamond)
    TextView txt_diamond;
    @BindView(R.id.btn_subscribe)
    CardView btn_subscribe;
    public final static int[] vipIcons = {R.mipmap.hg1, R.mipmap.hg2, R.mipmap.hg3, R.mipmap.hg4, R.mipmap.hg5};
    /**
     * Read from resources in setupBilling and passed to BillingHelper as its key.
     */
    String googlePayId = "";
    /**
     * Null until setupBilling runs. onActivityResult and purchaseFinishedListener return early
     * while it is null.
     */
    BillingHelper billingHelper;
    /**
     * Static, so every instance shares it. The default holds until a page is selected, then it
     * takes the selected plan's cid. It is the SKU sent to createVipOrder and launchPurchaseFlow and
     * compared on purchase finish.
     */
    static String currentSku = "980001";
    private static boolean isResumed = false;
    /**
     * Static, and nothing shown sets it back to true. Once a setup exception sets it false, it
     * stays false for later instances of this screen in the same process, and each subscribe tap
     * then only shows the not-supported dialog.
     */
    private static boolean billingSupported = true;
    /**
     * Set only after a successful setup that still finds billingHelper non-null.
     */
    private boolean billingReady = false;
    /**
     * Empty until getSubscriptions succeeds with at least one commodity. The page listener and the
     * arrow buttons index into it.
     */
    private List<Subscribe> subscribes=new ArrayList<>();

    /**
     * Builds the billing helper and starts its asynchronous setup, whose result arrives later in
     * the listener. A synchronous exception from startSetup marks billing unsupported and shows
     * the dialog at once.
     */
    private void setupBilling() {
        initStatusBar();
        googlePayId = getResources().getString(R.string.google_pay_id);

        // Some sanity checks to see if the developer really followed the
        // instructions to run this sample
        if (googlePayId.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
        }
        // An exception from either check propagates out of initUIandEvent before the plan list is
        // requested.
        if (getPackageName().startsWith("com.example")) {
            throw new RuntimeException("Please change the sample's package name! See README.");
        }

        billingHelper = new BillingHelper(this, googlePayId);
        try {
            billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
                @Override
                public void onSetupFinished(BillingResult result) {
                    LogUtils.logDebug("AccountVipActivity", "Setup finished.");
                    // A failed setup shows an alert and leaves billingReady false, but
                    // billingSupported stays true, so later taps still go on to createVipOrder.
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        showError("Problem setting up in-app billing: " + result);
                        return;
                    }
                    // Have we been disposed of in the meantime? If so, quit.
                    if (billingHelper == null) {
                        return;
                    }
                    // IAB is fully set up.
                    billingReady = true;
                    LogUtils.logDebug("AccountVipActivity", "Setup successful. Querying inventory.");
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            billingSupported = false;
            showNotSupportedDialog();
        }
    }

    @Override
    protected int layoutRes() {
        return R.layout.acctoun_vip;
    }

    @Override
    protected void initUIandEvent() {
        topbarLayout.setBackgroundColor(getResources().getColor(R.color.main_pink));
        topBarTitleTv.setText("VIP");
        // Together with the text set in onPageSelected, this shows the pre-discount price struck
        // through.
        txt_discount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        topBarBackImg.setImageResource(R.mipmap.icon_back_white);
        topBarTitleTv.setTextColor(getResources().getColor(R.color.white));
        // Each selection first gives perks 3 and 4 their owned look, then switches them to the
        // not-owned look only for position 0, so the first plan never shows those two perks as
        // included.
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @SuppressLint({"SetTextI18n", "DefaultLocale"})
            @Override
            public void onPageSelected(int position) {
                ly_vip[3].setBackgroundResource(R.mipmap.vip_zs);
                txt_vip[3].setTextColor(Color.parseColor("#FFFFFF"));
                img_vip[3].setImageResource(R.mipmap.have);
                ly_vip[4].setBackgroundResource(R.mipmap.vip_video);
                img_vip[4].setImageResource(R.mipmap.have);
                // The selected plan's cid becomes the SKU, so an order is placed for the plan last
                // selected when the button is tapped.
                currentSku=String.valueOf(subscribes.get(position).getCid());
                // Prices arrive in hundredths, so a price of 9900 formats as 99.0 through the
                // currency string.
                txt_idr.setText(String.format(getString(R.string.currency),subscribes.get(position).getPrice()/100.0));
                // The button is greyed out and loses its listener only when a logged-in account
                // has isValid 1 and exactly this plan's level. Any other plan, or no account,
                // keeps it pink and clickable.
                if(MyApplication.getAccount()!=null&&MyApplication.getAccount().getLevel()==subscribes.get(position).getLevel()&&MyApplication.getAccount().getIsValid()==1){
                    txt_price.setText(String.format(getString(R.string.currency_bought),subscribes.get(position).getPrice()/100.0));
                    btn_subscribe.setCardBackgroundColor(getResources().getColor(R.color.grey));
                    btn_subscribe.setOnClickListener(null);
                }else {
                    txt_price.setText(String.format(getString(R.string.currency),subscribes.get(position).getPrice()/100.0));
                    btn_subscribe.setCardBackgroundColor(getResources().getColor(R.color.main_pink));
                    btn_subscribe.setOnClickListener(subscribeClickListener);
                }
                // A positive value shows the count text and the number. Zero or a negative value
                // falls back to the base text and an empty diamond label.
                if(subscribes.get(position).getValue()>0){
                    txt_vipcount.setText(String.format(getString(R.string.vip_count), subscribes.get(position).getValue()));
                    txt_diamond.setText(String.valueOf(subscribes.get(position).getValue()));
                }else{
                    txt_vipcount.setText(R.string.vip_count_base);
                    txt_diamond.setText("");
                }

                // The struck-through price is the price divided by the discount ratio: 9900 with
                // discount 0.5 gives 99.0 / 0.5 = 198.0. The ratio is shown as a percentage, so
                // 0.5 becomes 50.0.
                txt_discount.setText(String.format(getString(R.string.currency),subscribes.get(position).getPrice()/100.0/subscribes.get(position).getDiscount()));
                txt_discount_value.setText(String.format(getString(R.string.discount),subscribes.get(position).getDiscount()*100.0));
                if (position == 0) {
                    ly_vip[3].setBackgroundResource(R.mipmap.vip_zs_not);
                    txt_vip[3].setTextColor(Color.parseColor("#98A5A5"));
                    img_vip[3].setImageResource(R.mipmap.vip_not);
                    ly_vip[4].setBackgroundResource(R.mipmap.vip_video_not);
                    img_vip[4].setImageResource(R.mipmap.vip_not);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Billing setup is started before the plan list is requested. Both complete asynchronously
        // and independently of each other.
        setupBilling();
        DialogUtils.showLoading(this);
        ApiService.getInstance().getSubscriptions(new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> map) {
                // Code 104 makes doHandler hide the loader and show the network-error toast.
                uiHandler.obtainMessage(104).sendToTarget();
            }

            @Override
            public void onSuccess(String response) {
                SubscribeResult result= GsonUtils.fromJson(response, SubscribeResult.class);
                // A missing result or an empty commodity list is handled like a network failure,
                // so subscribes stays empty and the pager gets no adapter.
                if(result!=null&&result.getData()!=null
                        &&result.getData().getCommodities()!=null&&result.getData().getCommodities().size()>0) {
                    // The list is assigned in the network callback and then used to build the
                    // adapter on the UI thread.
                    AccountVipActivity.this.subscribes = result.getData().getCommodities();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.dismissLoading();
                            pagerAdapter = new VipPagerAdapter(subscribes, AccountVipActivity.this);
                            viewpager.setAdapter(pagerAdapter);
                            viewpager.setPageTransformer(true, new CarouselPageTransformer());
                            viewpager.setOffscreenPageLimit(3);
                            viewpager.setPageMargin(4);
                            // Moving from index 0 to index 2 fires onPageSelected, which first
                            // fills the price fields and sets the button's listener. Until a page
                            // is selected, the subscribe button has no listener from this class.
                            viewpager.setCurrentItem(2);
                        }
                    });
                }else{
                    uiHandler.obtainMessage(104).sendToTarget();
                }
            }
        });
    }

    @Override
    protected void initEvent() {
    }

    @OnClick(R.id.top_bar_backImg)
    public void backKeyPress() {
        finish();
    }

    @Override
    protected void preAttachEvent() {

    }

    /**
     * Reloads the profile after a purchase. The raw response is posted as code 101 and parsed in
     * doHandler.
     */
    private void fetchUserInfo(){
        DialogUtils.showLoading(this);
        ApiService.getInstance().getProfile(new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> map) {
                uiHandler.obtainMessage(104).sendToTarget();
            }

            @Override
            public void onSuccess(String response) {
                uiHandler.obtainMessage(101, response).sendToTarget();
            }
        });
    }

    @Override
    public void doHandler(Message msg) {
        // Codes handled: 101 is a profile response, 104 is any request failure, and 10102 means
        // the server accepted the purchase.
        switch (msg.what) {
            case 101:
                DialogUtils.dismissLoading();
                BroadcasterInfoResult result = GsonUtils.fromJson((String) msg.obj,BroadcasterInfoResult.class);
                // Only result 0 with data replaces the stored account. Otherwise the server
                // message is toasted, or the network-error text when parsing gave null.
                if (result != null&&result.getResult()==0&&result.getData()!=null) {
                    MyApplication.setAccount(result.getData());
                } else {
                    if (null != result)
                        showLongToast(result.getMessage());
                    else showLongToast(getString(R.string.request_net_err));
                }
                break;
            case 104:
                DialogUtils.dismissLoading();
                showLongToast(getString(R.string.request_net_err)+"\n"+getString(R.string.contact_kefu_desc2));
                break;
            // fetchUserInfo is called before finish. Its response comes back as case 101, which
            // stores the refreshed account.
            case 10102:
                DialogUtils.dismissLoading();
                fetchUserInfo();
                showToastMSg(getString(R.string.bought));
                finish();
                break;
            default:
                break;
        }
    }

    @OnClick({R.id.btn_left, R.id.btn_right})
    public void next(View view) {
        // The arrow directions depend on the stored language setting. With language 2 the left
        // arrow steps back a page and the right arrow steps forward; with any other value the two
        // are swapped.
        int language = PrefsManager.getInstance().getInt("language");
        switch (view.getId()) {
            case R.id.btn_left:
                if (language == 2) {
                    if (viewpager.getCurrentItem() > 0) {
                        viewpager.setCurrentItem(viewpager.getCurrentItem() - 1);
                    }
                } else {
                    if (viewpager.getCurrentItem() < subscribes.size()) {
                        viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
                    }
                }
                break;
            case R.id.btn_right:
                if (language == 2) {
                    if (viewpager.getCurrentItem() >= 0) {
                        viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
                    }
                } else {
                    if (viewpager.getCurrentItem() < subscribes.size()) {
                        viewpager.setCurrentItem(viewpager.getCurrentItem() - 1);
                    }
                }
                break;
        }
    }
    /**
     * Attached to btn_subscribe only by onPageSelected, and only for a plan the account does not
     * already hold at a valid level.
     */
    View.OnClickListener subscribeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!billingSupported) {
                showNotSupportedDialog();
                return;
            }
            // The order is created for currentSku as it is at tap time. The purchase starts only
            // when the server answers result 0; any other result ends the tap with no further
            // step.
            ApiService.getInstance().createVipOrder(currentSku,new HttpCallback() {
                @Override
                public void onFailure(Map<String, ?> map) {
                    uiHandler.obtainMessage(104).sendToTarget();
                    LogUtils.logError("AccountVipActivity","创建订单失败");
                }

                @Override
                public void onSuccess(String response) {
                    VipCreaDateResult result = GsonUtils.fromJson(response, VipCreaDateResult.class);
                    if (result != null&&result.getResult()==0) {
                        // The numeric order id is turned into a string and carried into the
                        // billing flow as its payload.
                        String orderId= String.valueOf(result.getData().getOid());
                            startPurchase(orderId);
                    }
                }
            });
        }
    };

    /**
     * Launches the billing flow with request code 10101, which onActivityResult checks to pick out
     * this flow's result. Any exception while launching shows the not-supported dialog on the UI
     * thread.
     */
    private void startPurchase(String orderId) {
        String temp = buildOrderJson(orderId);
        try {
            billingHelper.launchPurchaseFlow(this, AccountVipActivity.currentSku, 10101, purchaseFinishedListener, temp);
        }catch (Exception ex){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNotSupportedDialog();
                    }
                });
        }
    }

    /**
     * Wraps the order id in a JSON object, so order 123 becomes {"orderId":"123"} as a string
     * value.
     */
    private String buildOrderJson(String orderId){
        JSONObject jo = new JSONObject();
        try {
            jo.put("orderId", orderId);
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        return jo.toString();
    }
    @Override
    protected void deInitUIandEvent() {
        // Also dismisses any loader still showing when the screen is torn down.
        isResumed = false;
        DialogUtils.dismissLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // While billingHelper is null, the result is not passed to super either.
        if (billingHelper == null) return;
        // The helper sees the result first, and super runs only when the helper does not claim it.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            LogUtils.logDebug("AccountVipActivity", "onActivityResult handled by IABUtil.");
        }
        // For the purchase request code, the raw purchase JSON and signature are read from the
        // intent extras and, on RESULT_OK, sent to the server through verifyPurchase. This happens
        // whether or not the helper handled the result.
        if (requestCode == 10101) {
            try {
                String temp = data.getStringExtra("INAPP_PURCHASE_DATA");
                String temp2 = data.getStringExtra("INAPP_DATA_SIGNATURE");
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        verifyPurchase(temp, temp2);
                        LogUtils.logDebug("AccountVipActivity", "Purchase finished: " + temp + ", purchase: " + temp2);
                        // productId is parsed only for logging. A parse failure here comes after
                        // verifyPurchase has already started the server report, so the report
                        // still goes out.
                        JSONObject jo = new JSONObject(temp);
                        String sku = jo.getString("productId");
                        System.out.println("You have bought the " + sku + ". Excellent choice,adventurer!");
                    }
                    catch (JSONException e) {
                        System.out.println("Failed to parse purchase data.");
                        e.printStackTrace();
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Appends a failed purchase to a JSON list kept under the err_vip_order preference, so entries
     * build up across failures. A missing value, or a parse that gives null, starts a new list;
     * each call rewrites the whole list with the new entry at the end.
     */
    private void saveErrorOrder(String data,String signature){
        String temp=PrefsManager.getInstance().getString("err_vip_order");
        List<PaySelectActivity.PayOrder> orders=null;
        if(!TextUtils.isEmpty(temp)){
            // The unchecked cast relies on the TypeToken describing List<PayOrder>, the same shape
            // toJson writes below.
            orders= (List<PaySelectActivity.PayOrder>) GsonUtils.fromJson(temp, new TypeToken<List<PaySelectActivity.PayOrder>>() {
            }.getType());
        }
        if(orders==null){
            orders=new ArrayList<>();
        }
        orders.add(new PaySelectActivity.PayOrder(data,signature));
        PrefsManager.getInstance().putString("err_vip_order",GsonUtils.toJson(orders));
    }

    /**
     * Sends the purchase data and signature to bindAccount. A failed request and a non-zero result
     * both store the pair through saveErrorOrder; only result 0 posts 10102, which refreshes the
     * profile and closes the screen.
     */
    private void verifyPurchase(final String purchaseData,final String signature) {
        DialogUtils.showLoading(this);
        ApiService.getInstance().bindAccount(purchaseData,signature,new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> map) {
                uiHandler.obtainMessage(104).sendToTarget();
                saveErrorOrder(purchaseData,signature);
            }

            @Override
            public void onSuccess(String response) {
                BaseResult result= GsonUtils.fromJson(response,BaseResult.class);
                if(result!=null&&result.getResult()==0){
                    uiHandler.obtainMessage(10102).sendToTarget();
                }else {
                    saveErrorOrder(purchaseData,signature);
                    // showAlert builds and shows a dialog, so the network callback moves it onto
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAlert("Failed purchase\n"+getString(R.string.contact_kefu_desc2));
                        }
                    });
                }
            }
        });
    }

    /**
     * Receives the result of launchPurchaseFlow. A failure with response -1005 shows the
     * pay_cancle text, and a null purchase then ends the call. For a non-null purchase it only
     * logs, including the check against currentSku; the server report is made from
     * onActivityResult.
     */
    BillingHelper.PurchaseFinishedListener purchaseFinishedListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            LogUtils.logDebug("AccountVipActivity", "Purchase finished: " + result + ", purchase: " + purchase);
            if (billingHelper == null) return;
            if (result.isFailure()&&result.getResponse() == -1005) {
                showError(getResources().getString(R.string.pay_cancle));
            }
            if (purchase == null) {
                return;
            }
            LogUtils.logDebug("AccountVipActivity", "Purchase successful.");
            if (purchase.getSku().equals(currentSku)) {
                LogUtils.logDebug("AccountVipActivity", "Purchase is gas. Starting gas consumption.");
            }
        }
    };
    /**
     * 错误日志
     */
    void showError(String message) {
        // Logs at error level, then shows the same message through showAlert.
        LogUtils.logError("AccountVipActivity", "**** TrivialDrive Error: " + message);
        showAlert(message);
    }

    /**
     * 提示框
     */
    void showAlert(String message) {
        // Builds and shows a dialog, so callers on network threads wrap it in runOnUiThread. The
        // OK button has no listener of its own.
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        LogUtils.logDebug("AccountVipActivity", "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * The confirm listener has no body, so the prompt triggers no further step. The screen stays
     * open, and while billingSupported is false each subscribe tap brings this dialog back.
     */
    private void showNotSupportedDialog() {
        DialogUtils.showConfirmDialog(this, getString(R.string.prompt),
                getString(R.string.not_support_google_pay) + "\n" + getString(R.string.contact_kefu_desc2),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }, null);
    }
}
