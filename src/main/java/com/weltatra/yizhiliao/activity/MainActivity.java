/*
 * MainActivity is the app's main tabbed screen: it keeps three fragments alive in one container
 * and swaps them on tab taps. On start-up it launches a chain of background work: a profile fetch,
 * a Rong Cloud profile update and connect, retries of unconfirmed purchase receipts, an upload of
 * stored call records, and a gift load. Network callbacks never touch views directly; they post
 * numbered messages to uiHandler, which doHandler dispatches (300003 updates the profile, 300001
 * connects, 104 shows a toast, 101 and 5 recount unread messages). A plain Handler drives three
 * repeating runnables: a 60-second heartbeat, a 10-second JPush alias retry that ends once the
 * alias is accepted, and a 2-minute robot-message poll.
 */
package com.weltatra.yizhiliao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.reflect.TypeToken;
import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.broadcast.BootCompleteReceiver;
import com.weltatra.yizhiliao.dao.ChatRecordDao;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.VideoCallRecordEntity;
import com.weltatra.yizhiliao.fragments.IndexFrg;
import com.weltatra.yizhiliao.fragments.SecondFragment;
import com.weltatra.yizhiliao.fragments.SelfNewFragment;
import com.weltatra.yizhiliao.model.MyofferUpdateManager;
import com.weltatra.yizhiliao.model.PowerManager;
import com.weltatra.yizhiliao.model.RongCloudModel;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.net.task.ChatRecordTask;
import com.weltatra.yizhiliao.net.task.RobotMessageTask;
import com.weltatra.yizhiliao.rongcloud.RongMessageHub;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.result.CommonParseModel;
import com.weltatra.yizhiliao.result.DataResult;
import com.weltatra.yizhiliao.result.GiftsResult;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.AppUtil;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.LogUtils;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.weltatra.yizhiliao.util.PurchaseChecker;

