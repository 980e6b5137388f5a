/*
 * Plays one video full screen. When the video belongs to another user, it also shows that user's
 * panel with like, chat, call and leaderboard entries. Setup reads the video URL, the thumbnail
 * and an optional Broadcaster from the launching Intent. If neither URL is given, it fetches the
 * profile, and the reply posts codes 10002 and 101 to uiHandler; doHandler handles those codes by
 * redrawing the panel and starting the chosen video. Player callbacks start and stop a 400 ms
 * progress poll, the lifecycle methods pause and resume playback, and shared flags decide what
 * each callback shows.
 */
package com.weltatra.yizhiliao.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.weltatra.web.base.HttpCallback;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.dao.SimpleBroadcasterDao;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.LeaderboardArr;
import com.weltatra.yizhiliao.entity.MediaEntity;
import com.weltatra.yizhiliao.entity.SimpleBroadcaster;
import com.weltatra.yizhiliao.api.ApiService;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.DensityUtil;
import com.weltatra.yizhiliao.util.DialogUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.ImageLoader;
import com.weltatra.yizhiliao.util.LogUtils;
import com.weltatra.yizhiliao.util.MessageFactory;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.widget.PLVideoView;

import java.util.Date;
import java.util.Map;

public class VideoViewPlayActivity extends BaseActivity {
    @BindView(R.id.videoView)
    PLVideoView videoView;
    @BindView(R.id.img_like)
    ImageView img_like;
    @BindView(R.id.txt_like)
    TextView txt_like;
    @BindView(R.id.progressbar_degree)
    ProgressBar progressbar_degree;//播放进度
    @BindView(R.id.ly_loding)
    RelativeLayout ly_loding;//加载中
    @BindView(R.id.btn_close)
    ImageView btn_close;//关闭按钮
    @BindView(R.id.play_finish)
    LinearLayout play_finish;//播放结束
    @BindView(R.id.btn_replay)
    LinearLayout btn_replay;//重播
    @BindView(R.id.img_bg)
    ImageView img_bg;
    @BindView(R.id.pb_load)
    ProgressBar pb_load;
    @BindView(R.id.avatarImg)
    ImageView avatarImg;
    @BindView(R.id.memeTv)
    TextView memeTv;
    @BindView(R.id.memberNameTv)
    TextView memberNameTv;
    @BindView(R.id.priceDescTv)
    TextView priceDescTv;
    @BindView(R.id.view_online)
    TextView view_online;//在线
    @BindView(R.id.view_offline)
    TextView view_offline;//离线
    @BindView(R.id.view_busy)
    TextView view_busy;//通话中
    @BindView(R.id.view_info)
    LinearLayout view_info;//用户信息
    @BindView(R.id.view_ranking_list)
    LinearLayout view_ranking_list;//排行榜
    @BindView(R.id.ly_rank)
    LinearLayout ly_rank;//排行榜

    /**
     * Holds the URL last passed to playVideo, which overwrites it each time a video is started.
     */
    private String videoUrl;
    private  String thumbnailUrl;
    /**
     * True from setup (for another user's video) or onResume until deInitUIandEvent. While false,
     * showBroadcaster, the completion overlay and messages 10002 and 101 do nothing.
     */
    private boolean isActive = false;
    /**
     * Read by preparedListener, so a video that finishes preparing while the screen is paused
     * stays stopped until onResume starts it.
     */
    private boolean isResumed = false;
    /**
     * Set only on completion of another user's video. It keeps onResume from restarting a finished
     * video, and the replay button clears it.
     */
    private boolean isPlayFinished = false;
    /**
     * Starts as true and becomes false only when the Intent carries a broadcaster whose uid
     * differs from the stored my_userid. It chooses the aspect ratio, whether the panel shows, and
     * whether completion closes the screen.
     */
    public boolean isSelf = true;
    private Broadcaster broadcaster;
    /**
     * Loaded from R.array.chat_auto during setup; sendFollowMessages picks one entry by index.
     */
    private String[] chatAutoMessages;

