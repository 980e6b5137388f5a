/*
 * Shows a ripple around the user's own avatar, reveals matched broadcasters one at a time in
 * random free avatar slots, and then checks whether the user's deposit covers the selected
 * broadcaster's charge. initEvent starts two requests: MatchTask fills broadcasters and charges
 * and starts the reveal, while AccountInfoTask fills accountInfo. A background thread paces
 * reveals every 1.5 s and posts them to uiHandler, which takes the chosen slot out of
 * availableSlots and animates it in. The last reveal starts a one-second tick whose fifth step
 * opens MatchDialog, which counts down 3, 2, 1, 0 when the deposit is enough. Pausing cancels the
 * ripple, tick and countdown; back also ends the reveal loop and finishes.
 */
package com.weltatra.yizhiliao.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.google.gson.JsonSyntaxException;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.BaseAsyncTask;
import com.weltatra.yizhiliao.dialog.MatchDialog;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.Charges;
import com.weltatra.yizhiliao.entity.MatchBroadcaster;
import com.weltatra.yizhiliao.result.BroadcasterInfoResult;
import com.weltatra.yizhiliao.result.MatchResult;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.FileUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.ImageLoader;
import com.weltatra.yizhiliao.view.RippleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FindRippleActivity extends BaseActivity
{
    private RippleImageView rippleImage;
    private RelativeLayout avatarLayout;
    /**
     * Every child of the avatar layout, in layout order; each child must be a LinearLayout or the
     * cast in initEvent throws.
     */
    private List<LinearLayout> allSlots = new ArrayList<>();
    /**
     * Slots not yet showing a broadcaster; it shrinks by one per reveal and resetSlots refills it
     * from allSlots.
     */
    private List<LinearLayout> availableSlots = new ArrayList<>();

    private TextView titleTv;
    private ImageView backImg;

    /**
     * Checked by the reveal loop at the start of each iteration; exitRipple clears it so the loop
     * stops.
     */
    private boolean running = true;

    private MatchDialog depositDialog;
    private int currentIndex;
    private TickTask tickTask;
    private CountdownTask countdownTask;
    private RippleLoopTask rippleLoop;
    /**
     * Position in broadcasters of the first one flagged selected, or -1 when none is or the match
     * has not arrived.
     */
    private int selectedIndex = -1;
    private List<MatchBroadcaster> broadcasters;
    private List<Charges> charges;
    /**
     * Null until AccountInfoTask succeeds; checkDepositAndCharge treats null as too little
     * deposit.
     */
    private Broadcaster accountInfo;
    /**
     * Runs on the main thread and dispatches three message codes: 1 reveals a broadcaster (arg1
     * slot index, arg2 broadcaster position), 2 is a tick (arg1 tick number), and 3 is a countdown
     * step (arg1 seconds left).
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 1:
                    //<editor-fold desc="显示小头像，播放进入动画">
                    int index = msg.arg1;
                    // arg1 indexes availableSlots as it was when the loop thread chose it, while
                    // arg2 indexes broadcasters.
                    final int position = msg.arg2;

                    final LinearLayout layoutCurrent = availableSlots.get(index);

                    // Removing the slot keeps a later reveal from picking the same one.
                    availableSlots.remove(index);

                    animateSlotIn(layoutCurrent, position);
                    break;
                //</editor-fold>
                case 2:
                    // Ticks start at 1 one second after the last reveal ends, so the fifth tick
                    // arrives about five seconds later.
                    if (msg.arg1 == 5)
                    {
                        // The check is handed back to the main thread from a helper thread, so it
                        // runs after this message finishes handling.
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        checkDepositAndCharge();
                                    }
                                });
                            }
                        }).start();

                        // TickTask posts its next run before sending this message, so removing the
                        // callbacks here stops ticking after the fifth tick.
                        if (tickTask != null)
                        {
                            uiHandler.removeCallbacks(tickTask);
                        }
                    }
                    break;
                case 3:
                    int seconds = msg.arg1;
                    // true shows the counting state with the seconds left; the insufficient state
                    // elsewhere passes false.
                    depositDialog.setWaitState(seconds, true);
                    // At 0 the next CountdownTask run is already queued, so cancelCountdown
                    // removes it after the dialog closes.
                    if (seconds == 0)
                    {
                        depositDialog.dismiss();
                        cancelCountdown();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void initUIandEvent()
    {

    }

    @Override
    protected void preAttachEvent()
    {

    }

    @Override
    protected int layoutRes()
    {
        return R.layout.find_ripple;
    }

    @Override
    protected void initEvent()
    {
        rippleImage = (RippleImageView) findViewById(R.id.rippleImageView);
        avatarLayout = (RelativeLayout) findViewById(R.id.tuxiang_layout);

        titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
        backImg = (ImageView) findViewById(R.id.top_bar_backImg);
        // The back arrow only stops the ripple; it does not close the screen or stop the reveal
        // loop.
        backImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                rippleImage.stopRippleAnimation();
            }
        });

        for (int i = 0; i < avatarLayout.getChildCount(); i++)
        {
            availableSlots.add((LinearLayout) avatarLayout.getChildAt(i));
            allSlots.add((LinearLayout) avatarLayout.getChildAt(i));
        }

        loadAvatar();

        // The two requests run independently, so the deposit check can run before accountInfo has
        // arrived.
        new MatchTask(this, "").execute(ApiUrls.getMatchUrl("true"));
        new AccountInfoTask(this, "").execute(ApiUrls.getAccountBaseUrl());

    }

    /**
     * 返回键
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Runs after the default back handling, which already finishes the activity, so its main
        // effect is stopping the loop and pending runnables.
        exitRipple();
    }

    @Override
    protected void deInitUIandEvent()
    {

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The ripple restarts in onResume; the tick and countdown are not resumed.
        rippleImage.stopRippleAnimation();
        cancelTick();
        cancelCountdown();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        rippleImage.startRippleAnimation();

        // Restarting when each run ends keeps the ripple looping until stopRippleAnimation is
        // called.
        rippleImage.setListenerAnimationEnd(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                rippleImage.startRippleAnimation();
            }
        });
    }

    private void exitRipple()
    {
        running = false;
        rippleImage.stopRippleAnimation();
        cancelTick();
        cancelCountdown();
        finish();
    }

    private void cancelTick()
    {
        if (tickTask != null)
        {
            uiHandler.removeCallbacks(tickTask);
            // Nulling the task lets scheduleTick create a fresh one next time.
            tickTask = null;
        }
    }

    private void cancelCountdown()
    {
        if (countdownTask != null)
        {
            // countdownTask is not nulled; scheduleCountdown always creates a new one anyway.
            uiHandler.removeCallbacks(countdownTask);
        }
    }

    //加载用户头像
    private void loadAvatar()
    {
        // The stored account text is parsed as a Broadcaster; a malformed value is logged and the
        // ripple keeps its default avatar.
        String account = FileUtils.readText("account");
        try
        {
            Broadcaster user = GsonUtils.fromJson3(account, Broadcaster.class);
            if (user != null)
            {
                rippleImage.setAvatarImg(user.getPortrait());
            }
        }
        catch (JsonSyntaxException e)
        {
            e.printStackTrace();
        }
    }

    //开始涟漪
    public void startRipple()
    {
        // Needs broadcasters to be set, which MatchTask does before calling resetSlots.
        if (broadcasters.size() == 0)
        {
            return;
        }
        rippleLoop = new RippleLoopTask();
        currentIndex = 0;
        // The loop sleeps, so it runs on its own thread and only posts messages to the main
        // thread.
        new Thread(rippleLoop).start();
    }

    //<editor-fold desc="涟漪循环">
    class RippleLoopTask implements Runnable
    {
        @Override
        public void run()
        {

            // One reveal per broadcaster: each waits 1.5 s, then picks a random currently free
            // slot. nextInt needs a positive bound, so a free slot must remain for every
            // broadcaster.
            for (int i = 0; i < broadcasters.size(); i++)
            {
                // currentIndex is shared with startRipple, which resets it, and is copied into the
                // message as the broadcaster position.
                currentIndex = i;
                if (!running)
                    break;

                try
                {
                    Thread.sleep(1500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                //随机选一个空闲的头像位置
                int maxIndex = availableSlots.size() - 1;
                int min = 0;
                // With 6 free slots maxIndex is 5, and nextInt(6) gives an index from 0 to 5.
                int index = new Random().nextInt(maxIndex - min + 1) + min;
                int position = currentIndex;

                //显示涟漪小头像
                Message msg = uiHandler.obtainMessage(1);
                msg.arg1 = index;
                msg.arg2 = position;
                msg.sendToTarget();
            }
            if (!running)
                return;
        }
    }
    //</editor-fold>

    //<editor-fold desc="获取小头像，显示动画">
    private void scheduleTick()
    {
        // Reuses an existing task, so repeated scheduling posts the same Runnable instance.
        if (tickTask == null)
        {
            tickTask = new TickTask();
        }
        uiHandler.postDelayed(tickTask, 1000);
    }

    class TickTask implements Runnable
    {
        @Override
        public void run()
        {
            // Reposting before sending the message keeps a steady one-second cadence until the
            // callbacks are removed.
            uiHandler.postDelayed(this, 1000);//延迟1秒，再次启动
            Message msg = uiHandler.obtainMessage(2);
            msg.arg1 = tickCount;

            msg.sendToTarget();
            tickCount++;
        }
    }

    /**
     * Next tick number to send; reset to 1 when the last reveal finishes.
     */
    int tickCount = 1;
    private void resetSlots()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Hides every slot and makes all of them free again before a new reveal pass; this
                // runs on the main thread because it touches views.
                availableSlots.clear();
                for (int i = 0; i < allSlots.size(); i++)
                {
                    LinearLayout slot = allSlots.get(i);
                    slot.setVisibility(View.INVISIBLE);
                    availableSlots.add(slot);
                }
                startRipple();
            }
        });
    }

    /**
     * index is the broadcaster's position, not the slot's; tapping the avatar stops any countdown
     * and opens that broadcaster's member page by uid.
     */
    private void animateSlotIn(final View view, final int index)
    {
        final ImageView avatar = (ImageView) view.findViewById(R.id.imageView11);
        final MatchBroadcaster broadcaster = broadcasters.get(index);
        avatar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cancelCountdown();
                intentActivity(MemberInfoActivity.class, broadcaster.getUid() + "");
            }
        });

        com.nineoldandroids.animation.AnimatorSet set = new com.nineoldandroids.animation.AnimatorSet();

        //逐渐显示
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", new float[] {0, 1});
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", new float[] {0, 1});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", new float[] {0, 1});


        set.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation)
            {
                view.setVisibility(View.VISIBLE);
                // An empty portrait leaves whatever image the slot already has.
                if (!TextUtils.isEmpty(broadcaster.getPortrait()))
                {
                    ImageLoader.loadCircleImage(FindRippleActivity.this, broadcaster.getPortrait(), avatar);
                }
            }

            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation)
            {
                try
                {
                    // Only the last broadcaster's reveal starts the tick, e.g. with four
                    // broadcasters, the one at position 3.
                    if (index == broadcasters.size() - 1)
                    {
                        tickCount = 1;
                        scheduleTick();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation)
            {

            }
        });

        set.setDuration(1000);
        set.setInterpolator(new DecelerateInterpolator());
        set.playTogether(alpha, scaleX, scaleY);
        set.start();
    }
    // </editor-fold>

    //<editor-fold desc="检查余额">
    private void checkDepositAndCharge()
    {
        // Without a broadcaster marked selected there is no charge to check and no dialog.
        if (selectedIndex == -1)
        {
            return;
        }
        // Reset to 3 for each check, so the dialog always counts 3, 2, 1, 0.
        countdownSeconds = 3;
        depositDialog = new MatchDialog(this);
        depositDialog.build().show();
        depositDialog.setCloseListener(new MatchDialog.CloseListener()
        {
            @Override
            public void onCloseClick()
            {
                depositDialog.dismiss();
                cancelCountdown();
            }
        });

        // The deposit must be at least the selected broadcaster's charge value. A deposit of 50
        // against a charge of "60" shows the insufficient state instead of counting down. An
        // unknown deposit (the account request failed) counts as insufficient, and an unknown
        // charge as none.
        String chargeStr = getChargeValue(broadcasters.get(selectedIndex).getCharge(), false);
        //余额不足
        if (accountInfo == null
                || !TextUtils.isEmpty(chargeStr) && accountInfo.getDeposit() < Integer.valueOf(chargeStr))
        {
            depositDialog.setWaitState(0, false);
        }
        else
        {
            //倒计时
            scheduleCountdown();
        }
    }

    int countdownSeconds = 3;

    private void scheduleCountdown()
    {
        // The first step fires one second after the dialog opens and shows 3.
        countdownTask = new CountdownTask();
        uiHandler.postDelayed(countdownTask, 1000);
    }

    class CountdownTask implements Runnable
    {
        @Override
        public void run()
        {
            // Like TickTask, it reposts itself before sending, so the next step is queued until
            // removed.
            uiHandler.postDelayed(this, 1000);//延迟1秒，再次启动
            Message msg = uiHandler.obtainMessage(3);
            msg.arg1 = countdownSeconds;
            msg.sendToTarget();
            countdownSeconds--;
        }
    }
    //</editor-fold>

    //<editor-fold desc="获取选中广播员的位置">
    private void findSelectedIndex()
    {
        if (broadcasters == null || broadcasters.size() == 0)
            return;

        // The first flagged broadcaster wins; with none flagged, selectedIndex keeps its current
        // value.
        for (int i = 0; i < broadcasters.size(); i++)
        {
            if (broadcasters.get(i).isSelected())
            {
                selectedIndex = i;
                break;
            }
        }
    }
    //</editor-fold>

    class MatchTask extends BaseAsyncTask
    {
        public MatchTask(Context context, String params)
        {
            super(context, params);
        }

        @Override
        protected int getRequestType()
        {
            return HTTP_GET;
        }

        @Override
        protected void parseServerResult(String data)
        {
            try
            {
                MatchResult matchResult = GsonUtils.fromJson3(data, MatchResult.class);
                if (matchResult != null && matchResult.getResult() == 0)
                {
                    // Both lists come from the same response; findSelectedIndex must run before
                    // resetSlots starts the reveal that later reads selectedIndex.
                    broadcasters = matchResult.getData().getBroadcasters();
                    charges = matchResult.getData().getCharges();
                    findSelectedIndex();
                    resetSlots();

                }
                else if (matchResult != null)
                {
                    showToastMSg(matchResult.getMessage());
                }
                else
                {
                    showToastMSg(getString(R.string.request_net_err));
                }
            }
            catch (JsonSyntaxException e)
            {
                e.printStackTrace();
            }
        }
    }

    class AccountInfoTask extends BaseAsyncTask
    {
        public AccountInfoTask(Context context, String params)
        {
            super(context, params);
            // The account lookup runs quietly, with showConnectDialog and showNetWrongDialog both
            // off.
            this.showConnectDialog = false;
            this.showNetWrongDialog = false;
        }

        @Override
        protected int getRequestType()
        {
            return HTTP_GET;
        }

        @Override
        protected void parseServerResult(String data)
        {
            try
            {
                BroadcasterInfoResult result = GsonUtils.fromJson3(data, BroadcasterInfoResult.class);
                if (result != null && result.getResult() == 0)
                {
                    // Only a result of 0 sets accountInfo; any failure leaves it null.
                    accountInfo = result.getData();
                    int deposit = result.getData().getDeposit();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * 按 uid 查找收费项，返回名称或数值
     */

    public String getChargeValue(int key, boolean needKey)
    {
        if (charges != null && charges.size() > 0)
        {
            for (Charges charge : charges)
            {
                if (charge.getUid() == key)
                {
                    if (needKey)
                    {
                        return charge.getName();
                    }
                    else
                    {
                        return charge.getValue();
                    }

                }
            }
        }
        return "";
    }
}