import io.agora.openvcall.model.WorkerThread;
import io.agora.rtc.RtcEngine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    /**
     * Set near the end of initUIandEvent and cleared in onDestroy, so code reading it sees null
     * before start-up finishes and after the screen is destroyed.
     */
    public static MainActivity instance;
    private FragmentManager fragmentManager;
    @BindView(R.id.main0_img)
    ImageView mainImg0;
    @BindView(R.id.main1_img)
    ImageView mainImg1;
    @BindView(R.id.main2_img)
    ImageView mainImg2;


    private BootCompleteReceiver bootCompleteReceiver;
    private UserStatusTask userStatusTask;
    private AliasTask aliasTask;
    /**
     * True for 2 seconds after the first back press; a second press inside that window finishes
     * the activity.
     */
    private boolean exitPending = false;
    /**
     * Tab index that switchTab shows on resume and on new intents: 0 is indexFragment, 1 is
     * secondFragment, 2 is selfNewFragment.
     */
    private int currentTab = 0;
    private Handler handler = new Handler();
    /**
     * Comes from the "mine_message" extra; when it is true the screen moves to tab 2 and the flag
     * is cleared at once.
     */
    private boolean mineMessage = false;
    /**
     * Set by aliasCallback when JPush reports code 0; AliasTask stops rescheduling itself once
     * this is true.
     */
    private boolean aliasSet = false;
    /**
     * Slot 0 holds one-time purchase orders from the "errorder" pref and slot 1 holds subscription
     * orders from "err_vip_order"; syncOrders fills each slot and saves it back as JSON whenever
     * an order is confirmed.
     */
    List<PaySelectActivity.PayOrder>[] pendingOrders = new List[2];

    @Override
    protected void preAttachEvent() {
    }

    @Override
    protected void initUIandEvent() {
        initStatusBar();
        isContactFragment = true;
        fragmentManager = getSupportFragmentManager();
        mineMessage = getIntent().getBooleanExtra("mine_message", false);
        PowerManager.getInstance().init(this);
        // This also shows the first tab, before the mine_message check below, so tab 0 is drawn
        // here and tab 2 appears only on a later switchTab call, such as the one in onResume.
        loadBroadcasterInfo();
        MyApplication.getInstance().addActivity(this);
        checkPreviousCall();
        // onResume starts alias polling too; the null check in startAliasPolling keeps it to a
        // single runnable.
        startAliasPolling();
        if (mineMessage) {
            mineMessage = false;
            currentTab = 2;
        }
        registerScreenReceiver();
        loadChatRecords();
        startPushService();
        loadGifts();

        // 重新同步购买的内购订单信息
        syncOrders(0, "errorder", ApiUrls.gpPayNotifyUrl);
        // Subscription orders use their own slot, pref key and verify URL, so the two calls never
        // share a list.
        syncOrders(1, "err_vip_order", ApiUrls.gpPaySubscriptionNotifyUrl);

        instance = this;
        restartRobotTask();

        try {
            MyofferUpdateManager manager = new MyofferUpdateManager(this, false);
            manager.checkUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registers uiHandler with RongMessageHub; onDestroy removes it again.
        RongMessageHub.addHandler(uiHandler);
        // restartRobotTask removes any pending run before posting, so calling it twice still
        // leaves a single robot loop queued.
        restartRobotTask();
    }


    /**
     * 同步订单信息
     *
     * @param index
     * @param key
     * @param url
     */
    private void syncOrders(final int index, final String key, final String url) {
        // Reloads this slot from prefs; when the pref is empty the slot keeps whatever list it
        // already held.
        String json = PrefsManager.getInstance().getString(key);
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<List<PaySelectActivity.PayOrder>>() {
            }.getType();
            pendingOrders[index] = (List<PaySelectActivity.PayOrder>) GsonUtils.fromJson(json, type);
        }
        if (pendingOrders[index] != null && pendingOrders[index].size() > 0) {
            // count tallies orders that were still unconfirmed when this pass began, not requests
            // that later succeed.
            int count = 0;
            for (int i = 0; i < pendingOrders[index].size(); i++) {
                // num freezes the loop index for the asynchronous callback, which may run after
                // the loop has moved on.
                final int num = i;
                if (!pendingOrders[index].get(i).notified) {
                    count++;
                    // Each unconfirmed order's data and sign go to the verify URL; this callback
                    // only acts on success, so an order that fails to verify stays unconfirmed for
                    // a later launch.
                    ApiService.getInstance().verifyPurchase(url, pendingOrders[index].get(i).data,
                            pendingOrders[index].get(i).sign, new HttpCallback() {
                                @Override
                                public void onSuccess(String s) {
                                    DataResult dataResult = GsonUtils.fromJson3(s, DataResult.class);
                                    if (dataResult != null && dataResult.getResult() == 0) {
                                        // On result 0 the order is marked and the whole list is
                                        // saved again, so a later launch skips that order.
                                        pendingOrders[index].get(num).setNotified(true);//更新本地的成功
                                        PrefsManager.getInstance().putString(key, GsonUtils.toJson(pendingOrders[index]));
                                    }
                                }
                            });
                }
            }
            // The pref is cleared only when every stored order was already marked at the start of
            // the pass: with 3 orders and 1 unconfirmed, count is 1 and the list stays stored even
            // if that order now verifies, to be cleared on a later launch.
            if (count == 0) {//全部处理完
                PrefsManager.getInstance().putString(key, "");// 清除之前的错误订单
            }
        }
    }

    private void loadGifts() {
        ApiService.getInstance().getGifts(new HttpCallback() {
            @Override
            public void onSuccess(String s) {
                GiftsResult dataResult = GsonUtils.fromJson3(s, GiftsResult.class);
                if (dataResult != null && dataResult.getResult() == 0) {
                    if (dataResult.getData() != null) {
                        // Gifts live in a static field on MyApplication; a failed or empty
                        // response leaves the earlier value in place.
                        MyApplication.gifts = dataResult.getData().getGifts();
                    }
                }
            }
        });
    }

    private void startPushService() {
        try {
            // Despite the method name, this only asks PurchaseChecker for commodities; any
            // exception is printed and start-up carries on.
            PurchaseChecker checker = new PurchaseChecker(this);
            checker.requestCommodities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadBroadcasterInfo() {
        // Shows the current tab before the profile request, so the tab appears without waiting for
        // the network.
        switchTab(currentTab);
        ApiService.getInstance().getProfile(new HttpCallback() {
            @Override
            public void onSuccess(String s) {
                LogUtils.logError("loginRongCloud", s);
                if (!TextUtils.isEmpty(s)) {
                    BroadcasterInfoResult broadcasterInfoResult = GsonUtils.fromJson3(s, BroadcasterInfoResult.class);
                    if (broadcasterInfoResult != null && broadcasterInfoResult.getResult() == 0
                            && broadcasterInfoResult.getData() != null) {
                        // The account is stored app-wide first, because updateRongUserInfo reads
                        // the nickname and portrait from it once message 300003 arrives.
                        MyApplication.setAccount(broadcasterInfoResult.getData());
                        uiHandler.obtainMessage(300003).sendToTarget();
                    } else {
                        LogUtils.logError("loginRongCloud", "解析失败");
                    }
                }
            }
        });
    }

    private void updateRongUserInfo() {
        // Relies on the account stored by loadBroadcasterInfo; the only path here is message
        // 300003.
        LogUtils.logError("loginRongCloud", MyApplication.getAccount().toString());
        ApiService.getInstance().updateProfile(MyApplication.getAccount().getNickname(), MyApplication.getAccount().getPortrait(), new HttpCallback() {
            @Override
            public void onSuccess(String s) {
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                CommonParseModel<RongCloudModel> model = GsonUtils.fromJson(s, new TypeToken<CommonParseModel<RongCloudModel>>() {
                }.getType());
                if (model != null) {
                    if (model.getResult() == 0) {
                        // The token is kept for connectRongCloud, which message 300001 triggers
                        // next.
                        MyApplication.deviceToken = model.data.getToken();
                        uiHandler.obtainMessage(300001).sendToTarget();


                    } else if (model.getResult() != 2) {
                        // Result 2 is passed over silently; any other non-zero result shows the
                        // server's message as a toast through message 104.
                        uiHandler.obtainMessage(104, model.getMessage()).sendToTarget();
                    }
                }
            }

            @Override
            public void onFailure(Map<String, ?> map) {
                LogUtils.logError("loginRongCloud", "error:abc");
            }
        });
    }


    private void registerScreenReceiver() {
        // Screen on and off broadcasts reach only receivers registered at run time, so this one is
        // registered here and unregistered in onDestroy.
        bootCompleteReceiver = new BootCompleteReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(bootCompleteReceiver, filter);
    }

    private void checkPreviousCall() {
        // Tells the server to end any video call left open from before; success and failure are
        // only logged.
        ApiService.getInstance().leaveVideo(new HttpCallback() {
            @Override
            public void onSuccess(String s) {
                LogUtils.logError("MainActivity", "结束上次没有结束的通话" + s);
            }

            @Override
            public void onFailure(final Map<String, ?> netWorkError) {
                LogUtils.logError("MainActivity", "服务器请求错误");
            }
        });
    }

    @Override
    protected void deInitUIandEvent() {
        mainImg1.setOnClickListener(tabClickListener);
    }

    @Override
    protected void initEvent() {
        // Tab 1's click listener is attached in code rather than through @OnClick, so
        // setTabClickEnabled can detach it later.
        registerMainReceiver();
        setTabClickEnabled(true);
    }

    private void registerMainReceiver() {
        mainReceiver = new MainReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // MainReceiver handles all three custom actions.
        intentFilter.addAction("main_activity_receive");
        intentFilter.addAction("read_message");
        intentFilter.addAction("main_activity_intent");
        registerReceiver(mainReceiver, intentFilter);
    }


    @Override
    protected int layoutRes() {
        return R.layout.activity_main;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the saved tab again, which also applies a tab that initUIandEvent or onNewIntent
        // changed.
        switchTab(currentTab);
        // Logs the signaling client back in if it went offline while the screen was away.
        if (!AgoraOnlySignal.getInstance().isOnline()) {
            AgoraOnlySignal.getInstance().reLogin();
        }
        // Both pollers are null-guarded, so repeated resumes do not stack runnables; the heartbeat
        // stops only in onDestroy and keeps running while paused.
        startUserStatusPolling();
        startAliasPolling();
        try {
            if (JPushInterface.isPushStopped(getApplicationContext())) {
                JPushInterface.resumePush(getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApplication.getInstance().setLanguage(PrefsManager.getInstance().getInt("language"));
        // Message 5 recounts unread chat records and passes the count to the fragments.
        uiHandler.obtainMessage(5).sendToTarget();
    }

    /**
     * 启动推送心跳
     */
    private void startUserStatusPolling() {
        // The field doubles as the running flag: stopUserStatusPolling sets it to null so a later
        // start posts a fresh task.
        if (userStatusTask == null) {
            userStatusTask = new UserStatusTask();
            handler.post(userStatusTask);
        }
    }

    /**
     * 启动设置极光别名
     */
    private void startAliasPolling() {
        // aliasTask is never set back to null, so it is posted only once; the task ends itself
        // after aliasSet becomes true.
        if (aliasTask == null) {
            aliasTask = new AliasTask();
            handler.post(aliasTask);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch with "mine_message" set jumps to tab 2; otherwise the current tab is simply
        // shown again.
        mineMessage = intent.getBooleanExtra("mine_message", false);
        if (mineMessage) {
            mineMessage = false;
            currentTab = 2;
            switchTab(currentTab);
        } else {
            switchTab(currentTab);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void afterInitWorkThread() {
        super.afterInitWorkThread();
        // secondFragment exists only after tab 1 has been shown once, so it is refreshed only
        // then.
        if (secondFragment != null) {
            secondFragment.refresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mainReceiver != null) {
            unregisterReceiver(mainReceiver);
        }
        stopUserStatusPolling();
        if (bootCompleteReceiver != null) {
            unregisterReceiver(bootCompleteReceiver);
        }
        // Cancels the pending robot poll so the loop stops with the activity.
        handler.removeCallbacks(robotTimeTask);
        RongMessageHub.removeHandler(uiHandler);
        // Clears the static handle so nothing reaches this activity after it is destroyed.
        instance = null;
    }


    /**
     * 停止推送心跳
     */
    private void stopUserStatusPolling() {
        handler.removeCallbacks(userStatusTask);
        userStatusTask = null;
    }

    private SecondFragment secondFragment;
    /**
     * Fragments are created lazily by switchTab and stay null until their tab is first shown, so
     * every caller checks for null.
     */
    private IndexFrg indexFragment;
    private SelfNewFragment selfNewFragment;

    /**
     * Works in one transaction: reset every tab icon, hide every fragment created so far, then add
     * the chosen fragment on first use or show it again and highlight its icon. Fragments are
     * hidden, never replaced, so they keep their state; a tab value other than 0, 1 or 2 hides
     * everything.
     */
    private void switchTab(int tab) {
        resetTabIcons();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (tab) {
            case 0:
                if (indexFragment == null) {
                    indexFragment = new IndexFrg();
                    transaction.add(R.id.main_framelayout, indexFragment);
                } else {
                    transaction.show(indexFragment);
                }
                mainImg0.setImageResource(R.mipmap.index_jingxuan_press);
                break;
            case 1:
                // Records an analytics event each time tab 1 is shown.
                com.analytics.agent.EventAgent.onEvent(this, "userfind", null, 1);
                if (secondFragment == null) {
                    secondFragment = new SecondFragment();
                    transaction.add(R.id.main_framelayout, secondFragment);
                } else {
                    transaction.show(secondFragment);
                }
                mainImg1.setImageResource(R.mipmap.index_faxian_press);
                break;

            case 2:
                if (selfNewFragment == null) {
                    selfNewFragment = new SelfNewFragment();
                    transaction.add(R.id.main_framelayout, selfNewFragment);
                } else {
                    transaction.show(selfNewFragment);
                }
                mainImg2.setImageResource(R.mipmap.index_me_press);
                break;


        }
        // commitAllowingStateLoss lets the switch go through even after state has been saved, for
        // example from onNewIntent; the change can be lost if the activity is then recreated.
        transaction.commitAllowingStateLoss();
    }

    private void resetTabIcons() {
        mainImg0.setImageResource(R.mipmap.index_jingxuan_normal);
        mainImg1.setImageResource(R.mipmap.index_faxian_normal);
        mainImg2.setImageResource(R.mipmap.index_me_normal);
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (indexFragment != null) {
            transaction.hide(indexFragment);
        }
        if (secondFragment != null) {
            transaction.hide(secondFragment);
        }
        if (selfNewFragment != null) {
            transaction.hide(selfNewFragment);
        }
    }

    /**
     * Only tabs 0 and 2 are bound here; taps on tab 1 go through tabClickListener instead.
     */
    @OnClick({R.id.main2_layout, R.id.main0_layout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main0_layout:
                setTabClickEnabled(true);
                // This runs before currentTab changes, so secondFragment is told the tab being
                // left, not the new one.
                notifySecondTabSelected();
                switchTab(0);
                currentTab = 0;
                refreshSecondTab(false);
                break;
            case R.id.main2_layout:
                setTabClickEnabled(true);
                notifySecondTabSelected();
                switchTab(2);
                currentTab = 2;
                refreshSecondTab(false);
                break;
            default:
                break;
        }
    }

    /**
     * 刷新发现页面
     *
     * @param isIndex
     */
    private void refreshSecondTab(boolean isIndex) {
        if (secondFragment != null) {
            // Passes the tab 1 icon along with whether tab 1 is the tab being shown.
            secondFragment.setFindState(mainImg1, isIndex);
        }
    }

    /**
     * 设置发现标签标记
     *
     * @param tag
     */
    public void setMainTag(String tag) {
        // getMainTag reads back the "1" stored on mainImg1 here.
        mainImg1.setTag("1");
        setTabClickEnabled(true);
    }

    
    public String getMainTag() {
        // Returns "" before any tag is set or when the view is not bound.
        if (mainImg1 != null && mainImg1.getTag() != null) {
            return (String) mainImg1.getTag();
        }
        return "";
    }

    /**
     * 设置标签点击事件
     */
    public void setTabClickEnabled(boolean isEnabled) {
        if (isEnabled) {
            mainImg1.setOnClickListener(tabClickListener);
        } else {
            mainImg1.setOnClickListener(null);
        }
    }

    /**
     * Handles taps on tab 1; passing true to refreshSecondTab marks tab 1 as the selected tab.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switchTab(1);
            currentTab = 1;
            refreshSecondTab(true);
        }
    };

    /**
     * 通知第二页面切换标签
     */
    private void notifySecondTabSelected() {
        if (secondFragment != null) {
            secondFragment.onTabChanged(currentTab);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (selfNewFragment != null) {
                selfNewFragment.reset();
            }
            // Back first resets selfNewFragment, then goes through the double-press exit check.
            handleBackPress();
        }
        return false;
    }

    /**
     * 处理返回键按下
     */
    private void handleBackPress() {
        if (!exitPending) {
            exitPending = true;
            Toast.makeText(this, getText(R.string.finishApp), Toast.LENGTH_SHORT).show();
            // A Timer thread clears the flag after 2000 ms; presses 1.5 s apart exit, while
            // presses 3 s apart just show the toast twice.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        } else {
            if (secondFragment != null) {
                secondFragment.resetFind();
            }
            finish();
        }
    }

    private MainReceiver mainReceiver;
    /**
     * Last count of unread chat records, refreshed by messages 101 and 5; getUnreadCount returns
     * this cached value rather than running a new query.
     */
    private int unreadCount = 0;

    /**
     * 通知
     */
    class MainReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.logError("收到消息", "");
            String action = intent.getAction();

            if ("main_activity_receive".equals(action)) {
                onRecvMessage();
            } else if ("read_message".equals(action)) {
                // Both message actions end in the same full recount through message 101, whichever
                // contact was read.
                int contact_id = intent.getIntExtra("intend_data", 0);
                onReadMessage(contact_id);
            } else if ("main_activity_intent".equals(action)) {
                // Starting MainActivity with "mine_message" set reaches the tab-2 logic in
                // onNewIntent or in initUIandEvent.
                Intent mainIntent = new Intent(context, MainActivity.class);
                mainIntent.putExtra("mine_message", true);
                context.startActivity(mainIntent);
            }
        }
    }


    private void onRecvMessage() {
        LogUtils.logError("RecevMessageEvent", "");
        uiHandler.obtainMessage(101).sendToTarget();

    }

    private void onReadMessage(int contact_id) {
        LogUtils.logError("readMessageEvent", "");
        uiHandler.obtainMessage(101).sendToTarget();

    }

    private void updateUnread(int count) {
        if (secondFragment != null) {
            // Only fragments that already exist receive the count.
            secondFragment.setUnreadCount(count);
        }
        if (indexFragment != null){
            indexFragment.setUnreadCount(count);
        }
    }

    public int getUnreadCount() {
        return unreadCount;
    }


    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            // Recounts unread records from the DAO and counts a null list as zero; message 5 does
            // the same work.
            case 101:
                List<ChatRecord> allUnread = ChatRecordDao.getInstance().getAllUnread();
                if (allUnread != null) {
                    unreadCount = allUnread.size();
                    if (unreadCount > 0) {
                        updateUnread(unreadCount);
                    } else {
                        updateUnread(0);
                    }
                } else {
                    updateUnread(0);
                }
                break;

            case 10000089:
                Intent intent = new Intent(this, MemberInfoActivity.class);
                // Opens MemberInfoActivity for the id string carried in msg.obj, with invite_show
                // set to -1.
                intent.putExtra("intend_data", (String) msg.obj);
                intent.putExtra("invite_show", -1);
                startActivity(intent);
                break;

            case 5:
                List<ChatRecord> list = ChatRecordDao.getInstance().getAllUnread();
                if (list != null) {
                    unreadCount = list.size();
                    if (unreadCount > 0) {
                        updateUnread(unreadCount);
                    } else {
                        updateUnread(0);
                    }
                } else {
                    updateUnread(0);
                }
                break;


            // 更新融云用户信息
            case 300003:
                updateRongUserInfo();
                break;

            case 300001:
                connectRongCloud();
                break;
            case 104:
                showToastMSg(((String) msg.obj));
                break;
        }
    }

    private void connectRongCloud() {
        LogUtils.logError("rongconnect", "链接融云服务器");
        // Connects with the token that updateRongUserInfo stored; on success the current user is
        // built from the account's id, nickname and portrait.
        RongMessageHub.connect(MyApplication.deviceToken,
                new RongIMClient.ConnectCallback() {
                    @Override
                    public void onSuccess(Object userId) {
                        handleConnected(((String) userId));
                    }


                    private void handleConnected(String userId) {
                        LogUtils.logError("rongconnect", "userId:" + userId);
                        UserInfo info = new UserInfo(userId, MyApplication.getAccount().getNickname(),
                                Uri.parse(MyApplication.getAccount().getPortrait()));
                        LogUtils.logError("rongconnect", "connect onSuccess");
                        RongMessageHub.setCurrentUser(info);
                        uiHandler.obtainMessage(300002).sendToTarget();

                    }


                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        LogUtils.logError("rongconnect", "connect onError = " + errorCode);
                        // A connection error and a rejected token both end in the same toast
                        // through message 104.
                        uiHandler.obtainMessage(104, "rongcloud login error").sendToTarget();
                    }

                    @Override
                    public void onTokenIncorrect() {
                        LogUtils.logError("rongconnect", "connect onTokenIncorrect");
                        uiHandler.obtainMessage(104, "rongcloud login error").sendToTarget();
                    }

                });
    }

    public RtcEngine getRtcEngine() {
        // Public wrappers over the base class's rtcEngine() and worker().
        return rtcEngine();
    }

    public WorkerThread getWorker() {
        return worker();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    private void loadChatRecords() {
        // Call records saved under "chat_record" are uploaded in one batch to the video report
        // URL.
        String json = PrefsManager.getInstance().getString("chat_record");
        if (!TextUtils.isEmpty(json)) {
            Type type = new TypeToken<List<VideoCallRecordEntity>>() {
            }.getType();
            List<VideoCallRecordEntity> callRecords = GsonUtils.fromJson(json, type);
            if (callRecords != null && callRecords.size() > 0) {
                new ChatRecordTask(this, buildCallRecordJson(callRecords)).execute(new String[]{ApiUrls.videoReportUrl});
            }
        }
    }

    /**
     * Produces {"calls":[{channelId, endedAt, duration}, ...]}; two records give an array of two
     * objects, and a JSONException partway through still returns the records built so far.
     */
    private String buildCallRecordJson(List<VideoCallRecordEntity> callList) {
        if (callList.size() == 0) {
            return "";
        }
        JSONArray callArray = new JSONArray();
        try {
            for (VideoCallRecordEntity callEntity : callList) {
                JSONObject callObject = new JSONObject();
                callObject.put("channelId", callEntity.getChannelId());
                callObject.put("endedAt", callEntity.getEndedAt());
                callObject.put("duration", callEntity.getDuration());
                callArray.put(callObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject chatObj = new JSONObject();
        try {
            chatObj.put("calls", callArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return chatObj.toString();
    }

    private Runnable robotTimeTask = new Runnable() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        public void run() {
            // Reschedules itself first, every 120000 ms (2 minutes), so the loop continues even if
            // the request below throws.
            handler.postDelayed(this, 120000);
            String diffTime = PrefsManager.getInstance().getString("robot_time");
            // With no stored "robot_time", the request starts from one day back: the current epoch
            // milliseconds minus a day.
            if (TextUtils.isEmpty(diffTime)) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                diffTime = "" + calendar.getTime().getTime();
            }
            new RobotMessageTask(MainActivity.this, "").execute(ApiUrls.getRobotMessageUrl(diffTime));

        }
    };

    private void restartRobotTask() {
        handler.removeCallbacks(robotTimeTask);
        handler.post(robotTimeTask);
    }

    class UserStatusTask implements Runnable {
        @Override
        public void run() {
            // Reschedules every 60000 ms, but sends the heartbeat only while the app is in the
            // background; in the foreground the loop keeps ticking and sends nothing.
            handler.postDelayed(userStatusTask, 60000);
            if (AppUtil.getInstance().isAppInBackground(MainActivity.this)) {
                ApiService.getInstance().post(ApiUrls.heartbeatUrl, null, new HttpCallback() {
                });
            }
        }
    }

    class AliasTask implements Runnable {
        @Override
        public void run() {
            if (aliasSet) {
                handler.removeCallbacks(aliasTask);
            } else {
                String alias = PrefsManager.getInstance().getString("jpushAlias");
                try {
                    // Sends the alias stored under "jpushAlias" again every 10 seconds until
                    // aliasCallback sees code 0.
                    JPushInterface.setAliasAndTags(getApplicationContext(), alias, null, aliasCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.postDelayed(aliasTask, 10000);
            }
        }
    }

    private final TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> set) {
            String logs;
            // Only code 0 stops the retries; 6002 and every other code leave aliasSet false, so
            // AliasTask tries again.
            switch (code) {
                case 0:
                    aliasSet = true;
                    break;
                case 6002:
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    break;
            }
        }
    };

}
