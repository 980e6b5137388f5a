/*
 * Saves the gender as soon as a side is tapped. selectSex stores the choice in the gender field,
 * highlights that side and posts it to the account URL through a SexPostTask. When the reply
 * arrives, the task's parseServerResult reads the same field, updates the cached account and
 * returns the display text. Nothing is preselected at start, so neither side is highlighted until
 * the first tap.
 */
package com.weltatra.yizhiliao.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.BaseAsyncTask;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.entity.Params;
import com.weltatra.yizhiliao.result.DataResult;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Gender picker of the own profile, started for a result by SelfInfoActivity (request 104). The
 * chosen gender is posted to the account; once the server accepts it the screen returns
 * RESULT_OK with the gender's text in "intend_data".
 */
public class SexSelectActivity extends BaseActivity {
    private RelativeLayout manSelectLayout;
    private RelativeLayout womanSelectLayout;
    private TextView manTv;
    private TextView womanTv;
    /**
     * Written by selectSex and read by the reply handler, so the handler uses whichever side was
     * tapped last.
     */
    private int gender;

    @Override
    protected int layoutRes() {
        return R.layout.index_sex_choose;
    }

    @Override
    protected void preAttachEvent() {

    }

    @Override
    protected void initUIandEvent() {
        manSelectLayout = (RelativeLayout) findViewById(R.id.manSelectLayout);
        womanSelectLayout = (RelativeLayout) findViewById(R.id.womanSelectLayout);
        manTv = (TextView) findViewById(R.id.manTv);
        womanTv = (TextView) findViewById(R.id.womanTv);
    }

    @Override
    protected void initEvent() {
        // Man is sent as gender 1 and woman as 0, as in IndexSexChooseActivity.
        findViewById(R.id.manLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping an already chosen side posts it again.
                selectSex(1);
            }
        });
        findViewById(R.id.womanLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSex(0);
            }
        });
    }

    private void selectSex(int gender) {
        this.gender = gender;
        boolean isMan = gender == 1;
        // The chosen side gets the pink circle and pink text, and the other side loses its
        // background and turns dark.
        manSelectLayout.setBackground(isMan ? getResources().getDrawable(R.drawable.pink_circle_shape) : null);
        manTv.setTextColor(getResources().getColor(isMan ? R.color.main_pink : R.color.dark_black2));
        womanSelectLayout.setBackground(isMan ? null : getResources().getDrawable(R.drawable.pink_circle_shape));
        womanTv.setTextColor(getResources().getColor(isMan ? R.color.dark_black2 : R.color.main_pink));

        List<Params> params = new ArrayList<>();
        // For example, tapping woman posts one parameter, gender=0, encoded by getPostParams.
        params.add(new Params("gender", gender));
        new SexPostTask(this, getPostParams(params)).execute(ApiUrls.getAccountBaseUrl());
    }

    @Override
    protected void deInitUIandEvent() {

    }

    class SexPostTask extends BaseAsyncTask {
        SexPostTask(Context context, String postParams) {
            super(context, postParams);
        }

        @Override
        protected void parseServerResult(String result) {
            // Any reply that doesn't parse to result 0 leaves the account and the screen
            // unchanged.
            DataResult dataResult = GsonUtils.fromJson3(result, DataResult.class);
            // Any other result leaves the screen open so another choice can be made.
            if (dataResult != null && dataResult.getResult() == 0) {
                // The cached account is updated in place and set again, so setAccount's handling
                // also covers the new gender; with no cached account this step is skipped.
                if (MyApplication.getAccount() != null) {
                    MyApplication.getAccount().setGender(gender);
                    MyApplication.setAccount(MyApplication.getAccount());
                }
                Intent data = new Intent();
                // The number is turned into display text for the caller; for example, gender 1
                // gives AppUtils.getSexText's text for 1.
                data.putExtra("intend_data", AppUtils.getSexText(SexSelectActivity.this, gender));
                setResult(RESULT_OK, data);
                finish();
            }
        }

        @Override
        protected int getRequestType() {
            // POST, so the params built in selectSex go in the request body.
            return HTTP_POST;
        }
    }
}
