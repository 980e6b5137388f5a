/*
 * Collects a phone number and a second text entry, checks them, and posts them as JSON. Only after
 * the server accepts them does it upload the cover and video files named in the launching intent.
 * Control runs from the finish-layout click through validatePhone, or straight to submission when
 * the stored language value is neither 0 nor 1, into SubmitPhoneTask. That task's success callback
 * calls uploadVideo, and SubmitVideoTask then shows a toast and, on success, closes the screen
 * with two broadcasts. The phone and guild fields are captured on each click and read by
 * buildPhoneJson when the task is created.
 */
package com.weltatra.yizhiliao.activity;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.BaseAsyncTask;
import com.weltatra.yizhiliao.entity.Params;
import com.weltatra.yizhiliao.util.AppUtil;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.weltatra.yizhiliao.result.DataResult;
import com.weltatra.yizhiliao.result.DataStringResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VideoAuthenPhoneActy extends BaseActivity {
    @BindView(R.id.top_bar_titleTv)
    TextView topBarTitleTv;
    @BindView(R.id.top_bar_backImg)
    ImageView topBarBackImg;
    @BindView(R.id.editText)
    EditText editText;
    @BindView(R.id.finishLayout)
    LinearLayout finishLayout;
    @BindView(R.id.bgLayout)
    RelativeLayout bgLayout;
    @BindView(R.id.lightImg)
    ImageView lightImg;
    @BindView(R.id.contentLayout)
    LinearLayout contentLayout;
    @BindView(R.id.gonghuieditText)
    EditText gonghuieditText;
    /**
     * phone and guild are set from the input boxes on each finish click, and coverPath and
     * videoPath from the launching intent; uploadVideo and buildPhoneJson read them later.
     */
    private String phone, coverPath, videoPath, guild;
    /**
     * Read once in initUIandEvent; 0 and 1 select the 12-character limit and the 08 check, and any
     * other value selects the 20-character limit with no format check.
     */
    private int language;

    @Override
    protected int layoutRes() {
        return R.layout.activity_video_authen_phone;
    }

    @Override
    protected void preAttachEvent() {

    }

    @Override
    protected void initUIandEvent() {
        topBarTitleTv.setText(R.string.activity_video_auth);
        // The extra key is spelled corver_path; if the intent lacks an extra under that key,
        // getStringExtra returns null and coverPath stays null.
        coverPath = getIntent().getStringExtra("corver_path");
        videoPath = getIntent().getStringExtra("video_path");
        language = PrefsManager.getInstance().getInt("language");
        if (language == 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        } else if (language == 1) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        } else {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        }
    }

    @Override
    protected void initEvent() {
        finishLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a box holding only spaces counts as empty and shows the matching
                // prompt.
                phone = editText.getText().toString().trim();
                guild = gonghuieditText.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToastMSg(getResources().getString(R.string.input_phone));
                } else if (TextUtils.isEmpty(guild)) {
                    showToastMSg(getResources().getString(R.string.input_type));
                } else {
                    if (language == 0) {
                        validatePhone();
                    } else if (language ==1) {
                        validatePhone();
                    } else {
                        // Other language values skip validatePhone entirely, so only the non-empty
                        // checks and the 20-character input filter apply.
                        new SubmitPhoneTask(VideoAuthenPhoneActy.this, buildPhoneJson()).execute(ApiUrls.getAccountBaseUrl());
                    }
                }
            }
        });
    }

    @Override
    public void treeObserverUi() {
        super.treeObserverUi();
        RelativeLayout.LayoutParams bgLayoutParam = (RelativeLayout.LayoutParams) bgLayout.getLayoutParams();
        // Example: with a screen height of 1920 pixels the background is 640 pixels tall and the
        // content's top margin is 320, half the background height by integer division.
        int viewHeight = AppUtil.getInstance().screenHeight / 3;
        bgLayoutParam.width = AppUtil.getInstance().screenWidth;
        bgLayoutParam.height = viewHeight;
        bgLayout.setLayoutParams(bgLayoutParam);
        int topMargin = viewHeight * 2 / 4;
        RelativeLayout.LayoutParams contentLayoutParam = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        contentLayoutParam.topMargin = topMargin;

        RelativeLayout.LayoutParams lightLP = (RelativeLayout.LayoutParams) lightImg.getLayoutParams();
        // getHeight returns 0 until the image has been laid out; with a 100-pixel image and the
        // 320 margin above, the image's top margin becomes 270, so its middle lines up with the
        // content's top edge.
        int imgHeight = lightImg.getHeight();
        lightLP.topMargin = topMargin - imgHeight / 2;
    }

    // The number has to start with "08" and be at most 12 characters long
    private void validatePhone() {
        // Example: 0812345678 gives prefix 08 and length 10, so it is submitted; 0912345678 fails
        // the prefix test; a one-character entry makes substring throw, and the catch shows the
        // same prompt.
        int len = phone.length();
        try {
            String prefix = phone.substring(0, 2);
            if (prefix.equals("08")) {
                // The upper bound of 12 matches the length filter set for languages 0 and 1.
                if (0 < len && len <= 12) {
                    new SubmitPhoneTask(this, buildPhoneJson()).execute(ApiUrls.getAccountBaseUrl());
                } else {
                    showToastMSg(getResources().getString(R.string.input_right_phone));
                }
            } else {
                showToastMSg(getResources().getString(R.string.input_right_phone));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToastMSg(getResources().getString(R.string.input_right_phone));
        }
    }

    class SubmitPhoneTask extends BaseAsyncTask {
        public SubmitPhoneTask(Context context, String postParams) {
            super(context, postParams);
        }

        @Override
        protected void parseServerResult(String data) {
            // Only result code 0 leads on to the video upload; a null parse result or any other
            // code leaves the screen unchanged and shows no message.
            DataResult result = GsonUtils.fromJson3(data, DataResult.class);
            if (result != null) {
                if (result.getResult() == 0) {
                    uploadVideo();
                }
            }
        }

        @Override
        protected int getRequestType() {
            return HTTP_POST;
        }
    }

    /**
     * If a put throws, the exception is printed and any keys already added are still serialized
     * and sent.
     */
    private String buildPhoneJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneNumber", phone);
            jsonObject.put("guild", guild);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * The two file paths go out under the keys cover and video, turned into the request body by
     * getPostParams and posted to authUrl.
     */
    private void uploadVideo() {
        List<Params> fileParams = new ArrayList<>();
        fileParams.add(new Params("cover", coverPath));
        fileParams.add(new Params("video", videoPath));
        new SubmitVideoTask(this, getPostParams(fileParams)).execute(ApiUrls.authUrl);
    }

    /**
     * The activity is finished first; then the close and select_sex_login actions are sent as
     * broadcasts to any receivers registered for them.
     */
    private void finishWithBroadcast() {
        finish();
        Intent colseIntent = new Intent();
        colseIntent.setAction("close");
        sendBroadcast(colseIntent);

        Intent sexIntent = new Intent();
        sexIntent.setAction("select_sex_login");
        sendBroadcast(sexIntent);
    }

    @OnClick(R.id.top_bar_backImg)
    public void backKeyPress() {
        // Leaves without sending the broadcasts that the successful upload path sends.
        finish();
    }

    class SubmitVideoTask extends BaseAsyncTask {
        public SubmitVideoTask(Context context, String postParams) {
            super(context, postParams);
        }

        @Override
        protected void parseServerResult(String data) {
            // On code 0 the success toast shows before finishWithBroadcast; on any other code the
            // server's message shows; a null parse result shows nothing.
            DataStringResult result = GsonUtils.fromJson3(data, DataStringResult.class);
            if (result != null) {
                if (result.getResult() == 0) {
                    showToastMSg(getResources().getString(R.string.keep_succ));
                    finishWithBroadcast();
                } else {
                    showToastMSg(result.getMessage());
                }
            }
        }

        @Override
        protected int getRequestType() {
            return HTTP_POST;
        }
    }


    @Override
    protected void deInitUIandEvent() {

    }
}
