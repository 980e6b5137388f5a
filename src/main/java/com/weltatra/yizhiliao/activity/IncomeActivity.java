/*
 * Shows the account's earnings. initEvent starts a FundLoadTask GET to ApiUrls.fundUrl, and its
 * parseServerResult passes the parsed AccountFund to showFund when the result code is 0. showFund
 * writes the extractable, settled, gift, video and share amounts as plain numbers. It fills the
 * charge row only for language 0 and writes up to two month lines. The language field is the state
 * shared between initUIandEvent and showFund, and onDestroy cancels fundTask.
 */
package com.weltatra.yizhiliao.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.BaseAsyncTask;
import com.weltatra.yizhiliao.entity.AccountFund;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.weltatra.yizhiliao.result.AccountFundResult;

/**
 * 我的钱 Activity
 */
public class IncomeActivity extends BaseActivity
{
    @BindView(R.id.top_bar_titleTv)
    TextView topBarTitleTv;
    @BindView(R.id.top_bar_backImg)
    ImageView topBarBackImg;
    @BindView(R.id.callIncomeTv)
    TextView callIncomeTv;
    @BindView(R.id.giftIncomeTv)
    TextView giftIncomeTv;
    @BindView(R.id.totalTv)
    TextView totalTv;
    @BindView(R.id.takeOutTotalTv)
    TextView takeOutTotalTv;
    @BindView(R.id.shareTv)
    TextView shareTv;
    @BindView(R.id.chargeIncomeTv)
    TextView chargeIncomeTv;
    @BindView(R.id.chargeIncomeLayout)
    LinearLayout chargeIncomeLayout;
    @BindView(R.id.topbarLayout)
    RelativeLayout topbarLayout;
    @BindView(R.id.ly_month)
    CardView ly_month;
    /**
     * Index 0 is bound to R.id.txt_cmonth and index 1 to R.id.txt_umonth, and showFund writes the
     * first and second month entries into them in that order.
     */
    @BindViews({R.id.txt_cmonth, R.id.txt_umonth})
    TextView[] txt_month;

    /**
     * Held so that onDestroy can cancel the request if it is still running when the screen closes.
     */
    FundLoadTask fundTask;
    private int language;

    @Override
    protected int layoutRes()
    {
        return R.layout.activity_income;
    }

    @Override
    protected void preAttachEvent()
    {
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void initUIandEvent()
    {
        initStatusBar();
        topBarTitleTv.setText(R.string.activity_income);
        topbarLayout.setBackgroundColor(getResources().getColor(R.color.main_pink));
        topBarBackImg.setImageResource(R.mipmap.icon_back_white);
        topBarTitleTv.setTextColor(getResources().getColor(R.color.white));

        // Read once here. showFund fills and shows the charge income row only when this value is 0.
        language = PrefsManager.getInstance().getInt("language");
        // The charge income row starts hidden.
        chargeIncomeLayout.setVisibility(View.GONE);
    }


    @Override
    protected void deInitUIandEvent()
    {

    }

    @Override
    protected void initEvent()
    {
        topBarBackImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                close();
            }
        });
        // The constructor gets null params: a GET sends no body. The endpoint is passed to execute.
        fundTask = new FundLoadTask(this, null);
        fundTask.execute(ApiUrls.fundUrl);
    }

    /**
     * When fund is null, every write is skipped and the layout keeps the text it was inflated
     * with.
     */
    @SuppressLint("StringFormatInvalid")
    private void showFund(AccountFund fund)
    {
        if (null != fund)
        {
            takeOutTotalTv.setText(String.valueOf(fund.getExtractable()));
            totalTv.setText(String.valueOf(fund.getSettled()));

            giftIncomeTv.setText(String.valueOf(fund.getGift()));
            callIncomeTv.setText(String.valueOf(fund.getVideo()));
            shareTv.setText(String.valueOf(fund.getShare()));

            // For any language value other than 0, the order amount is not written and the row
            // stays GONE as set in initUIandEvent.
            if (language == 0)
            {
                chargeIncomeTv.setText(String.valueOf(fund.getOrder()));
                chargeIncomeLayout.setVisibility(View.VISIBLE);
            }
            //显示月份和余额
            if (null != fund.getMonth() && fund.getMonth().size() > 0)
            {
                // Reached only when the month list is non-empty. A null or empty list takes the
                // else branch, which hides the card.
                ly_month.setVisibility(View.VISIBLE);
                // month_min is formatted with two arguments: the total wrapped in a font tag, then
                // the date. For a first entry with total 120, the first argument is <font
                // color='#FF6B98'>120</font>, which Html.fromHtml renders as coloured text.
                String moon = String.format(getString(R.string.month_min), "<font color='#FF6B98'>" + fund.getMonth().get(0).getTotal() + "</font>", fund.getMonth()
                        .get(0).getDate());
                txt_month[0].setText(Html.fromHtml(moon));

                // Only entries 0 and 1 are ever read, so a list of five entries still shows two
                // lines. With a single entry, the second line is not written and keeps its
                // previous text.
                if (fund.getMonth().size() > 1)
                {
                    String moon_two = String.format(getString(R.string.month_min), "<font color='#00DDCC'>" + fund.getMonth().get(1).getTotal() + "</font>", fund
                            .getMonth().get(1).getDate());
                    txt_month[1].setText(Html.fromHtml(moon_two));
                }

            } else
            {
                ly_month.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        close();
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (null != fundTask)
        {
            // The field is cleared after cancelling, so a second pass finds null and skips this
            // block.
            fundTask.cancel(true);
            fundTask = null;
        }
    }

    private void close()
    {
        finish();
    }

    class FundLoadTask extends BaseAsyncTask
    {
        public FundLoadTask(Context context, String params)
        {
            super(context, params);
        }

        @Override
        protected void parseServerResult(String serverResult)
        {
            // The raw response is parsed into AccountFundResult. A result code of 0 counts as
            // success, and any other code leaves the screen unchanged.
            AccountFundResult result = GsonUtils.fromJson3(serverResult, AccountFundResult.class);
            if (result.getResult() == 0)
            {
                showFund(result.getData());
            }
        }

        @Override
        protected int getRequestType()
        {
            return HTTP_GET;
        }

    }


}
