/*
 * Shows the summary screen after a call ends and fills its views from intent extras each time the
 * activity resumes. The extra "calltype" picks one of two layouts. A value of 2 shows the earnings
 * panel, with call candy, gift candy and their total, over a blurred copy of the account's own
 * portrait. Any other value, including a missing extra, shows the other party's nickname, portrait
 * and diamonds together with the account's deposit. The finish button closes the screen.
 */
package com.weltatra.yizhiliao.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.util.ImageLoader;

public class CallingEnd extends BaseActivity {
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_calltime)
    TextView tv_calltime;
    @BindView(R.id.ly_candy)
    LinearLayout ly_candy;
    @BindView(R.id.tv_callcandy)
    TextView tv_callcandy;
    @BindView(R.id.tv_giftcandy)
    TextView tv_giftcandy;
    @BindView(R.id.tv_acount)
    TextView tv_acount;
    @BindView(R.id.avatarimgbg)
    ImageView avatarimgbg;
    @BindView(R.id.avatarImg)
    ImageView avatarImg;
    @BindView(R.id.tv_diamond)
    TextView tv_diamond;
    @BindView(R.id.ly_user)
    LinearLayout ly_user;
    @BindView(R.id.ly_diamond)
    LinearLayout ly_diamond;
    @BindView(R.id.img_acount)
    ImageView img_acount;

    @Override
    protected int layoutRes() {
        return R.layout.activity_calling_end;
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

    @Override
    protected void onResume() {
        super.onResume();
        // A missing extra gives 0, which selects the else branch.
        final int callType = getIntent().getIntExtra("calltype",0);
        final String callTime = getIntent().getStringExtra("calltime");
        tv_calltime.setText(callTime);
        if(callType == 2){
            // calltype 为 2 时隐藏用户信息，显示收入
            ly_user.setVisibility(View.GONE);
            // In this branch the blurred background uses the logged-in account's portrait, not a
            // portrait taken from the intent.
            String imgUrl = MyApplication.getAccount().getPortrait();
            ImageLoader.loadBlurImage(this,imgUrl,avatarimgbg,20.0F);
            ly_candy.setVisibility(View.VISIBLE);
            ly_diamond.setVisibility(View.GONE);
            final int giftCandy = getIntent().getIntExtra("giftCandy",0);
            final int videoCandy = getIntent().getIntExtra("videoCandy",0);
            tv_giftcandy.setText(String.valueOf(giftCandy));
            tv_callcandy.setText(String.valueOf(videoCandy));
            // The total is summed before it is formatted: giftCandy 30 and videoCandy 120 put
            // "150" into the string resource.
            tv_acount.setText(getString(R.string.str_jumlah_dendapatan,String.valueOf(videoCandy+giftCandy)));
            img_acount.setImageResource(R.mipmap.icon_income);
        }else{
            ly_user.setVisibility(View.VISIBLE);
            ly_candy.setVisibility(View.GONE);
            ly_diamond.setVisibility(View.VISIBLE);
            // The same portrait URL feeds both the blurred background and the round avatar.
            final String imgUrl = getIntent().getStringExtra("portrait");
            ImageLoader.loadBlurImage(this,imgUrl,avatarimgbg,20.0F);
            ImageLoader.loadCircleImage(this,imgUrl,avatarImg);
            final String nickname = getIntent().getStringExtra("nickname");
            tv_name.setText(nickname);
            final int diamonds = getIntent().getIntExtra("diamonds",0);
            tv_diamond.setText(String.valueOf(diamonds));
            // The balance is read from the account each time the screen resumes, so it reflects
            // the account's state at that moment.
            tv_acount.setText(getString(R.string.str_saldo_kun,String.valueOf(MyApplication.getAccount().getDeposit())));
            img_acount.setImageResource(R.mipmap.icon_account);
        }
    }

    @OnClick(R.id.btn_finish)
    public void onClick(View v){
        // Only btn_finish is bound to this handler, so as wired the check always passes.
        if(v.getId() == R.id.btn_finish){
            finish();
        }
    }
}
