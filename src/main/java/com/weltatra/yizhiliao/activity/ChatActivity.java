/*
 * Runs a one-to-one chat screen with the user whose uid arrives in the "intend_data" extra. It
 * shows that conversation from the local chat database and sends text, images, videos and gifts.
 * It also opens image, video and profile screens. Every record lives in chatRecords, the same list
 * the adapter draws from. History loads in pages of 10 through uiHandler code 9900001, and new
 * messages, whether signalled by broadcast or by a RongMessageHub handler message, go through
 * loadNewMessages. The network callbacks shown here post result codes to uiHandler for doHandler,
 * and the static isChatActive flag tells late work whether the screen still exists.
 */
package com.weltatra.yizhiliao.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonSyntaxException;
import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.adapter.ChatMessageAdapter;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.dao.ChatRecordDao;
import com.weltatra.yizhiliao.dao.SimpleBroadcasterDao;
import com.weltatra.yizhiliao.dialog.ActionSheetDialog;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.ChatRecord;
import com.weltatra.yizhiliao.entity.ExtraEntity;
import com.weltatra.yizhiliao.entity.Gifts;
import com.weltatra.yizhiliao.entity.MediaEntity;
import com.weltatra.yizhiliao.entity.Message;
import com.weltatra.yizhiliao.entity.MessageBase;
import com.weltatra.yizhiliao.entity.SimpleBroadcaster;
import com.weltatra.yizhiliao.model.TakePhotosManager;
import com.weltatra.yizhiliao.model.agora.AgoraOnlySignal;
import com.weltatra.yizhiliao.model.gift.GiftManager;
import com.weltatra.yizhiliao.rongcloud.RongMessageHub;
import com.weltatra.yizhiliao.result.BaseResult;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.BitmapUtil;
import com.weltatra.yizhiliao.util.DialogUtils;
import com.weltatra.yizhiliao.util.FileUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.ImageLoader;
import com.weltatra.yizhiliao.util.LogUtils;
import com.weltatra.yizhiliao.util.MessageFactory;
import com.weltatra.yizhiliao.view.Edge;
import com.weltatra.yizhiliao.view.SwipyRefreshLayout;
import com.syviza.ImagePagerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * uiHandler, deposit and helpers such as loadBroadcaster, sendGift, getChatFee, startChat and
 * openAccount are not declared here, so they come from MessageChatActivity or a class above it.
 */
public class ChatActivity extends MessageChatActivity {
    @BindView(R.id.top_bar_backImg)
    ImageView topBarBackImg;
    @BindView(R.id.et_sendmessage)
    EditText etSendmessage;
    @BindView(R.id.txt_nickname)
    TextView txt_nickname;
    @BindView(R.id.img_user)
    ImageView img_user;

    /**
     * Uid of the other party; it keys every DAO query, every send, the openChatUid marker and the
     * uid match on send-result broadcasts.
     */
    private String targetUid2;
    private String nickname;
    private ChatMessageAdapter chatAdapter;
    /**
     * Becomes true when a loaded Broadcaster has auth 2 and is never set back to false; it unlocks
     * image and video sending and skips resendRobotMessage.
     */
    private boolean isVip;
    /**
     * Static, so it is shared by every instance: set true during setup and false in onDestroy, and
     * handler cases and callbacks check it to drop work that arrives after the screen is gone.
     */
    public static boolean isChatActive = false;
    private GiftManager giftManager;
    private TakePhotosManager photosManager;
    @BindView(R.id.giftbottomLayout)
    RelativeLayout giftbottomLayout;

    @BindView(R.id.toolbox_pagers_face)
    ViewPager toolbox_pagers_face;

    @BindView(R.id.face_dots_container)
    LinearLayout face_dots_container;

    @BindView(R.id.banlanceTv)
    TextView banlanceTv;

    @BindView(R.id.chargeTv)
    TextView giftChargeTv;

    @BindView(R.id.giftWrapLayout)
    LinearLayout giftWrapLayout;

    @BindView(R.id.swipe_target)
    RecyclerView swipeTarget;

    @BindView(R.id.swipyRefreshLayout)
    SwipyRefreshLayout swipyRefreshLayout;

    /**
     * Kept oldest first by record id; the adapter holds this same list, so every change here must
     * be followed by notifyDataSetChanged.
     */
    private List<ChatRecord> chatRecords = new ArrayList<>();

    /**
     * Stays null until the delayed registration runs.
     */
    private ChatMessageReceiver messageReceiver;


