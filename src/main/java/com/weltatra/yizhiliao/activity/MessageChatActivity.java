/*
 * Drives one-to-one chat with a partner user: it loads the partner's profile, gates starting a
 * call on the viewer's diamond deposit, and sends gifts, reports and blocks through ApiService.
 * Network callbacks never touch the UI directly; they post the raw response to uiHandler with a
 * message code, and the handle methods later parse it with GsonUtils. The partner object,
 * targetUid and the cached deposit are shared state: loadBroadcaster must run before startChat,
 * and startChat leads through ensureDeposit to startCall. Concrete subclasses supply the display
 * hooks for the partner, gifts, deposit and new chat records.
 */
package com.weltatra.yizhiliao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.dao.ChatRecordDao;
import com.weltatra.yizhiliao.dao.SimpleBroadcasterDao;
import com.weltatra.yizhiliao.dialog.ActionSheetDialog;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.Gifts;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.entity.SimpleBroadcaster;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.result.SendGiftResult;
import com.weltatra.yizhiliao.util.DialogUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.LogUtils;
import com.weltatra.yizhiliao.util.MessageFactory;
import com.weltatra.yizhiliao.util.PrefsManager;

import java.util.Date;
import java.util.List;
import java.util.Map;

public abstract class MessageChatActivity extends BaseActivity {

    /**
     * Partner profile, set only by handleBroadcasterData after a successful parse; null until
     * then, and most actions check for that.
     */
    protected Broadcaster broadcaster;
    protected String targetUid;
    /**
     * -1 means the deposit is not known yet, so ensureDeposit fetches the profile first; any other
     * value is used as is.
     */
    protected int deposit = -1;
    private AlertDialog reportDialog;

    /**
     * Both stay 0 unless loadRequestTimes finds a stored value.
     */
    protected long requestGiftTime=0;
    protected long requestChargeTime =0;