    /**
     * Marks playback stopped so the progress poll ends, then shows a prompt. Returning true tells
     * the player the error has been handled.
     */
    com.pili.pldroid.player.PLOnErrorListener errorListener = new com.pili.pldroid.player.PLOnErrorListener() {
        @Override
        public boolean onError(int i) {
            isPlaybackStopped = true;
            DialogUtils.showMessage(VideoViewPlayActivity.this, R.string.prompt, R.string.video_loading_failed);
            return true;
        }
    };

    /**
     * Runs once the player has prepared the URI. It hides the thumbnail, shows the progress bar
     * and starts the video only if the screen is resumed.
     */
    PLOnPreparedListener preparedListener = new PLOnPreparedListener() {
        @Override
        public void onPrepared(int i) {
            img_bg.setVisibility(View.GONE);
            progressbar_degree.setVisibility(View.VISIBLE);
            try {
                if(isResumed) {
                    videoView.start();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            videoView.setBackground(null);
            isPlaybackStopped = false;
            // isPlaybackStopped is cleared before message 0 is sent. If it were still true from an
            // earlier stop, the handler would run once and not reschedule itself.
            progressHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Epoch milliseconds of the last like tap. It starts at zero, so the first tap always passes
     * the 5000 ms check in updateFollow.
     */
    private long lastLikeTime = 0l;
    /**
     * Shared by the player callbacks and the poll. showBroadcaster also reads it and adds no
     * leaderboard avatars once playback has stopped.
     */
    private boolean isPlaybackStopped = false;
    @SuppressLint("HandlerLeak")
    Handler progressHandler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            if(msg.what == 0) {
                if(videoView!=null && videoView.isPlaying()) {
                    long time = videoView.getCurrentPosition();
                    long total = videoView.getDuration();
                    // Progress is a percentage. For example, a position of 15000 ms in a 60000 ms
                    // video gives 15000*100/60000 = 25. Multiplying before dividing keeps the
                    // fraction, whereas dividing first would give 0.
                    progressbar_degree.setProgress((int)(time*100/total));
                }

                // This is a polling loop that repeats every 400 ms. The prepared callback starts
                // it, and it ends once the error or completion callback sets isPlaybackStopped, or
                // when the screen is destroyed.
                if(!isPlaybackStopped) {
                    progressHandler.sendEmptyMessageDelayed(0, 400);
                }
            }
        }
    };

    /**
     * 获取用户信息
     */
    HttpCallback broadcasterCallback = new HttpCallback() {
        // The reply is accepted only when it parses, result is 0 and data is present. Otherwise
        // the only effect is that the loading dialog is dismissed.
        @Override
        public void onSuccess(String response) {
            LogUtils.logError("response",response);
            DialogUtils.dismissLoading();
            BroadcasterInfoResult infoResult = GsonUtils.fromJson(response, BroadcasterInfoResult.class);
            if(infoResult!=null && infoResult.getResult() == 0 && infoResult.getData()!=null) {
                LogUtils.logError("获得用户信息",infoResult.getData().toString());
                broadcaster = infoResult.getData();
                //save in db
                SimpleBroadcaster simpleBroadcaster = new SimpleBroadcaster();
                // Uid, nickname and portrait are cached locally through SimpleBroadcasterDao.
                simpleBroadcaster.setUid(broadcaster.getUid());
                simpleBroadcaster.setNickname(broadcaster.getNickname());
                simpleBroadcaster.setPortrait(broadcaster.getPortrait());
                SimpleBroadcasterDao.getInstance().save(simpleBroadcaster);
                // Message 10002 redraws the panel, but doHandler does so only while isActive.
                uiHandler.obtainMessage(10002).sendToTarget();
                try {
                    // This is wrapped in try so that a failure while setting the like view still
                    // lets the video selection below run.
                    updateLikeView(broadcaster.getFollowState());
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Needs both a non-null list and a positive getVideoCount. The first entry marked
                // selected is posted with code 101 and the return ends the search; if none is
                // marked, the first entry's URL is used.
                if(broadcaster.getVideos() != null && broadcaster.getVideoCount() >0){
                    for(MediaEntity entity : broadcaster.getVideos() ){
                        if(entity.isSelected()){
                            uiHandler.obtainMessage(101,entity.getUrl()).sendToTarget();
                            return;
                        }
                    }
                    uiHandler.obtainMessage(101,broadcaster.getVideos().get(0).getUrl()).sendToTarget();
                }
            }

        }

        @Override
        public void onFailure(Map<String, ?> errorMap) {
            // On failure the loading dialog closes and the screen keeps the portrait background
            // and the finish overlay.
            DialogUtils.dismissLoading();
        }

    };

    @Override
    protected void initUIandEvent() {
        initStatusBar();
        // "intend_data" carries the video URL and "thumbnail" an optional preview image; either
        // may be absent.
        videoUrl = getIntent().getStringExtra("intend_data");
        thumbnailUrl = getIntent().getStringExtra("thumbnail");
        LogUtils.logError("videoUrl","videoUrl:"+videoUrl);
        String myUserId = PrefsManager.getInstance().getString("my_userid");
        if(getIntent().getSerializableExtra("broadcaster")!=null){
            broadcaster = (Broadcaster) getIntent().getSerializableExtra("broadcaster");
            isSelf = myUserId.equals(broadcaster.getUid());
        }
        // For another user's video, isActive is set here rather than waiting for onResume, so
        // showBroadcaster draws the panel during setup.
        if(!isSelf && broadcaster != null) {
            videoView.setDisplayAspectRatio(2);
            view_info.setVisibility(View.VISIBLE);
            isActive = true;
            showBroadcaster(broadcaster);
        }else{
            view_info.setVisibility(View.GONE);
            videoView.setDisplayAspectRatio(1);
        }
        chatAutoMessages = getResources().getStringArray(R.array.chat_auto);
        // The player shows ly_loding on its own while it buffers.
        videoView.setBufferingIndicator(ly_loding);
        // With neither extra present, this path relies on the broadcaster from the Intent. It
        // shows the portrait as the background and the finish overlay without a replay button,
        // then requests the profile; the video starts later through code 101.
        if(thumbnailUrl == null && videoUrl == null){
            ImageLoader.loadAvatar(this, broadcaster.getPortrait(),1, img_bg, R.mipmap.default_big_bg);
            img_bg.setVisibility(View.VISIBLE);
            play_finish.setVisibility(View.VISIBLE);
            btn_replay.setVisibility(View.GONE);
            pb_load.setVisibility(View.GONE);
            ApiService.getInstance().getUserInfo(broadcaster.getUid(),broadcasterCallback);
            DialogUtils.showLoading(this,false);
        }else{
            // The thumbnail stays visible until preparedListener hides it.
            if(!TextUtils.isEmpty(thumbnailUrl)) {
                ImageLoader.loadAvatar(this, thumbnailUrl,1, img_bg, R.mipmap.default_big_bg);
                img_bg.setVisibility(View.VISIBLE);
            }
            if(videoUrl!=null) {
                playVideo(videoUrl);
            }
        }
    }

    private void playVideo(String videoUrl){
        // Resets the overlays to the playing state. The listeners are attached before setVideoURI
        // so that the prepare and error events for this URI reach them.
        this.videoUrl = videoUrl;
        Uri uri = Uri.parse(this.videoUrl);
        progressbar_degree.setVisibility(View.VISIBLE);
        play_finish.setVisibility(View.GONE);
        btn_replay.setVisibility(View.VISIBLE);
        pb_load.setVisibility(View.VISIBLE);
        videoView.setOnCompletionListener(new com.pili.pldroid.player.PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                // Completion stops the poll. For another user's video it shows the thumbnail and
                // finish overlay (only while active) and marks the video finished; for the user's
                // own video it closes the screen.
                isPlaybackStopped = true;
                if(!isSelf) {
                    if(isActive) {
                        img_bg.setVisibility(View.VISIBLE);
                        play_finish.setVisibility(View.VISIBLE);
                        progressbar_degree.setVisibility(View.GONE);
                    }
                    isPlayFinished = true;
                }else{
                    releaseAndFinish();
                }
            }
        });
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnErrorListener(errorListener);
        videoView.setVideoURI(uri);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isResumed is cleared first, so a prepare that completes after this point does not start
        // playback.
        isResumed = false;
        if(videoView!=null) {
            if(videoView.isPlaying()) {
                videoView.pause();
            }
        }
    }

    @Override
    protected void onResume() {
        // Set before super.onResume, so isResumed is already true while that call runs.
        isResumed = true;
        super.onResume();
        isActive = true;
        if(videoView!=null) {
            // Restarts only when the player reports that it can pause and the video has not
            // finished, so returning to a finished video leaves the finish overlay in place.
            if(videoView.canPause() && !isPlayFinished) {
                videoView.start();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // releaseAndFinish stops playback and calls finish again after super.onBackPressed.
        releaseAndFinish();
    }

    private void releaseAndFinish(){
        // The player is stopped before finish, so no audio continues while the screen closes.
        videoView.stopPlayback();
        finish();
    }

    @Override
    protected void preAttachEvent() {
    }

    @Override
    protected int layoutRes() {
        return R.layout.activity_play_video;
    }

    @Override
    protected void deInitUIandEvent() {
        // After this, messages 10002 and 101 are ignored and showBroadcaster draws nothing.
        isActive = false;
        // Ends the progress polling loop, which a close during playback leaves running.
        progressHandler.removeCallbacksAndMessages(null);
    }

    private void showBroadcaster(Broadcaster broadcaster) {
        // Draws nothing unless the screen is active, which also covers the case where messages
        // arrive late.
        if(!isActive) return;
        txt_like.setText(String.valueOf(broadcaster.getLikeCount()));
        memberNameTv.setText(broadcaster.getNickname());
        view_online.setVisibility(View.GONE);
        view_offline.setVisibility(View.GONE);
        view_busy.setVisibility(View.GONE);
        // A result of "-1" from formatElapsed counts as online, shown as busy when isDND is true.
        // Any other value shows offline, so exactly one status view is visible.
        String online = AppUtils.formatElapsed(this, broadcaster.getLastActiveAt());
        if(online.equals("-1")){
            if(broadcaster.isDND()) {
                view_busy.setVisibility(View.VISIBLE);
            }else{
                view_online.setVisibility(View.VISIBLE);
            }
        }else{
            view_offline.setVisibility(View.VISIBLE);
        }
        int price = broadcaster.getChargeValues();
        // The price line shows only for a positive charge. INVISIBLE rather than GONE keeps its
        // space in the layout.
        if(price > 0){
            priceDescTv.setText(getString(R.string.call_price,price));
            priceDescTv.setVisibility(View.VISIBLE);
        }else{
            priceDescTv.setVisibility(View.INVISIBLE);
        }
        memeTv.setText(broadcaster.getUid());
        if(broadcaster.getLeaderboardArrs() != null && broadcaster.getLeaderboardArrs().size()>0){
            ly_rank.setVisibility(View.VISIBLE);
            ImageView imageView;
            // Every avatar shares one set of params: a 40 dp square with a 4 dp end margin,
            // converted to pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(this,40),DensityUtil.dip2px(this,40));
            params.setMarginEnd(DensityUtil.dip2px(this,4));
            int index = 0;
            // Cleared first, so redrawing the panel after the profile arrives does not add the
            // row twice.
            view_ranking_list.removeAllViews();
            for (LeaderboardArr leaderboardArr : broadcaster.getLeaderboardArrs()) {
                ++index;
                // index counts every entry, so only the first six can show. For example, nine
                // entries give six avatars followed by the arrow. No avatars are added once
                // playback has stopped.
                if(index <=6 &&!isPlaybackStopped) {
                    imageView = new ImageView(this);
                    imageView.setLayoutParams(params);
                    ImageLoader.loadCircleImage(this,leaderboardArr.getPortrait(),imageView);
                    view_ranking_list.addView(imageView);
                }
            }
            // The arrow is added after the avatars even when the loop added none.
            ImageView iv_arrow = new ImageView(this);
            iv_arrow.setImageResource(R.mipmap.ic_arrow);
            view_ranking_list.addView(iv_arrow);
        }else{
            ly_rank.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.btn_close, R.id.avatarImg, R.id.img_like, R.id.message_layout, R.id.btn_replay, R.id.btn_call,R.id.videoChat_layout,R.id.view_ranking_list})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                releaseAndFinish();
                break;
            case R.id.avatarImg:
                // If MemberInfoActivity is already in the foreground, the screen just closes and
                // returns to it. Otherwise it opens that screen with this broadcaster, then
                // closes.
                if(MemberInfoActivity.isForeground){
                    releaseAndFinish();
                }else {
                    openMemberInfo(broadcaster);
                    releaseAndFinish();
                }
                break;
            case R.id.btn_call:
            case R.id.videoChat_layout:
                checkCallAllowed();
                break;
            case R.id.message_layout:
                if (broadcaster == null) {
                    showToastMSg(getResources().getString(R.string.request_err));
                    return;
                }
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("intend_data", broadcaster.getUid());
                intent.putExtra("nickname", broadcaster.getNickname());
                startActivity(intent);
                break;
            case R.id.img_like:
                // Liking your own profile is refused. A follow state of 0 becomes 1, and any other
                // value becomes 0.
                if (broadcaster.getUid().equals(MyApplication.getAccount().getUid())) {
                    showToastMSg(getResources().getString(R.string.cannot_like_self));
                    return ;
                }
                if (broadcaster.getFollowState() == 0) {
                    updateFollow(1);
                } else {
                    updateFollow(0);
                }
                break;
            case R.id.view_ranking_list:
                Intent i_rank = new Intent(this, RankActivity.class);
                Bundle bundles = new Bundle();
                bundles.putSerializable("broadcaster", broadcaster);
                i_rank.putExtras(bundles);
                startActivity(i_rank);
                break;
            // Hides the overlay and restarts the already-loaded video. Clearing isPlayFinished
            // lets onResume resume it after a pause.
            case R.id.btn_replay:
                play_finish.setVisibility(View.GONE);
                videoView.start();
                isPlayFinished = false;
                break;
        }
    }

    /**
     * The checks run in order: a profile is present, it is not the user's own account, and its
     * state is not 2 (shown as busy). Only then does startCall run.
     */
    private void checkCallAllowed() {
        if (broadcaster == null) {
            showToastMSg(getResources().getString(R.string.request_err));
            return;
        }
        if (MyApplication.getAccount() != null && MyApplication.getAccount().getUid().equals(broadcaster.getUid())) {
            showToastMSg(getResources().getString(R.string.cannot_chat_self));
            return;
        }
        if (broadcaster.getState() == 2) {
            showToastMSg(getResources().getString(R.string.is_busy));
            return;
        }
        startCall();
    }

    private void startCall() {
        int price = 0;

        // The price stays 0 unless auth is 2. In that case a positive charge is required, and
        // without one the call is refused.
        int MemberAuth = broadcaster.getAuth();

        if (MemberAuth == 2) {
            price = broadcaster.getChargeValues();
            if (price <= 0) {
                showToastMSg(getString(R.string.request_err));
                return;
            }
        }

        int mDeposit = MyApplication.getAccount().getDeposit();

        // The deposit must cover the price. For example, a price of 30 with a deposit of 20 opens
        // the buy dialog, while a deposit of 30 goes on to the call.
        if (mDeposit < price) {
            // Confirming opens AccountActivity with "0"; cancelling does nothing.
            DialogUtils.showConfirmDialog(this, R.string.prompt_buy, R.string.dialog_buy_diamond, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    intentActivity(AccountActivity.class, "0");
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }else{//有钻石
            Intent intent = new Intent(this, CallingChatActivity.class);
            intent.putExtra("remote_user", broadcaster.getUid());
            intent.putExtra("tOK_edsx_Mode", "AES-128-XTS");
            intent.putExtra("xdL_encr_key_", "");
            startActivity(intent);
        }
    }

    private void openMemberInfo(Broadcaster broadcaster) {
        // Passes both the uid and the whole broadcaster object, under separate keys.
        Intent intent = new Intent(this, MemberInfoActivity.class);
        intent.putExtra("intend_data", broadcaster.getUid());
        Bundle bundle = new Bundle();
        bundle.putSerializable("Object_data", broadcaster);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void initEvent() {
        // The circular avatar is loaded only when the broadcaster is known and its portrait is not
        // empty.
        if(broadcaster!=null && !TextUtils.isEmpty(broadcaster.getPortrait())){
            ImageLoader.loadCircleImage(this,broadcaster.getPortrait(),avatarImg);
        }
    }

    private void updateFollow(int followed) {
        // Both branches reset lastLikeTime, so a rejected tap restarts the wait. For example, taps
        // at 0 and 3000 ms mean the next accepted tap must come after 8000 ms.
        if((new Date()).getTime() - lastLikeTime > 5000) {
            // The follow state and like count change locally before the request is sent; a follow
            // also sends the automatic chat messages.
            broadcaster.setFollowState(followed);
            if (followed == 0) {
                broadcaster.setLikeCount(broadcaster.getLikeCount() - 1);
            } else {
                broadcaster.setLikeCount(broadcaster.getLikeCount() + 1);
                sendFollowMessages();
            }
            updateLikeView(followed);

            lastLikeTime = (new Date()).getTime();
            LogUtils.logError("postLike","time:"+lastLikeTime);
            // The callback is empty, so the server's reply does not alter the local state already
            // shown.
            ApiService.getInstance().updateState(broadcaster.getUid(),followed, new HttpCallback() {
            });
        }else{
            lastLikeTime = (new Date()).getTime();
            showLongToast(getString(R.string.too_frequent));
        }
    }

    private void updateLikeView(int followed) {
        // 0 and 1 set the icon. Any other value changes only the count text.
        if (followed == 0) {
            //取消点击
            img_like.setImageResource(R.mipmap.like_off);
        } else if (followed == 1) {
            img_like.setImageResource(R.mipmap.like_red);
        }
        // The count is read from broadcaster, so callers must update getLikeCount before calling
        // this.
        txt_like.setText(String.valueOf(broadcaster.getLikeCount()));
    }

    private void sendFollowMessages(){
        long ts = (new Date()).getTime();
        String message;
        // The index from randomInRange(4, 0) is used as it stands. If it falls outside
        // chatAutoMessages, or the array is null, the catch falls back to R.string.like_auto_send.
        int index = AppUtils.randomInRange(4, 0);
        try {
            message = chatAutoMessages[index];
        }catch (Exception e){
            e.printStackTrace();
            message = getResources().getString(R.string.like_auto_send);
        }
        // The record id is the broadcaster uid joined to the current time with "_".
        MessageFactory.createChatRecordFromText(message, broadcaster.getUid() + "_" +ts,
                broadcaster.getUid());

        MessageFactory.createChatRecordFromText(broadcaster.getUid(), getString(R.string.fouse_message)
        );

        Intent intent = new Intent();
        // Sends the "main_activity_receive" broadcast after both chat records are created.
        intent.setAction("main_activity_receive");
        sendBroadcast(intent);

    }
    /**
     * Does the same parse and cache as broadcasterCallback but draws the panel directly. It checks
     * only the result code, not whether data is present. It is reached through message 30302.
     */
    protected void loadBroadcaster(String response) {
        BroadcasterInfoResult infoResult = GsonUtils.fromJson(response, BroadcasterInfoResult.class);
        if(infoResult!=null && infoResult.getResult() == 0) {
            broadcaster = infoResult.getData();
            //save in db
            SimpleBroadcaster simpleBroadcaster = new SimpleBroadcaster();
            simpleBroadcaster.setUid(broadcaster.getUid());
            simpleBroadcaster.setNickname(broadcaster.getNickname());
            simpleBroadcaster.setPortrait(broadcaster.getPortrait());
            SimpleBroadcasterDao.getInstance().save(simpleBroadcaster);

            showBroadcaster(broadcaster);
        }
    }
    @Override
    public void doHandler(Message msg) {
        // Codes handled here: 30305 reports a poor signal, 10002 redraws the panel, 30302 parses a
        // profile reply, and 101 plays a URL. Any other code is ignored.
        switch (msg.what) {

            case 30305:
                DialogUtils.dismissLoading();
                showToastMSg(getString(R.string.the_signal_is_not_good));
                break;

            case 10002:
                if (broadcaster != null && isActive) {
                    showBroadcaster(broadcaster);
                }
                break;
            case 30302:
                loadBroadcaster((String) msg.obj);
                break;
            case 101:
                // The URL comes in msg.obj and is played only while the screen is active.
                if(isActive) {
                    playVideo((String) msg.obj);
                }
                break;
        }

    }
}
