/*
 * Recharge screen showing the account balance, a level badge, the VIP end date, a list of payment
 * choices and an icon for stored purchase records that the server has not confirmed. onResume
 * reloads two stored order lists from preferences and sets hasErrorOrder. Tapping the user area
 * then either resends each unconfirmed order to its verification URL, or, with none stored,
 * fetches the profile again. Network callbacks post messages to uiHandler and doHandler updates
 * the views: 101 and 104 end a profile request, 105 counts down pending resends, 10901 shows the
 * VIP card.
 */
package com.weltatra.yizhiliao.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.adapter.PaySelectAdapter;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.result.DataResult;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.DensityUtil;
import com.weltatra.yizhiliao.util.DialogUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.thirdparty.sdk.ThirdPartySdk;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class AccountActivity extends BaseActivity {
    @BindView(R.id.top_bar_backImg)
    ImageView topBarBackImg;
    @BindView(R.id.top_bar_titleTv)
    TextView topBarTitleTv;
    @BindView(R.id.top_bar_rightTv)
    TextView topBarRightTv;
    @BindView(R.id.topbarLayout)
    RelativeLayout topbarLayout;
    @BindView(R.id.balanceTv)
    TextView balanceTv;
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.img_level)
    ImageView img_level;
    @BindView(R.id.vipCardView)
    CardView vipCardView;
    @BindView(R.id.vipImg)
    ImageView vipImg;
    @BindView(R.id.vipDescTv)
    TextView vipDescTv;
    @BindView(R.id.img_order_err)
    ImageView img_order_err;
    /**
     * intendData, totalInpour and broadcaster come from the starting Intent and are forwarded to
     * PaySelectActivity; totalInpour is replaced by the account's value whenever refreshUserInfo
     * gets past its guard.
     */
    private String intendData = "0";
    /**
     * True from onResume until deInitUIandEvent; while false refreshUserInfo returns at once, so a
     * profile reply arriving then only stores the account.
     */
    private boolean resumed = false;
    private long totalInpour;
    private String broadcaster;
    /**
     * Stored preference read in initUIandEvent: value 2 gives a shorter list, and 2 or 3 change
     * what positions 0 and 1 do.
     */
    private int serverCountry;
    /**
     * Static, so it is shared by every instance; updateOrderErrorIcon sets it and onClick reads it
     * to choose between resending and fetching.
     */
    private static boolean hasErrorOrder;
    /**
     * Resends started by retryOrders whose answer has not come yet. The loading dialog closes when
     * it is back at 0.
     */
    private int pendingRetries;


    @Override
    protected void initUIandEvent() {
        initStatusBar();
        // getStringExtra returns null when the extra is absent, replacing the "0" default.
        intendData = getIntent().getStringExtra("intend_data");
        totalInpour = getIntent().getLongExtra("total_inpour", 0);
        broadcaster = getIntent().getStringExtra("broadcaster");
        topbarLayout.setBackgroundColor(getResources().getColor(R.color.main_pink));
        topBarBackImg.setImageResource(R.mipmap.icon_back_white);
        topBarTitleTv.setTextColor(getResources().getColor(R.color.white));
        topBarTitleTv.setText(R.string.charge_tag);
        if(MyApplication.getAccount()!=null){
            balanceTv.setText(String.valueOf(MyApplication.getAccount().getDeposit()));
        }
        vipCardView.setVisibility(View.GONE);
        serverCountry = PrefsManager.getInstance().getInt("serverCountry");
        ThirdPartySdk.start(this, "888", null, 10);
        // The cast needs the list's parent to be a LinearLayout; the height is 250dp unless
        // serverCountry is 2, which gets 120dp.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listview.getLayoutParams();
        if (serverCountry != 2) {
            params.height = DensityUtil.dip2px(AccountActivity.this, 250);
        } else {
            params.height = DensityUtil.dip2px(AccountActivity.this, 120);
        }
        listview.setLayoutParams(params);
    }

    @Override
    protected void deInitUIandEvent() {
        // Redraws the balance and clears resumed, so later profile replies no longer redraw the
        // views.
        if(MyApplication.getAccount()!=null){
            balanceTv.setText(String.valueOf(MyApplication.getAccount().getDeposit()));
        }
        resumed = false;
    }

   @OnClick({R.id.ly_user,R.id.vipCardView})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.ly_user:
                // Resends use the lists loaded by the last onResume: slot 0 under "errorder" to
                // gpPayNotifyUrl, slot 1 under "err_vip_order" to gpPaySubscriptionNotifyUrl. No
                // profile fetch happens on this path.
                if(hasErrorOrder){
                    retryOrders(0, "errorder", ApiUrls.gpPayNotifyUrl);
                    retryOrders(1, "err_vip_order", ApiUrls.gpPaySubscriptionNotifyUrl);
                }else {
                    requestBroadcasterInfo();
                }
                break;
            case R.id.vipCardView:
                intentActivity(AccountVipActivity.class,"0");
                break;
        }
    }

    private void requestBroadcasterInfo() {
        // The loading dialog stays until doHandler receives 101 or 104; replies go through
        // uiHandler rather than touching views in the callback.
        DialogUtils.showLoading(AccountActivity.this);
        ApiService.getInstance().getProfile(new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> info) {
                uiHandler.obtainMessage(104).sendToTarget();
            }

            @Override
            public void onSuccess(String data) {
                uiHandler.obtainMessage(101, data).sendToTarget();
            }
        });
    }

    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            case 101:
                DialogUtils.dismissLoading();
                // Result 0 with data replaces the cached account and redraws; any other parsed
                // reply shows the server's message; a reply that does not parse shows the generic
                // network error.
                BroadcasterInfoResult broadcasterInfoResult = GsonUtils.fromJson3((String) msg.obj, BroadcasterInfoResult.class);
                if (broadcasterInfoResult != null && broadcasterInfoResult.getResult() == 0 && broadcasterInfoResult.getData() != null) {
                    MyApplication.setAccount(broadcasterInfoResult.getData());
                    refreshUserInfo();
                }else if (broadcasterInfoResult != null) {
                    showLongToast(broadcasterInfoResult.getMessage());
                } else {
                    showLongToast(getString(R.string.request_net_err));
                }
                break;
            case 104:
                DialogUtils.dismissLoading();
                showLongToast(getString(R.string.request_net_err));
                break;
            case 105:
                // Pre-decrement: with two resends pending, the first 105 leaves 1 and the second
                // reaches 0 and closes the dialog.
                if (--pendingRetries == 0) {
                    DialogUtils.dismissLoading();
                }
                break;
            case 10901:
                // The VIP card starts hidden in initUIandEvent and is only made visible here.
                vipCardView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @OnClick(R.id.top_bar_backImg)
    public void backKeyPress() {
        finish();
    }

    @Override
    protected void initEvent() {
        // The adapter receives serverCountry as initUIandEvent stored it, or 0 if that has not run
        // yet.
        listview.setAdapter(new PaySelectAdapter(this, serverCountry));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For serverCountry 2 or 3, position 0 starts pay type 0 and position 1 opens
                // paypalUrl in ConverWebActivity; for other values, position 0 starts pay type 3
                // and position 1 pay type 0. Positions 2 and 3 open web forms and 4 starts pay
                // type 1 for every country.
                switch (position) {
                    case 0:
                        if (serverCountry == 2 || serverCountry == 3) {
                            startPayActivity(0);
                        } else {
                            startPayActivity(3);
                        }
                        break;
                    case 1:
                        if (serverCountry == 2 || serverCountry == 3) {
                            Intent intent1 = new Intent(AccountActivity.this, ConverWebActivity.class);
                            intent1.putExtra("intend_data", ApiUrls.paypalUrl);
                            startActivity(intent1);
                        } else {
                            startPayActivity(0);
                        }
                        break;
                    case 2:
                        Intent intent1 = new Intent(AccountActivity.this, ConverWebActivity.class);
                        intent1.putExtra("intend_data", ApiUrls.feedbackFormUrl);
                        startActivity(intent1);
                        break;
                    case 3:
                        Intent intent2 = new Intent(AccountActivity.this, ConverWebActivity.class);
                        intent2.putExtra("intend_data", ApiUrls.talkeeFormUrl);
                        startActivity(intent2);
                        break;
                    case 4:
                        startPayActivity(1);
                        break;
                }

            }
        });
    }

    /**
     * payType is passed on as "pay_type".
     */
    private void startPayActivity(int payType) {
        // Forwards the three extras this screen received, with totalInpour possibly updated from
        // the account.
        Intent intent = new Intent(AccountActivity.this, PaySelectActivity.class);
        intent.putExtra("intend_data", intendData);
        intent.putExtra("total_inpour", totalInpour);
        intent.putExtra("broadcaster", broadcaster);
        intent.putExtra("pay_type", payType);
        startActivity(intent);
    }

    @Override
    protected int layoutRes() {
        return R.layout.activity_acctoun;
    }

    @Override
    protected void  onResume(){
        super.onResume();
        resumed = true;
        refreshUserInfo();
        updateOrderErrorIcon();
    }

    @SuppressLint("SimpleDateFormat")
    private void refreshUserInfo() {
        // Skips every view update outside the onResume to deInitUIandEvent window.
        if(!resumed){
            return;
        }
        if(MyApplication.getAccount()!=null){
            totalInpour = MyApplication.getAccount().getTotalInpour();
            balanceTv.setText(String.valueOf(MyApplication.getAccount().getDeposit()));
            // For a valid account (isValid 1) the badge is vipIcons[level - 1], e.g. level 1 gives
            // vipIcons[0], and a level outside 1..vipIcons.length hides it. Otherwise any level
            // above 0 shows the hggq image and level 0 or below hides the badge.
            if(MyApplication.getAccount().getIsValid()==1){
                img_level.setVisibility(View.VISIBLE);
                if (MyApplication.getAccount().getLevel() >= 1 && MyApplication.getAccount().getLevel() <= AccountVipActivity.vipIcons.length) {
                    img_level.setImageResource(AccountVipActivity.vipIcons[MyApplication.getAccount().getLevel() - 1]);
                }else{
                    img_level.setVisibility(View.GONE);
                }
            }else{
                if(MyApplication.getAccount().getLevel()>0){
                    img_level.setVisibility(View.VISIBLE);
                    img_level.setImageResource(R.mipmap.hggq);
                }else{
                    img_level.setVisibility(View.GONE);
                }
            }

            // A vipEndTime of 0 hides the VIP image and description; any other value is formatted
            // with data_format and placed into the vip_time string.
            long vipEndDate = MyApplication.getAccount().getVipEndTime();
            if (vipEndDate != 0) {
                vipImg.setImageResource(R.mipmap.vip_yellow);
                String endTimeStr = String.format(getResources().getString(R.string.vip_time), AppUtils.formatDate(new SimpleDateFormat(getString(R.string.data_format)), vipEndDate));
                vipDescTv.setText(endTimeStr);
                vipImg.setVisibility(View.VISIBLE);
                vipDescTv.setVisibility(View.VISIBLE);
            } else {
                vipImg.setVisibility(View.GONE);
                vipDescTv.setVisibility(View.GONE);

                String vipDesc = getResources().getString(R.string.vip_desc);
               SpannableString spannableString = new SpannableString(vipDesc);
                // The span covers characters 2 to 6 (end 7 is exclusive), so vip_desc must be at
                // least 7 characters long or setSpan throws.
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_pink)), 2, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                vipDescTv.setText(vipDesc);
            }
            // For a valid account the description is shown again and overwritten with getEndDate
            // formatted; Long.parseLong throws NumberFormatException if that string is not a
            // number.
            if(MyApplication.getAccount().getIsValid()==1){
                vipDescTv.setVisibility(View.VISIBLE);
               long endDate = Long.parseLong(MyApplication.getAccount().getEndDate());
                vipDescTv.setText(AppUtils.formatDate(new SimpleDateFormat(getString(R.string.data_format)), endDate));
            }
        }
    }

    private void updateOrderErrorIcon() {
        // The icon shows if either list has at least one entry, notified or not. Example: one
        // stored order already notified still shows the icon; the next tap resends nothing and
        // empties the key, so the following onResume hides it.
        loadOrderList(0, "errorder", ApiUrls.gpPayNotifyUrl);
        loadOrderList(1, "err_vip_order", ApiUrls.gpPaySubscriptionNotifyUrl);

        if ((orderLists[0] != null && orderLists[0].size() > 0) || (orderLists[1] != null && orderLists[1].size() > 0)) {
            img_order_err.setVisibility(View.VISIBLE);
            hasErrorOrder=true;
        } else {
            img_order_err.setVisibility(View.GONE);
            hasErrorOrder=false;
        }
    }

    /**
     * Slot 0 holds the list stored under "errorder", slot 1 the list under "err_vip_order", and a
     * slot is null when nothing is stored; retryOrders marks entries in place and saves the whole
     * slot back.
     */
    List<PaySelectActivity.PayOrder>[] orderLists = new List[2];

    /**
     * An empty stored string empties the slot.
     */
    private void loadOrderList(int index, String key, String url) {
        // Gson reads the list through a TypeToken so its elements are PayOrder objects rather than
        // generic maps.
        String savedOrderListToJson = PrefsManager.getInstance().getString(key);
        if (!TextUtils.isEmpty(savedOrderListToJson)) {
            java.lang.reflect.Type type = new TypeToken<List<PaySelectActivity.PayOrder>>() {
            }.getType();
            orderLists[index] = GsonUtils.fromJson(savedOrderListToJson, type);
        } else {
            orderLists[index] = null;
        }
    }

    private void retryOrders(final int index, final String key, String url) {
        // pendingRetries is shared by both calls from onClick, so the dialog check at the end of
        // the second call also counts the first call's resends.
        DialogUtils.showLoading(AccountActivity.this);
        int asyncSize = 0;
        // Only entries with notified false are resent; finalI keeps the index for the callback.
        if (orderLists[index] != null && orderLists[index].size() > 0) {
            for (int i = 0; i < orderLists[index].size(); i++) {
                if (!orderLists[index].get(i).notified) {
                    final int finalI = i;
                    ApiService.getInstance().verifyPurchase(url, orderLists[index].get(i).purchaseData, orderLists[index].get(i).signature, new HttpCallback() {
                        @Override
                        public void onSuccess(String data) {
                            DataResult bResult = GsonUtils.fromJson3(data, DataResult.class);
                            if (bResult != null && bResult.getResult() == 0) {
                                // Only a result of 0 marks the entry notified and saves the whole
                                // list under key; a failed or non-zero reply leaves it for the
                                // next tap.
                                orderLists[index].get(finalI).setNotified(true);
                                PrefsManager.getInstance().putString(key, GsonUtils.toJson(orderLists[index]));
                            }
                            // Both the success and failure paths post 105, so each started resend
                            // lowers the count once.
                            uiHandler.obtainMessage(105).sendToTarget();
                        }

                        @Override
                        public void onFailure(Map<String, ?> info) {
                            uiHandler.obtainMessage(105).sendToTarget();
                        }
                    });
                    asyncSize++;
                    pendingRetries++;
                }
            }
            // Example: a list of two orders, both already notified, starts no request, so the key
            // is emptied.
            if (asyncSize == 0) {
                PrefsManager.getInstance().putString(key, "");
            }
        }
        // With no resend waiting the loading dialog closes at once; otherwise the last answer
        // closes it.
        if (pendingRetries == 0) {
            DialogUtils.dismissLoading();
        }
    }

    @Override
    protected void preAttachEvent() {

    }
}