    public void loadBroadcaster(String targetUid) {
        // Set before the request is sent, so startChat's self-chat check works on targetUid even
        // if the response never arrives.
        this.targetUid = targetUid;
        ApiService.getInstance().getUserInfo(targetUid, new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> headers) {
                // A failure posts code 104 with the network error text; a success posts code 30302
                // with the raw body, after logging it.
                uiHandler.obtainMessage(104,
                        MessageChatActivity.this.getString(R.string.request_net_err)).sendToTarget();
            }

            @Override
            public void onSuccess(String data) {
                LogUtils.logError("gift", "gift4" + data);
                uiHandler.obtainMessage(30302, data).sendToTarget();
            }
        });
    }

    /**
     * Needs broadcaster loaded first. The self-chat check compares the account uid with targetUid,
     * which loadBroadcaster sets, not with broadcaster's uid.
     */
    public void startChat() {
        if (broadcaster == null) {
            showToastMSg("1__" + getResources().getString(R.string.request_err));
            return;
        }
        if (MyApplication.getAccount() != null && MyApplication.getAccount().getUid().equals(this.targetUid)) {
            showToastMSg(getResources().getString(R.string.cannot_chat_self));
            return;
        }
        ensureDeposit();
    }

    private void ensureDeposit() {
        // Once the deposit is known, later calls skip the network and go straight to startCall.
        if (deposit != -1) {
            startCall();
            return;
        }
        // The loading dialog opened here is closed by handleBroadcasterInfo or onRequestFailed;
        // code 30305 marks failure and 30303 carries the profile body.
        DialogUtils.showLoading(this);
        ApiService.getInstance().getProfile(new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> header) {
                uiHandler.obtainMessage(30305).sendToTarget();
            }

            @Override
            public void onSuccess(String data) {
                uiHandler.obtainMessage(30303, data).sendToTarget();
            }
        });
    }

    private void startCall() {
        // Only a partner with auth 2 costs anything: their chargeValues must be positive or the
        // call is refused. For example, a deposit of 20 against chargeValues 30 shows the buy
        // prompt, while any other partner needs 0, so any deposit of 0 or more passes.
        int needDeposit = 0;
        if (broadcaster.getAuth() == 2) {
            needDeposit = broadcaster.getChargeValues();
            if (needDeposit <= 0) {
                showToastMSg(getString(R.string.request_err));
                return;
            }
        }

        if (deposit < needDeposit) {
            DialogUtils.showConfirmDialog(this, R.string.prompt_buy,
                    R.string.dialog_buy_diamond, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The negative button does nothing, so declining just leaves the
                            // prompt closed.
                            intentActivity(AccountActivity.class, "0");
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
            return;
        }
        Intent intent = new Intent(this, CallingChatActivity.class);
        // Only the partner uid is taken from the loaded profile; the self check in startChat used
        // targetUid instead.
        intent.putExtra("remote_user", broadcaster.getUid());
        intent.putExtra("tOK_edsx_Mode", "AES-128-XTS");
        intent.putExtra("xdL_encr_key_", "");
        startActivity(intent);
    }

    public void openAccount(String broadcasterUid) {
        // Opens the account screen with intend_data "0" and the partner uid, so that screen knows
        // which partner prompted it.
        Intent intent = new Intent(MessageChatActivity.this, AccountActivity.class);
        intent.putExtra("intend_data", "0");
        intent.putExtra("broadcaster", broadcasterUid);
        MessageChatActivity.this.startActivity(intent);
    }

    public void showMoreMenu() {

        ActionSheetDialog dialog = new ActionSheetDialog(this);
        dialog.setup().setCancelable(false).setCanceledOnTouchOutside(true)
                .addSheetItem("" + getResources().getString(R.string.report),
                        ActionSheetDialog.SheetColor.Gray, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onItemClick(int which) {
                                showReportDialog();
                            }
                        }).addSheetItem("" + getResources().getString(R.string.blacklist),
                ActionSheetDialog.SheetColor.Gray, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        // Blocking needs a loaded partner uid; otherwise the tap is ignored, and a
                        // failed request shows nothing.
                        if (broadcaster == null || broadcaster.getUid() == null) {
                            return;
                        }
                        ApiService.getInstance().blockUser(broadcaster.getUid(), new HttpCallback() {
                            @Override
                            public void onFailure(Map<String, ?> headers) {
                            }

                            @Override
                            public void onSuccess(String data) {
                                showToastMSg(getResources().getString(R.string.retport_succ));
                            }
                        });
                    }
                });
        // Cancelable(false) combined with canceled-on-touch-outside(true) lets taps outside the
        // sheet close it.
        dialog.setCancelTextColor(getResources().getColor(R.color.grey));
        dialog.show();
    }

    public void showReportDialog() {
        final String[] item = getResources().getStringArray(R.array.report);

        AlertDialog.Builder build = new AlertDialog.Builder(this);
        // The title falls back to no name when the partner is not loaded yet.
        String name = broadcaster != null ? broadcaster.getNickname() : "";
        build.setTitle(getResources().getString(R.string.report) + name);
        build.setItems(item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no partner loaded there is no one to report, so nothing is sent.
                if (broadcaster == null) {
                    return;
                }
                showToastMSg(getResources().getString(R.string.retport_succ));
                // The dialog is kept in a field so this click handler can dismiss it. The success
                // toast appears here before the request is sent, and again if the request
                // succeeds.
                reportDialog.dismiss();
                ApiService.getInstance().reportUser(broadcaster.getUid(), item[which], new HttpCallback() {
                    @Override
                    public void onFailure(Map<String, ?> headers) {
                    }

                    @Override
                    public void onSuccess(String data) {
                        showToastMSg(getResources().getString(R.string.retport_succ));
                    }
                });
            }
        });
        reportDialog = build.create();
        reportDialog.show();
    }


    /**
     * The gift is serialized into the message's Bundle as JSON, so handleGiftResult can rebuild it
     * with the server response in msg.obj.
     */
    public void sendGift(final Gifts gift) {
        ApiService.getInstance().sendGift(String.valueOf(gift.getUid()), targetUid, "1", new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                Message msg = new Message();
                msg.what = 30304;
                msg.obj = data;
                Bundle bangle = new Bundle();
                bangle.putString("gift", GsonUtils.toJson(gift));
                msg.setData(bangle);
                uiHandler.sendMessage(msg);
            }
        });
    }

    protected void handleBroadcasterInfo(String info) {
        // Parses the viewer's own profile, not the partner's: the data becomes the account, and
        // its deposit is stored before startCall runs, since startCall compares against it.
        DialogUtils.dismissLoading();
        BroadcasterInfoResult result = GsonUtils.fromJson3(info,
                BroadcasterInfoResult.class);

        if (result == null || result.getResult() != 0) {
            showToastMSg(getString(R.string.the_signal_is_not_good));
        } else {
            deposit = result.getData().getDeposit();
            MyApplication.setAccount(result.getData());
            startCall();

            // The display hook runs after the call attempt and receives the same account data.
            showBroadcaster(result.getData());
        }
    }

    protected void handleGiftResult(Message msg) {

        // A null parse is treated as a network error; otherwise the result code chooses the
        // branch.
        SendGiftResult result = GsonUtils.fromJson3((String) msg.obj, SendGiftResult.class);
        if (result != null) {
            switch (result.getResult()) {
                case 0: {
                    //显示已发送的礼物消息
                    Bundle bundle = msg.getData();
                    String msgData = bundle.getString("gift");
                    Gifts gift = GsonUtils.fromJson3(msgData, Gifts.class);

                    if (gift != null) {
                        String content = getString(R.string.gift_message, gift.getName(), gift.getDiamonds());
                        // The gift message takes the server time from the response, is saved and
                        // sent to targetUid through MessageFactory, and the returned record goes
                        // to the subclass.
                        MessageBase base = MessageFactory.createGiftMessage(content, gift.getIcon(), result.getData().getTime());
                        addChatRecord(MessageFactory.saveAndSend(targetUid, base, true));
                    }
                    showToastMSg(getResources().getString(R.string.thanks_gift));
                    // The deposit left after the gift comes from the response and is shown as a
                    // string.
                    deposit = result.getData().getDeposit();
                    updateDeposit(String.valueOf(deposit));
                }
                break;
                // Code 8 opens the same buy-diamonds prompt as startCall but with the
                // not-enough-pay text; other codes show the server message.
                case 8: {
                    DialogUtils.showConfirmDialog(this, R.string.prompt_buy,
                            R.string.not_enough_pay, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    intentActivity(AccountActivity.class, "0");
                                }

                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                }
                break;
                default: {
                    showToastMSg(result.getMessage());
                }
                break;
            }
        } else {
            showToastMSg(getString(R.string.request_net_err));
        }
    }

    protected void handleBroadcasterData(String sResult) {
        BroadcasterInfoResult result = GsonUtils.fromJson3(sResult,
                BroadcasterInfoResult.class);
        // Only a result code of 0 replaces the partner, caches a uid, nickname and portrait copy,
        // and calls the loaded hook.
        if (result != null && result.getResult() == 0) {
            broadcaster = result.getData();

            SimpleBroadcaster b = new SimpleBroadcaster();
            b.setUid(broadcaster.getUid());
            b.setNickname(broadcaster.getNickname());
            b.setPortrait(broadcaster.getPortrait());

            SimpleBroadcasterDao.getInstance().save(b);

            onBroadcasterInfoLoaded(broadcaster);
        }

        // Gifts and the deposit are refreshed whether or not the partner parse succeeded, so a
        // failed load still shows any cached gift list.
        if (MyApplication.gifts != null && MyApplication.gifts.size() > 0) {
            showGifts(MyApplication.gifts);
        }

        if (MyApplication.getAccount() != null) {
            deposit = MyApplication.getAccount().getDeposit();
        }
    }

    protected int getChatFee() {
        // The local variable holds the viewer's account and shadows the partner field, which is
        // reached through this.broadcaster.
        Broadcaster broadcaster = MyApplication.getAccount();
        // A missing account counts as non-paying, and so does an account that is not auth 2, has a
        // VIP end time before now and an isValid other than 1. Such users chat free for their
        // first 10 single chats with this partner: 9 stored gives 0, 10 gives 29.
        if (broadcaster == null || (broadcaster.getAuth() != 2
                && broadcaster.getVipEndTime() < (new Date().getTime()) && broadcaster.getIsValid() != 1)) {

            int singleChatCount = this.broadcaster != null ?
                    ChatRecordDao.getInstance().countSingleChats(this.broadcaster.getUid()) : 0;
            if (singleChatCount < 10) {
                return 0;
            }
            return 29;
        }

        if (this.broadcaster == null) {
            return 0;
        }

        // Otherwise the fee is 30 only when both the partner and the viewer have auth 2; in every
        // other case it is 0, including when no partner is loaded.
        if (this.broadcaster.getAuth() == 2 && broadcaster.getAuth() == 2) {
            return 30;
        }
        return 0;
    }

    public abstract void showBroadcaster(Broadcaster broadcaster);

    protected abstract void showChargeDialog(String message);

    protected abstract void addChatRecord(ChatRecord record);

    /**
     * Also closes the loading dialog that ensureDeposit opened.
     */
    protected void onRequestFailed() {
        showToastMSg(getResources().getString(R.string.request_net_err));
        DialogUtils.dismissLoading();
    }

    public void loadRequestTimes(){

        String giftTime = "";
        String chargeTime = "";

        // Both values are parsed inside a single try, so a bad gift time also leaves the charge
        // time unread and at its old value. Empty strings leave a field unchanged.
        try{
            giftTime = PrefsManager.getInstance().getString("request_gift_time");
            chargeTime = PrefsManager.getInstance().getString("request_charge_time");
            if(!TextUtils.isEmpty(giftTime)){
                requestGiftTime = Long.valueOf(giftTime);
            }
            if (!TextUtils.isEmpty(chargeTime)) {
                requestChargeTime = Long.valueOf(chargeTime);
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
    }

    public abstract void updateDeposit(String deposit);

    /**
     * 显示礼物图标
     *
     * @param gifts
     */
    public abstract void showGifts(List<Gifts> gifts);

    /**
     * 播主信息请求返回后做特殊处理
     */
    public abstract void onBroadcasterInfoLoaded(Broadcaster broadcaster);

    /**
     * layoutRes returns 0 and the four hooks below do nothing in this class; the concrete chat
     * screens that extend it fill them in.
     */
    @Override
    protected int layoutRes() {
        return 0;
    }

    @Override
    protected void preAttachEvent() {

    }

    @Override
    protected void initUIandEvent() {

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void deInitUIandEvent() {

    }
}
