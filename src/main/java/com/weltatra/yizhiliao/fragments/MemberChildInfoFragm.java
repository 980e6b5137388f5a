/*
 * Shows one Broadcaster's profile in bound views: location, introduction, last-active time,
 * preferred online hours and domain. setBroadcaster stores the entity and fills the views through
 * showBroadcaster, but only while the host activity exists and is not destroyed. The
 * "serverCountry" preference chooses the format: with value 2, a country name and the bare elapsed
 * time are shown; with any other value, a "province-city" pair and a formatted activity string are
 * shown. The view fields are assigned by MemberChildInfoFragm_ViewBinding, so showBroadcaster
 * needs the view to be bound first, or those fields are still null.
 */
package com.weltatra.yizhiliao.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseV4Fragment;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.model.LocationManager;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.PrefsManager;

public class MemberChildInfoFragm extends BaseV4Fragment {


    /**
     * Assigned in setBroadcaster before the activity check, so it keeps the latest entity even
     * when nothing was displayed.
     */
    private Broadcaster broadcaster;


    public MemberChildInfoFragm() {
        // Required empty public constructor
    }


    /**
     * The fields below are filled when the layout is bound and set back to null on unbind;
     * inviteLayout, toInviteLayout and onlineLayout are bound but never changed in this class.
     */
    @BindView(R.id.activityTimeTv)
    TextView activityTimeTv;
    @BindView(R.id.inviteLayout)
    LinearLayout inviteLayout;
    @BindView(R.id.toInviteLayout)
    LinearLayout toInviteLayout;
    @BindView(R.id.locationTv)
    TextView locationTv;
    @BindView(R.id.hangyeTv)
    TextView hangyeTv;
    @BindView(R.id.onlineLayout)
    LinearLayout onlineLayout;
    @BindView(R.id.onlineTv)
    TextView onlineTv;
    @BindView(R.id.introduceTv)
    TextView introduceTv;
    /**
     * Made visible only in the serverCountry 2 branch when the broadcaster is not currently
     * active; nothing here hides it again.
     */
    @BindView(R.id.ar_addTv)
    TextView ar_addTv;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain every id bound above, because the binding class throws when one
        // is missing.
        return R.layout.fragment_member_info;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }


    public void setBroadcaster(Broadcaster broadcaster) {
        this.broadcaster = broadcaster;
        // With no live activity the entity is only stored and the views stay as they were.
        if (getActivity() == null || getActivity().isDestroyed()) {
            return;
        }
        showBroadcaster(broadcaster);
    }

    private void showBroadcaster(Broadcaster broadcaster) {
        // A null broadcaster leaves every view unchanged.
        if (broadcaster != null) {

            int serverCountry = PrefsManager.getInstance().getInt("serverCountry");


            // Value 2 selects country-level location and the unformatted activity time; every
            // other value, including an absent preference, takes the province-city path.
            if (serverCountry == 2) {
                 String country = LocationManager.getInstance().getCountry(broadcaster.getCountry());
                 // An unknown country code leaves locationTv with its previous text.
                 if (country!=null){
                     locationTv.setText(country);
                 }

            } else {
                // 城市
                String province = LocationManager.getInstance().getProvince(broadcaster.getProvince());
                // The city is resolved from both the province and city codes; only the province
                // result decides whether the text is set.
                String city = LocationManager.getInstance().getCity(broadcaster.getProvince(), broadcaster.getCity());

                if (province!=null){
                    locationTv.setText(province + "-" + city);
                }
            }


            // 个人介绍
            introduceTv.setText(broadcaster.getIntro());


            // This catch handles only Resources.NotFoundException from the string lookups; when it
            // fires, the online-hours block is skipped, but the domain below is still set.
            try {

                //活跃时间
                String activingTime = AppUtils.formatElapsed(getActivity(), broadcaster.getLastActiveAt());

                // The value "-1" from formatElapsed is treated as "active now" and shown with the
                // activitying string instead of an elapsed time.
                if (activingTime.equals("-1")) {
                    //当前正活跃
                    activityTimeTv.setText(getResources().getString(R.string.activitying));

                } else {

                    // With serverCountry 2, the elapsed text is shown as is and ar_addTv is
                    // revealed; otherwise it is placed into the activity_time format string.
                    if (serverCountry ==2) {
                        ar_addTv.setVisibility(View.VISIBLE);
                        activityTimeTv.setText(activingTime);
                    }else {

                    String format = getString(R.string.activity_time, activingTime);
                    activityTimeTv.setText(format);
                    }

                }

                //在线时间段
                try {

                    // Both hours are written as two-digit "HH:00" text; for example, online 8 and
                    // offline 22 give "08:00" and "22:00".
                    String onlineFm = "";
                    String offlineFm = "";

                    if (broadcaster.getPreferOnlineOption() <= 9) {
                        onlineFm = "0" + broadcaster.getPreferOnlineOption() + ":00";
                    } else {
                        onlineFm = broadcaster.getPreferOnlineOption() + ":00";
                    }
                    if (broadcaster.getPreferOfflineOption() <= 9) {
                        offlineFm = "0" + broadcaster.getPreferOfflineOption() + ":00";
                    } else {
                        offlineFm = broadcaster.getPreferOfflineOption() + ":00";
                    }
                    // time_dis takes two placeholders, filled in order with the online hour and
                    // the offline hour.
                    onlineTv.setText(String.format(getResources().getString(R.string.time_dis), onlineFm, offlineFm));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

            //所属行业


            hangyeTv.setText(broadcaster.getDomain());


        }
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }
}
