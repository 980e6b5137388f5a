/*
 * Edits one profile text field and saves it to the account endpoint. The mode in the launching
 * intent picks the field (1 nickname, 2 intro, 30 domain) along with its title, hint and starting
 * text. Mode 2 also gets a 200-character limit, a taller content area, and a save action in the
 * top bar instead of the inline save view. Saving non-blank text posts a one-key JSON body through
 * SaveTask. When the server answers with result 0, the trimmed text goes back to the caller with
 * RESULT_OK and the screen closes; the back arrow closes without a result.
 */
package com.weltatra.yizhiliao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.BaseAsyncTask;
import com.weltatra.yizhiliao.result.DataResult;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.AppUtil;
import com.weltatra.yizhiliao.util.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EditSaveActivity extends BaseActivity
{

    @BindView (R.id.top_bar_titleTv)
    TextView topBarTitleTv;

    @BindView (R.id.top_bar_backImg)
    ImageView topBarBackImg;

    @BindView (R.id.top_bar_rightTv)
    TextView topBarRightTv;

    @BindView (R.id.contentEdit)
    EditText contentEdit;

    @BindView (R.id.saveTv)
    TextView saveTv;

    @BindView (R.id.contentLayout)
    LinearLayout contentLayout;

    /**
     * Mode read from the int extra "intend_data", defaulting to 0; values other than 1, 2 and 30
     * match no branch in applyModeUi or buildPayload.
     */
    private int editMode;

    private String initialText;

    /**
     * Kept so onDestroy can cancel the request; each save tap replaces it with a new task.
     */
    SaveTask saveTask;

    @Override
    protected void initUIandEvent()
    {
        initStatusBar();
        topBarRightTv.setVisibility(View.VISIBLE);
        topBarRightTv.setText(R.string.save);

        // The same key "intend_data" carries an int into this screen but a String back out in
        // finishEditing, so callers must read it with different types.
        editMode = this.getIntent().getIntExtra("intend_data", 0);
        initialText = this.getIntent().getStringExtra("intent_message");
        // Only intro editing uses the top-bar save action; every other mode hides it and relies on
        // saveTv inside the content.
        if (editMode == 2)
        {
            contentEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(200)});

            topBarRightTv.setTextColor(getResources().getColor(R.color.main_pink));
            LinearLayout.LayoutParams contentViewLayoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
            // Height follows screen width, e.g. a width of 1080 gives (int)(864.0) - 50 = 814 px.
            contentViewLayoutParams.height = (int) (AppUtil.getInstance().screenWidth * 0.8) - 50;
            saveTv.setVisibility(View.GONE);
            openIME(contentEdit);
        }
        else
        {
            // INVISIBLE rather than GONE keeps the top bar's layout unchanged while hiding the
            // action.
            topBarRightTv.setVisibility(View.INVISIBLE);
        }

        // Runs after the mode branch above; for an unknown mode the title, hint and text stay as
        // the layout defines them.
        applyModeUi();
    }

    private void applyModeUi()
    {
        switch (editMode)
        {
            case 1:
                topBarTitleTv.setText(R.string.edit_name);
                contentEdit.setHint(R.string.edit_name_hidden);
                contentEdit.setText(initialText);
                break;
            case 2:
                topBarTitleTv.setText(R.string.edit_info);
                contentEdit.setHint(R.string.edit_info_hidden);
                contentEdit.setText(initialText);
                break;
            case 30:
                topBarTitleTv.setText(R.string.work);
                contentEdit.setHint(R.string.work);
                contentEdit.setText(initialText);
                break;
        }
    }

    @OnClick ({R.id.top_bar_rightTv,R.id.saveTv,R.id.top_bar_backImg})
    public void SaveOnClickListener(View v)
    {

        switch (v.getId())
        {
            case R.id.top_bar_backImg:
                finishEditing(true);

                break;
            case R.id.top_bar_rightTv:
            case R.id.saveTv:
                // Blank or whitespace-only input sends nothing and gives no feedback.
                if (!TextUtils.isEmpty(contentEdit.getText().toString().trim()))
                {
                    saveTask = new SaveTask(this, buildPayload());
                    saveTask.execute(ApiUrls.getAccountBaseUrl());
                }
                break;
        }
    }

    /**
     * Produces a single-key object chosen by editMode from the trimmed text; any other mode yields
     * an empty object "{}".
     */
    private String buildPayload()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            if (editMode == 1)
            {
                jsonObject.put("nickname", contentEdit.getText().toString().trim());
            }
            else if (editMode == 2)
            {
                jsonObject.put("intro", contentEdit.getText().toString().trim());
            }
            else if (editMode == 30)
            {
                jsonObject.put("domain", contentEdit.getText().toString().trim());
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    protected void initEvent()
    {

    }

    @Override
    protected void deInitUIandEvent()
    {

    }

    @Override
    protected void preAttachEvent()
    {

    }

    @Override
    protected int layoutRes()
    {
        return R.layout.activity_edit;
    }

    /**
     * From back, the activity finishes without calling setResult, so the caller receives Android's
     * default RESULT_CANCELED; otherwise the trimmed text, or "" when the field is unavailable, is
     * returned with RESULT_OK.
     */
    private void finishEditing(boolean fromBack)
    {
        if (fromBack)
        {
            EditSaveActivity.this.finish();
        }
        else
        {
            Intent intent = new Intent();
            if (contentEdit != null && contentEdit.getText() != null)
            {
                String msg = contentEdit.getText().toString().trim();
                intent.putExtra("intend_data", msg);
            }
            else
            {
                intent.putExtra("intend_data", "");
            }
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Posts the payload given to its constructor; only a parsed result of 0 shows the server
     * message and returns the text, and this method does nothing for a null or non-zero result.
     */
    class SaveTask extends BaseAsyncTask
    {

        public SaveTask(Context context, String params)
        {
            super(context, params);
        }

        @Override
        protected int getRequestType()
        {
            return HTTP_POST;
        }

        @Override
        protected void parseServerResult(String result)
        {
            DataResult dataResult = GsonUtils.fromJson3(result, DataResult.class);
            if (dataResult != null && dataResult.getResult() == 0)
            {
                showToastMSg(dataResult.getMessage());
                finishEditing(false);
            }
        }

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (saveTask != null)
        {
            // cancel(true) may interrupt a request still running so its result is not delivered to
            // a destroyed screen.
            saveTask.cancel(true);
            saveTask = null;
        }
    }

}