    @Override
    protected int layoutRes() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initUIandEvent() {
        initStatusBar();
        // Both values come from the launching intent; a missing extra leaves them null.
        targetUid2 = getIntent().getStringExtra("intend_data");
        nickname = getIntent().getStringExtra("nickname");
        txt_nickname.setText(nickname);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        swipeTarget.setLayoutManager(manager);

        // Returning false leaves scrolling and item clicks to the RecyclerView; the listener only
        // hides the keyboard when the finger lifts.
        swipeTarget.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        closeIMEWithoutFocus(etSendmessage);
                        break;
                }
                return false;
            }
        });

        // Changes the existing params object in place to drop the gift panel's side margins.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) giftWrapLayout.getLayoutParams();
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;

        giftManager = new GiftManager(this);
        giftManager.setLayoutResource(toolbox_pagers_face, face_dots_container, banlanceTv, giftChargeTv);

        // Must be set before reloadHistory runs at the end of this method, which returns at once
        // while the flag is false.
        isChatActive = true;
        setupChatAdapter();

        // The receiver and the loads wait 500 ms. Broadcasts sent before then never reach this
        // screen's receiver, but reloadHistory still reads them from the database. onDestroy
        // checks messageReceiver for null because it can run before this post.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                registerMessageReceiver();
                loadBroadcasterAndAccount();
            }
        }, 500);

        setupFocusListener();

        // Shows the cached name and portrait straight away from the local store, which
        // showBroadcaster fills; a cache entry without a portrait is ignored.
        SimpleBroadcaster simpleBroadcaster = SimpleBroadcasterDao.getInstance().getByUid(targetUid2);
        if (simpleBroadcaster != null && simpleBroadcaster.getPortrait() != null) {
            nickname = simpleBroadcaster.getNickname();
            txt_nickname.setText(nickname);
            ImageLoader.loadCircleImage(this,simpleBroadcaster.getPortrait(),img_user);
        }

        // Push is stopped while the chat is open and resumed in onDestroy; a failure is only
        // logged, so setup continues.
        try {
            JPushInterface.stopPush(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        setupGiftListener();
        loadRequestTimes();
        photosManager = new TakePhotosManager(this, uiHandler);
        // Registered here and removed in onDestroy; doHandler case 5 expects an io.rong Message
        // object in msg.obj.
        RongMessageHub.addHandler(uiHandler);
        // Chat records start empty, so this load takes the recent-messages branch and then scrolls
        // to the newest record.
        reloadHistory();
    }

    @Override
    public void showBroadcaster(Broadcaster broadcaster) {
        if (broadcaster == null) {
            return;
        }

        if (!isChatActive) {
            return;
        }
        nickname = broadcaster.getNickname();
        txt_nickname.setText(nickname);
        // Loading into the view after destroy is skipped, because the request can finish late.
        if (!isDestroyed())
            ImageLoader.loadCircleImage(this, broadcaster.getPortrait(), img_user);
        SimpleBroadcaster simpleBroadcaster = new SimpleBroadcaster();
        simpleBroadcaster.setUid(broadcaster.getUid());
        simpleBroadcaster.setNickname(broadcaster.getNickname());
        simpleBroadcaster.setPortrait(broadcaster.getPortrait());
        SimpleBroadcasterDao.getInstance().save(simpleBroadcaster);
    }

    @Override
    public void showGifts(List<Gifts> giftsList) {
        if (!isChatActive) {
            return;
        }
        giftManager.setGiftsData(giftsList);
        if (MyApplication.getAccount() != null)
            banlanceTv.setText(String.valueOf(MyApplication.getAccount().getDeposit()));
    }

    @Override
    public void updateDeposit(String deposit) {
        banlanceTv.setText(deposit);
        showToastMSg(getResources().getString(R.string.thanks_gift));
    }

    @Override
    public void onBroadcasterInfoLoaded(Broadcaster broadcaster) {
        if (broadcaster.getAuth() == 2) {
            isVip = true;
        }
        deposit = broadcaster.getDeposit();
        banlanceTv.setText(String.valueOf(deposit));
    }

    /**
     * Starts the broadcaster request, then reads the cached account JSON from the "account" file
     * to fill deposit and isVip before the server answers. Only malformed JSON is caught; an empty
     * file is simply skipped.
     */
    private void loadBroadcasterAndAccount() {
        try {
            loadBroadcaster(targetUid2);
            // 读取用户信息
            String json = FileUtils.readText("account");
            if (!TextUtils.isEmpty(json)) {
                Broadcaster broadcaster = GsonUtils.fromJson3(json, Broadcaster.class);
                if (broadcaster != null) {
                    deposit = broadcaster.getDeposit();
                    if (broadcaster.getAuth() == 2) {
                        isVip = true;
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    private void setupGiftListener() {
        // A tap on a gift in the grid sends it at once; any confirmation or balance check would
        // have to be inside sendGift.
        giftManager.setiGridViewClickListener(new GiftManager.iGridViewClickListener() {
            @Override
            public void GridViewClickEvent(Gifts currentGift) {
                sendGift(currentGift);
            }
        });
    }

    private void setupFocusListener() {
        // Gaining focus scrolls to the newest record so it stays visible above the keyboard; with
        // an empty list there is nothing to scroll to.
        etSendmessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (chatRecords.size() > 0)
                    swipeTarget.smoothScrollToPosition(chatRecords.size() - 1);
                }
            }
        });
    }

    /**
     * 注册广播--新消息
     */
    private void registerMessageReceiver() {
        // "receive_message" triggers loadNewMessages; "send_message_OUT" carries the send result
        // for one message.
        messageReceiver = new ChatMessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("receive_message");
        intentFilter.addAction("send_message_OUT");
        registerReceiver(messageReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // openChatUid holds this chat's uid only while the screen is resumed. It is cleared on
        // pause and destroy.
        AppUtils.openChatUid = targetUid2;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared here, so a chat that is open but covered by another screen is not treated as
        // open.
        AppUtils.openChatUid = "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.openChatUid ="";
        // Needed because the screen can be destroyed within 500 ms, before the receiver exists.
        if (messageReceiver != null)
            unregisterReceiver(messageReceiver);
        RongMessageHub.removeHandler(uiHandler);

        try {
            JPushInterface.resumePush(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared last, so handler messages already queued for this screen see false and stop.
        giftManager.release();
        isChatActive = false;
    }

    private void reloadHistory() {
        // Clearing the list makes the 9900001 case take its first-load branch.
        if (!isChatActive) {
            return;
        }
        chatRecords.clear();
        uiHandler.sendEmptyMessage(9900001);
    }

    @Override
    protected void deInitUIandEvent() {

    }

    @Override
    protected void initEvent() {
        // Pulling at the top posts 9900001 with a non-empty list, so it loads the 10 records older
        // than the first one shown.
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(Edge direction) {
                if (direction == Edge.TOP) {
                    uiHandler.sendEmptyMessage(9900001);
                }
            }
        });

        // The recharge text in the gift panel opens the same account flow as the recharge button.
        giftChargeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccount(targetUid2);
            }
        });
    }

    /**
     * 初始化聊天适配器
     */
    private void setupChatAdapter() {
        // The adapter gets the application context and the same list instance that this screen
        // keeps changing.
        chatAdapter = new ChatMessageAdapter(this.getApplicationContext(), chatRecords);
        swipeTarget.setAdapter(chatAdapter);
        chatAdapter.setListener(new ChatMessageAdapter.OnMessageActionListener() {
            @Override
            public void onImageClick(int position) {
                openImageViewer(position);
            }

            @Override
            public void onVideoClick(int position) {
                // The record's extra is JSON whose own "extra" field is a second JSON string
                // holding the MediaEntity, so it is parsed twice; either parse returning null ends
                // the click.
                LogUtils.logDebug("videoClick", chatRecords.get(position).getExtra());
                ExtraEntity extraEntity = GsonUtils.fromJson3(chatRecords.get(position).getExtra(), ExtraEntity.class);
                if (extraEntity == null) return;
                LogUtils.logDebug("videoClick", extraEntity.getExtra());
                MediaEntity mediaEntity = GsonUtils.fromJson3(extraEntity.getExtra(), MediaEntity.class);
                if (mediaEntity == null) return;
                // The video plays directly when the record's chat type is 1, when the media is not
                // locked, or when the account is valid with level 2 or more; otherwise the server
                // is asked whether it was unlocked.
                if (chatRecords.get(position).getChatType() == 1 || !mediaEntity.isLocked()
                        || (MyApplication.getAccount() != null && MyApplication.getAccount().getIsValid() == 1
                        && MyApplication.getAccount().getLevel() >= 2)) {
                    openVideoPlayer(mediaEntity.getUrl(), mediaEntity.getCover());
                } else {
                    checkVideoUnlock(mediaEntity);
                }
            }

            @Override
            public void onResendClick(int position) {
                // Sets send state 2 before sending again; a later send_message_OUT broadcast with
                // the same ID overwrites it.
                chatRecords.get(position).setSendState(2);
                // The numeric ID is the part after the last '_' of the message ID, e.g. "abc_42"
                // gives 42; with no '_' lastIndexOf is -1 and the whole ID is parsed.
                long msgid = Long.parseLong(chatRecords.get(position).getMessageID().substring(chatRecords.get(position).getMessageID().lastIndexOf("_") + 1));
                // Records of chat type 2 are resent as gift messages with a fixed text; all others
                // are resent with their own type and text.
                if (chatRecords.get(position).getChatType() == 2) {
                    MessageFactory.sendGiftMessage(targetUid2, getString(R.string.receive_image_upgrade), chatRecords.get(position).getMessage(), msgid);
                } else {
                    MessageFactory.sendMessage(targetUid2, chatRecords.get(position).getChatType(), chatRecords.get(position).getMessage(), msgid);
                }
            }
        });
    }

    /**
     * Result 0 posts 80001 to play at once, any other or unreadable result posts 80002 to offer
     * the paid unlock, and a request failure posts 104 with a network error toast.
     */
    private void checkVideoUnlock(final MediaEntity mediaEntity) {
        LogUtils.logDebug("视频解锁", "mid:" +mediaEntity.getUrl() +"|uid:"+ targetUid2);
        ApiService.getInstance().checkMediaUnlocked(String.valueOf(mediaEntity.getUid()), targetUid2, new HttpCallback() {
            @Override
            public void onFailure(Map<String, ?> headers) {
                LogUtils.logDebug("视频解锁", "错误");
                uiHandler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
            }

            @Override
            public void onSuccess(String response) {
                LogUtils.logDebug("视频解锁", response);
                BaseResult result = GsonUtils.fromJson3(response, BaseResult.class);
                if (result != null && result.getResult() == 0) {
                    uiHandler.obtainMessage(80001, mediaEntity).sendToTarget();
                } else {
                    uiHandler.obtainMessage(80002, mediaEntity).sendToTarget();
                }
            }
        });
    }

    /**
     * 打开图片浏览器
     */
    private void openImageViewer(int position) {
        // Only records whose extra parses with message type 2 are treated as images; their
        // messages become the URL list. E.g. records [text, image A, image B] with B clicked give
        // urls [A, B] and selectedIndex 1. If the same URL appears twice, the last match wins.
        int index = 0;
        int selectedIndex = 0;
        List<String> urls = new ArrayList<>();
        for (ChatRecord chatRecord : chatRecords) {
            if (chatRecord.getExtra() != null) {  // 扩展信息
                ExtraEntity extraEntity = GsonUtils.fromJson3(chatRecord.getExtra(), ExtraEntity.class);
                if (extraEntity != null && extraEntity.getMessageType() == 2) {
                    urls.add(chatRecord.getMessage());
                    if (chatRecord.getMessage().equals(chatRecords.get(position).getMessage())) {
                        selectedIndex = index;
                    }
                    index ++;
                }
            }
        }
        // index counts exactly the URLs added, so the array fits the list.
        String[] arr = new String[index];
        urls.toArray(arr);
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", arr);
        intent.putExtra("image_index", selectedIndex);
        startActivity(intent);
    }

    private void openVideoPlayer(String url, String cover) {
        // The video URL goes in "intend_data" and the cover in "thumbnail".
        Intent intent = new Intent(this, VideoViewPlayActivity.class);
        intent.putExtra("intend_data", url);
        intent.putExtra("thumbnail", cover);
        startActivity(intent);
    }

    private void showSendMediaDialog() {
        // Both choices set the same file name; the camera path is rebuilt from it in
        // onActivityResult, and either result arrives there.
        new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(true)
                .addSheetItem("" + getResources().getString(R.string.camera), ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                photosManager.initImageName("sendimg.png");
                                photosManager.takePhotoEvent(null);
                            }
                        })
                .addSheetItem("" + getResources().getText(R.string.Gallery), ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                photosManager.initImageName("sendimg.png");
                                photosManager.openGalleryEvent(null);
                            }
                        }).show();
    }

    @OnClick({R.id.top_bar_rightImg, R.id.sendBtn, R.id.videoChatBtn,
            R.id.sendImgBtn, R.id.sendVideoBtn, R.id.chargeBtn, R.id.giftBtn, R.id.giftbottomLayout,
            R.id.txt_nickname, R.id.et_sendmessage, R.id.img_user})
    public void btnClickListener(View view) {
        // The gift, recharge, video call and media buttons hide the keyboard first so the panel or
        // dialog is not covered.
        switch (view.getId()) {
            case R.id.giftBtn: // 礼物
                closeIMEWithoutFocus(etSendmessage);
                giftbottomLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.chargeBtn: // 充值
                closeIMEWithoutFocus(etSendmessage);
                openAccount(targetUid2);
                break;
            // Tapping the gift panel's own background hides it again.
            case R.id.giftbottomLayout:
                giftbottomLayout.setVisibility(View.GONE);
                break;
            case R.id.img_user:
            case R.id.txt_nickname: {
                Intent intent= new Intent(this,MemberInfoActivity.class);
                intent.putExtra("intend_data",targetUid2);
                startActivity(intent);
            }break;
            case R.id.sendBtn: // 发送文本消息
                sendTextMessage();
                break;
            case R.id.top_bar_rightImg:
                showMoreMenu();
                break;
            case R.id.videoChatBtn:
                closeIMEWithoutFocus(etSendmessage);
                startChat();
                break;
            case R.id.sendImgBtn:
                closeIMEWithoutFocus(etSendmessage);
                // Sending images needs a valid account or VIP status; anyone else gets the
                // recharge dialog.
                if ((MyApplication.getAccount() != null && MyApplication.getAccount().getIsValid() == 1) || isVip) {
                    showSendMediaDialog();
                } else {
                    showChargeDialog(getString(R.string.vip_send_pic));
                }
                break;
            case R.id.sendVideoBtn:
                closeIMEWithoutFocus(etSendmessage);
                if ((MyApplication.getAccount() != null && MyApplication.getAccount().getIsValid() == 1) || isVip) {
                    Intent intent = new Intent(this, SelectVideoActivity.class);
                    // Request code 901 is the one onActivityResult reads the chosen video from.
                    startActivityForResult(intent, 901);
                } else {
                    showChargeDialog(getString(R.string.vip_send_video));
                }
                break;
        }
    }

    @OnClick({R.id.top_bar_backImg})
    public void backPressEvent() {   // 返回按钮 点击事件
        finish();
    }

    /**
     * 发送文本消息
     */
    private void sendTextMessage() {
        // Trimmed, so input made only of spaces counts as empty.
        String message = etSendmessage.getText().toString().trim();

        // 信息为空
        if (TextUtils.isEmpty(message)) {
            showToastMSg(getResources().getString(R.string.pleast_input));
            return;
        }

        // Nothing is sent while the signalling connection is offline; the user gets a toast, a
        // relogin starts and the typed text is kept.
        if (AgoraOnlySignal.getInstance().isOnline()) {

            if (!isVip) {
                // 如果不是vip，重发消息
                resendRobotMessage();
            }

            // A fee of 0 adds the message, 29 shows the customer-service recharge dialog, and any
            // other value adds nothing; in every online case the input is cleared afterwards.
            int fee = getChatFee();
            if (fee == 0) {
                ChatRecord record = MessageFactory.createChatRecordFromText(targetUid2, message);
                addChatRecord(record);
                clearInput();
            } else if (fee == 29) {
                showChargeDialog(getString(R.string.contact_kefu_desc2));
            }
            etSendmessage.setText("");
        } else {
            showToastMSg(getResources().getString(R.string.re_connection));
            AgoraOnlySignal.getInstance().reLogin();
        }
    }

    public void clearInput() {
        // Skipped while finishing, because callbacks can call this late.
        if (etSendmessage != null && !isFinishing()) {
            etSendmessage.setText("");
        }
    }

    @Override
    public void addChatRecord(ChatRecord record) {
        // Appends at the end, matching the oldest-first order, then scrolls to the new last item.
        chatRecords.add(record);
        chatAdapter.notifyDataSetChanged();
        if (chatRecords.size() != 0) {
            swipeTarget.smoothScrollToPosition(chatRecords.size() - 1);
        }
    }

    /**
     * 非vip重发机器人消息
     */
    private void resendRobotMessage() {
        // When the newest record is tagged "tag_chat_robot" in its extra field, it is sent again;
        // an empty list or any other newest record does nothing.
        if (chatRecords.size() == 0) {
            return;
        }
        ChatRecord record = chatRecords.get(chatRecords.size() - 1);
        String extra = record.getExtra();
        if (extra != null && extra.equals("tag_chat_robot")) {
            record.setMessage(record.getMessage());
            resendChatRecord(record);
        }
    }

    private void resendChatRecord(ChatRecord record) {
        try {
            // The resend keeps the record's ID, text and time, and is marked with request value
            // "-4".
            MessageBase reMessageBase = new MessageBase(record.getMessageID(), record.getMessage(), record.getLtime());
            // Only a NumberFormatException is caught, so another failure while building or sending
            // the message goes up to the caller.
            reMessageBase.setRequest("-4");
            sendChatMessage(record, reMessageBase);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送消息
     */
    public void sendChatMessage(ChatRecord record, MessageBase message) {
        // The MessageBase is wrapped in a Message, turned into JSON and sent to this chat's uid
        // under the record's message ID.
        String json = GsonUtils.toJson(new Message(message));
        AgoraOnlySignal.getInstance().sendMessage(targetUid2, json, record.getMessageID());
    }

    /**
     * 加载未读消息
     */
    private void loadNewMessages() {
        // Each unread record is marked read and saved one by one, then appended in the order the
        // DAO returns it, without re-sorting.
        List<ChatRecord> newRecordList = ChatRecordDao.getInstance().getUnreadMessages(targetUid2);
        if (newRecordList != null && newRecordList.size() > 0) {
            for (ChatRecord record : newRecordList) {
                record.setReadState(1);
                ChatRecordDao.getInstance().update(record);
                chatRecords.add(record);
            }
            chatAdapter.notifyDataSetChanged();
        }
        try {
            // The scroll runs even when nothing new came, and any exception from it is only
            // logged.
            if (chatRecords.size() != 0)
            swipeTarget.smoothScrollToPosition(chatRecords.size() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void doHandler(android.os.Message msg) {
        switch (msg.what) {
            case 5:
                // Only messages whose target, without its locale prefix, is this chat's uid
                // trigger a reload.
                io.rong.imlib.model.Message message = (io.rong.imlib.model.Message) msg.obj;
                if (RongMessageHub.stripLocalePrefix(message.getTargetId()).equals(String.valueOf(targetUid2)))
                    loadNewMessages();
                break;
            case TakePhotosManager.MESSAGE_UPDATE_AVATAR: // 照片压缩成功,发送消息
                Bundle bundle = msg.getData();
                String picPath = bundle.getString("picpath");
                // Only paths containing '/' and '_' are sent, matching the
                // "<chatDir>/<messageID>_crop.png" form CropAvatarTask writes.
                if (picPath != null && picPath.contains("/") && picPath.contains("_")) {
                    String aliyunPath = bundle.getString("aliyunpath");
                    MessageFactory.sendMediaMessage(targetUid2, picPath, aliyunPath, getString(R.string.receive_image_upgrade));
                }
                break;
            case 104: // 网络请求失败
                showLongToast((String) msg.obj);
                break;
            case 9900001: // 聊天记录
            {
                List<ChatRecord> newRecords = new ArrayList<>();

                //第一次发起数据请求
                boolean isFirstLoad = false;
                // An empty list means a first load, which takes the 10 newest records; otherwise
                // the 10 records older than the current first record's id are loaded.
                if (chatRecords.size() == 0) {
                    isFirstLoad = true;
                    List<ChatRecord> dbRecords = ChatRecordDao.getInstance().getRecentMessages(targetUid2, 10L);
                    if (dbRecords != null && dbRecords.size() > 0)
                        newRecords.addAll(dbRecords);
                } else {
                    List<ChatRecord> dbRecords = ChatRecordDao.getInstance().getMessagesBefore(targetUid2, 10L, chatRecords.get(0).getId());
                    newRecords.addAll(dbRecords);
                }
                for (ChatRecord record:chatRecords) {
                    LogUtils.logDebug("ajfksdjfkdslf", record.toString());
                }
                // Checked after the database read: a screen that has gone away changes nothing and
                // leaves the refresh spinner as it is.
                if (!isChatActive) {
                    return;
                }
                if (newRecords.size() > 0) {
                    // Sorting ascending by id before inserting at index 0 keeps the whole list
                    // oldest first.
                    Collections.sort(newRecords, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareRecords((ChatRecord) o1, (ChatRecord) o2);
                        }

                        public int compareRecords(ChatRecord RecordA, ChatRecord RecordB) {
                            if (RecordA.getId() > RecordB.getId()) {
                                return 1;
                            } else {
                                return -1;
                            }
                        }
                    });

                    chatRecords.addAll(0, newRecords);
                    // The adapter already holds this list; the call hands it the same instance
                    // again.
                    chatAdapter.setRecords(chatRecords);
                    chatAdapter.notifyDataSetChanged();
                }

                // Only the spinner call depends on this if; the scroll below runs either way.
                if (swipyRefreshLayout != null && !isFinishing())
                    swipyRefreshLayout.setRefreshing(false);
                    // A first load scrolls to the newest record. After prepending a page of 10,
                    // index 10 is the record that was on top before, so the view stays put; with
                    // fewer than 10 prepended the scroll lands elsewhere, and with 10 or fewer
                    // records in total there is no scroll.
                    if (chatRecords.size() > 0 && isFirstLoad)
                        swipeTarget.smoothScrollToPosition(chatRecords.size() - 1);
                    else if (chatRecords.size() > 10)
                        swipeTarget.smoothScrollToPosition(10);
            }
            break;
            // These codes hand the response text or the message to inherited handlers.
            case 30303:
                handleBroadcasterInfo((String) msg.obj);
                break;
            case 30302:
                handleBroadcasterData((String) msg.obj);
                break;
            case 30304:
                handleGiftResult(msg);
                break;
            case 30305:
                DialogUtils.dismissLoading();
                showToastMSg(getString(R.string.the_signal_is_not_good));
                break;
            case 30306:
                onRequestFailed();
                break;
            case TakePhotosManager.MESSAGE_UPDATE_ERR: // 照片上传失败,显示提示
                showToastMSg("Upload failed");
                Bundle bdimg = msg.getData();
                // The message ID is the text between the last '/' and the last '_', e.g.
                // ".../abc_crop.png" gives "abc"; a missing path falls back to "/0_", which gives
                // "0".
                String localPath = bdimg.getString("picpath", "/0_");
                LogUtils.logDebug("af","localPath"+localPath);
                String msgID = localPath.substring(localPath.lastIndexOf("/") + 1, localPath.lastIndexOf("_"));
                // Searches from the newest record and removes only the first match, so the failed
                // image leaves the list.
                for (int i = chatRecords.size() - 1; i >= 0 ; i-- ) {
                    if (chatRecords.get(i).getMessageID().equals(msgID)) {
                        chatRecords.remove(i);
                        break;
                    }
                }
                if (isChatActive)
                    chatAdapter.notifyDataSetChanged();
                break;
            case 80001: { // 打开视频
                // Unlock check passed, so the video opens at once.
                MediaEntity mediaEntity = (MediaEntity) msg.obj;
                openVideoPlayer(mediaEntity.getUrl(), mediaEntity.getCover());
            }
            break;
            case 80002: {
                final MediaEntity mediaEntity = (MediaEntity) msg.obj;
                // The confirm button pays for the unlock; the cancel button does nothing.
                DialogUtils.showConfirmDialog(this,
                        getString(R.string.unlock_title), getString(R.string.unlock_text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                unlockVideo(mediaEntity);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
            }
            break;
            case 80003: { // 发送付费信息
                // Payment succeeded: the loading dialog is closed, the video opens and a tip is
                // sent to the other party.
                DialogUtils.dismissLoading();
                MediaEntity mediaEntity = (MediaEntity) msg.obj;
                openVideoPlayer(mediaEntity.getUrl(), mediaEntity.getCover());
                MessageFactory.sendTip(targetUid2, getString(R.string.telah_menbuka));
            }
            break;
        }
    }

    private void unlockVideo(final MediaEntity mediaEntity) {
        // With a loaded account holding less than 5 in deposit, the account screen opens instead
        // of paying. With no account loaded the payment request is still sent.
        if (MyApplication.getAccount() != null && MyApplication.getAccount().getDeposit() < 5) {
            Intent intent = new Intent(this, AccountActivity.class);
            intent.putExtra("total_inpour", MyApplication.getAccount().getTotalInpour());
            startActivity(intent);
        } else {
            ApiService.getInstance().sendDiamonds("video", String.valueOf(targetUid2), String.valueOf(mediaEntity.getUid()),
                    mediaEntity.getDiamonds(), new HttpCallback() {
                        @Override
                        public void onFailure(Map<String, ?> headers) {
                            uiHandler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
                        }

                        @Override
                        public void onSuccess(String response) {
                            BaseResult result = GsonUtils.fromJson3(response, BaseResult.class);
                            // Result 0 posts 80003; any other parsed result posts the server's
                            // message to a toast, and an unreadable response posts the network
                            // error text.
                            if (result != null && result.getResult() == 0) { // 付钱
                                uiHandler.obtainMessage(80003, mediaEntity).sendToTarget();
                            } else if (result != null) {
                                uiHandler.obtainMessage(104, result.getMessage()).sendToTarget();
                            } else {
                                uiHandler.obtainMessage(104, getString(R.string.request_net_err)).sendToTarget();
                            }
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result sends no media.
        if (resultCode == Activity.RESULT_CANCELED) return;
        String imagePath = null;
        switch (requestCode) {
            // The camera writes to the folder and name set in showSendMediaDialog, so the path is
            // rebuilt from them.
            case TakePhotosManager.CAMERA_REQUEST_CODE: {
                String picPath = photosManager.getImageName();
                imagePath = photosManager.getImagePath() + "/" + picPath;
                sendImageMessage(imagePath);
            }
            break;
            case TakePhotosManager.GALLERY_REQUEST_CODE:
                // 从相册中拿到图片了
                imagePath = photosManager.getFilePath(data.getData());
                sendImageMessage(imagePath);
                break;
            case 901:
                // The chosen video comes back as a MediaEntity under the "video" extra; a missing
                // bundle or video sends nothing.
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    MediaEntity video = (MediaEntity) bundle.get("video");
                    if (video != null) {
                        sendVideoMessage(video);
                    }
                }
                break;
        }
    }

    private void sendVideoMessage(MediaEntity video) {
        // The video record is built and added to the list.
        ChatRecord record = MessageFactory.createVideoChatRecord(targetUid2, video);
        addChatRecord(record);
    }

    private void sendImageMessage(String filePath) {
        // Creates an image message (type 2) and adds its record at once, so the image shows before
        // the upload. The background task then saves a compressed copy under the message ID, the
        // key the upload-error case uses to find and remove the record.
        MessageBase messageBase = MessageFactory.createMessage(2, filePath);
        ChatRecord chatRecord = MessageFactory.toChatRecord(targetUid2, messageBase, 1);
        addChatRecord(chatRecord);
        // The bitmap is decoded here, on the calling thread, before the task starts.
        CropAvatarTask cropAvatarTask = new CropAvatarTask(BitmapUtil.loadBitmap(filePath), messageBase.getMessageID());
        cropAvatarTask.execute(new String[]{""});
    }

    /**
     * Raw AsyncTask: params and results are passed as Object and cast back in doInBackground and
     * onPostExecute.
     */
    class CropAvatarTask extends AsyncTask {

        private Bitmap bitmap;
        private String savePath;

        private CropAvatarTask(Bitmap bitmap, String messageID) {
            super();
            this.bitmap = bitmap;
            // The save name is "<messageID>_crop.png", the form the upload-success and
            // upload-error handler cases parse.
            savePath = AppUtils.chatDir + "/" + messageID + "_crop.png";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return compressBitmap((String[]) params);
        }

        /**
         * Any exception while saving leaves the result null, which onCropFinished treats as
         * failure.
         */
        protected Boolean compressBitmap(String... params) {
            Boolean result = null;
            try {
                result = BitmapUtil.saveBitmap(bitmap, savePath, 500);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            onCropFinished((Boolean) result);
        }

        /**
         * Boolean.TRUE.equals treats both false and null as failure; only a successful save starts
         * the upload of the compressed file.
         */
        protected void onCropFinished(Boolean success) {
            super.onPostExecute(success);
            DialogUtils.dismissLoading();
            if (Boolean.TRUE.equals(success)) {
                photosManager.UploadImageAvatar(savePath);
            } else {
                showToastMSg("File read failed");
            }
        }
    }

    @Override
    protected void showChargeDialog(String message) {
        if (!isDestroyed()) {
            DialogUtils.showConfirmDialog(this, null, message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    intentActivity(AccountActivity.class, "0");
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
    }

    /**
     * IM消息广播接收器
     */
    class ChatMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.logDebug("RecvMessageRecever——action", action);
            // Every "receive_message" broadcast reloads unread messages for this chat, whatever
            // uid it carries.
            if (action.equals("receive_message")) {
                loadNewMessages();   // 加载新消息
            } else if (action.equals("send_message_OUT")) {  // 发送消息结果
                // Send results for other chats are ignored, as are all results once the screen is
                // inactive.
                if (intent.getStringExtra("uid").equals(targetUid2)) {// 同一个聊天发送列表,更新状态
                    if (isChatActive) {
                        LogUtils.logDebug("RecvMessageRecever", "消息发送成功");
                        // Walks from the newest record back to the oldest and updates only the
                        // first whose ID matches "msgid", using "state" with 0 as default; records
                        // with no ID, or a broadcast with no msgid, are skipped.
                        for (int i = chatRecords.size() ; i-- > 0;) {
                            if (intent.getStringExtra("msgid") == null || chatRecords.get(i).getMessageID() == null) {
                                continue;
                            }
                            if (chatRecords.get(i).getMessageID().equals(intent.getStringExtra("msgid"))) {
                                chatRecords.get(i).setSendState(intent.getIntExtra("state", 0));
                                break;
                            }
                        }
                        chatAdapter.notifyDataSetChanged();
                        if (chatRecords.size() != 0)
                        swipeTarget.smoothScrollToPosition(chatRecords.size() - 1);
                    }
                }
            }
        }
    }
}
