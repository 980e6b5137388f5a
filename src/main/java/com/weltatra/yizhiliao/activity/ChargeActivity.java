/*
 * Lets a broadcaster pick a call charge from a spinner and saves the choice to the server.
 * initUIandEvent reads a Broadcaster from the "intend_data" extra, copies its charges and their
 * names into parallel lists, and preselects the entry whose uid equals the broadcaster's current
 * charge. The spinner listener keeps selectPostion in step with the user's pick. The confirm
 * button posts that entry's uid to ApiUrls.chargeUrl, and on a result of 0 the task stores the uid
 * in the account and closes the screen.
 */
package com.weltatra.yizhiliao.activity;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.BaseAsyncTask;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.Charges;
import com.weltatra.yizhiliao.result.BaseResult;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeActivity extends BaseActivity {
    @BindView(R.id.top_bar_backImg)
    ImageView topBarBackImg;
    @BindView(R.id.top_bar_titleTv)
    TextView topBarTitleTv;
    @BindView(R.id.Spinner)
    Spinner Spinner;
    @BindView(R.id.confirmLayout)
    LinearLayout confirmLayout;

    Broadcaster broadcaster;
    /**
     * Parallel to charges: index i names the same entry in both lists, which is what lets a
     * spinner position index into charges.
     */
    List<String> chargeNames = new ArrayList<>();
    List<Charges> charges = new ArrayList<>();
    /**
     * An index into charges. The spinner listener writes it, and both the request builder and the
     * reply handler read it.
     */
    private int selectPostion = 0;

    @Override
    protected int layoutRes() {
        return R.layout.ativity_charge;
    }

    @Override
    protected void preAttachEvent() {

    }

    @Override
    protected void initUIandEvent() {
        initStatusBar();
        broadcaster = (Broadcaster) getIntent().getSerializableExtra("intend_data");
        // This is 0 when no broadcaster is passed. In that case the lists stay empty and the
        // spinner gets no adapter.
        final int defaultCharge = broadcaster != null ? broadcaster.getCharge() : 0;
        topBarTitleTv.setText(R.string.activity_charge_setting);
        if(broadcaster!=null){
            for(Charges charge:broadcaster.getCharges()){
                charges.add(charge);
                chargeNames.add(charge.getName());
            }
            // For example, uids 5, 10 and 20 with a current charge of 10 give index 1. A current
            // charge of 7 matches none of them and falls back to 0.
            selectPostion = findChargeIndex(defaultCharge);
            ArrayAdapter spinnerAdapter = new ArrayAdapter(this,R.layout.spinner_item,chargeNames);
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdowm_item);
            this.Spinner.setAdapter(spinnerAdapter);
            this.Spinner.setSelection(selectPostion);
            this.Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectPostion = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

    }

    /**
     * A linear search by uid that returns the first match, or 0 when nothing matches, including
     * when the list is empty.
     */
    private int findChargeIndex(int uid){
        for(int i=0;i<charges.size();i++){
            if(charges.get(i).getUid()==uid){
                return i;
            }
        }
        return 0;
    }

    @Override
    protected void initEvent() {

    }

    @OnClick(R.id.confirmLayout)
    public void confirmClick(){
        // With no charge to pick there is nothing to save.
        if (charges.isEmpty()) {
            return;
        }
        new ChargeSaveTask(this,buildChargeJson()).execute(ApiUrls.chargeUrl);
    }

    /**
     * Builds {"uid": <selected uid>}. If put throws, the error is printed and "{}" is returned.
     */
    private String buildChargeJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("uid",charges.get(selectPostion).getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @OnClick(R.id.top_bar_backImg)
    public void backKeyPress(){
        finish();
    }

    @Override
    protected void deInitUIandEvent() {

    }

    class ChargeSaveTask extends BaseAsyncTask{
        public ChargeSaveTask(Context ctx, String jsonString) {
            super(ctx, jsonString);
        }

        @Override
        protected void parseServerResult(String jsonObject) {
            // A null parse result or any nonzero result code counts as failure, and that path only
            // shows a toast and leaves the screen open.
            BaseResult result = GsonUtils.fromJson3(jsonObject,BaseResult.class);
            if(result!=null && result.getResult()==0){
                showToastMSg(getResources().getString(R.string.keep_succ));
                // Uses whatever spinner position is current when the reply arrives.
                MyApplication.getAccount().setCharge(charges.get(selectPostion).getUid());
                ChargeActivity.this.finish();
            }else {
                showToastMSg(getString(R.string.request_net_err));
            }
        }

        @Override
        protected int getRequestType() {
            // Tells the base task to send this request as a POST.
            return HTTP_POST;
        }
    }
}
