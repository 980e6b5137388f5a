/*
 * Mirrors the account cached in MyApplication onto the page and lets the user change online hours.
 * refresh reads MyApplication.getAccount() and fills the text views; it runs from initData and
 * again on every onResume. A click on a row opens the matching screen, passing the account as an
 * extra where the target needs it, or else shows the hours popup or the settings sheet. Chosen
 * hours are posted by OnlineTimeTask. Only when the server answers with result 0 does the task
 * write them into the cached account, store it back with setAccount and call refresh.
 */
package com.weltatra.yizhiliao.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.activity.AboutActivity;
import com.weltatra.yizhiliao.activity.AccountActivity;
import com.weltatra.yizhiliao.activity.ChargeActivity;
import com.weltatra.yizhiliao.activity.IncomeActivity;
import com.weltatra.yizhiliao.activity.InviteActivity;
import com.weltatra.yizhiliao.activity.LanguageActivity;
import com.weltatra.yizhiliao.activity.RankActivity;
import com.weltatra.yizhiliao.base.BaseAsyncTask;
import com.weltatra.yizhiliao.base.BaseV4Fragment;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.dialog.ActionSheetDialog;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.Charges;
import com.weltatra.yizhiliao.result.DataResult;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.view.TimeSelectPopup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The info page of the own profile (page 2 of SelfNewFragment): balance, and for broadcasters
 * (auth 2) income, call price and online hours, plus invite, ranking and settings entries.
 */
public class SelfChildInfoFragment extends BaseV4Fragment {
    /**
     * ButterKnife injects these views, so they are null until the layout is bound; refresh tests
     * myAccountTv to detect that.
     */
    @BindView(R.id.myAccountTv)
    TextView myAccountTv;
    @BindView(R.id.AccountLayout)
    LinearLayout AccountLayout;
    @BindView(R.id.myIncomeTv)
    TextView myIncomeTv;
    @BindView(R.id.incomeLayout)
    LinearLayout incomeLayout;
    @BindView(R.id.mychargeTv)
    TextView mychargeTv;
    @BindView(R.id.chargetLayout)
    LinearLayout chargetLayout;
    @BindView(R.id.inviteLayout)
    LinearLayout inviteLayout;
    @BindView(R.id.toInviteLayout)
    LinearLayout toInviteLayout;
    @BindView(R.id.onlineTv)
    TextView onlineTv;
    @BindView(R.id.onlineLayout)
    LinearLayout onlineLayout;
    @BindView(R.id.setLayout)
    LinearLayout setLayout;
    @BindView(R.id.wholeLayout)
    ScrollView wholeLayout;
    @BindView(R.id.toInviteLine)
    View toInviteLine;
    @BindView(R.id.zhuboLayout)
    CardView zhuboLayout;
    @BindView(R.id.view_ranking_list)
    LinearLayout view_ranking_list;

    /**
     * Held in a field so the selection listener can dismiss its own popup; each tap on the row
     * replaces it with a new one.
     */
    private TimeSelectPopup timeSelectPopup;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_self_child_info;
    }

    @Override
    protected void initViews(View v, Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {
        refresh();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Balance and price may have changed in the screens opened from here.
        refresh();
    }

    /**
     * Shows the cached account. It does nothing before the views are bound.
     */
    public void refresh() {
        // Both checks matter: setText on unbound views would throw, and without a cached account
        // there is nothing to show.
        Broadcaster account = MyApplication.getAccount();
        if (myAccountTv == null || account == null) {
            return;
        }
        myAccountTv.setText(String.valueOf(account.getDeposit()));
        // The income, price and online-hours card is for broadcasters only.
        zhuboLayout.setVisibility(account.getAuth() == 2 ? View.VISIBLE : View.GONE);
        // Income and price are filled even while the card is hidden, so they are current if a
        // later refresh finds auth 2.
        myIncomeTv.setText(String.valueOf(account.getIncome()));
        mychargeTv.setText(getChargeName(account));
        // time_dis takes two strings; with hours 9 and 21 it receives "09:00" and "21:00".
        onlineTv.setText(String.format(getString(R.string.time_dis),
                formatHour(account.getPreferOnlineOption()), formatHour(account.getPreferOfflineOption())));
    }

    /**
     * The name of the charge option the account has chosen, or its value when none matches.
     */
    private String getChargeName(Broadcaster account) {
        // A null list goes straight to the fallback. With options {1, A} and {2, B} and charge 2,
        // this returns B; the first match wins on duplicates, and charge 5 returns the value as
        // text.
        if (account.getCharges() != null) {
            for (Charges charge : account.getCharges()) {
                if (charge.getUid() == account.getCharge()) {
                    return charge.getName();
                }
            }
        }
        return String.valueOf(account.getChargeValues());
    }

    /**
     * 9 gives "09:00" and 21 gives "21:00".
     */
    private String formatHour(int hour) {
        // hour <= 9 pads a single digit, so 0 gives "00:00" and 10 gives "10:00".
        return (hour <= 9 ? "0" + hour : String.valueOf(hour)) + ":00";
    }

    @OnClick({R.id.AccountLayout, R.id.incomeLayout, R.id.chargetLayout, R.id.inviteLayout, R.id.toInviteLayout,
            R.id.onlineLayout, R.id.setLayout, R.id.view_ranking_list})
    public void linearLayoutClickEvent(View v) {
        // chargetLayout and view_ranking_list build their own Intent because they pass the account
        // object; the other rows use navigateTo.
        switch (v.getId()) {
            case R.id.AccountLayout:
                navigateTo(AccountActivity.class, "0");
                break;
            case R.id.incomeLayout:
                navigateTo(IncomeActivity.class);
                break;
            case R.id.chargetLayout: {
                // ChargeActivity reads the account as a Serializable "intend_data".
                Intent intent = new Intent(getActivity(), ChargeActivity.class);
                intent.putExtra("intend_data", MyApplication.getAccount());
                startActivity(intent);
                break;
            }
            // Both invite rows open the same screen.
            case R.id.inviteLayout:
            case R.id.toInviteLayout:
                navigateTo(InviteActivity.class);
                break;
            case R.id.onlineLayout:
                showTimeSelectPopup();
                break;
            case R.id.view_ranking_list: {
                // RankActivity reads the account's leaderboard from the "broadcaster" extra.
                Intent intent = new Intent(getActivity(), RankActivity.class);
                intent.putExtra("broadcaster", MyApplication.getAccount());
                startActivity(intent);
                break;
            }
            case R.id.setLayout:
                showSettingsSheet();
                break;
        }
    }

    /**
     * The popup is seeded with the current hours, so without a cached account it is not shown at
     * all.
     */
    private void showTimeSelectPopup() {
        final Broadcaster account = MyApplication.getAccount();
        if (account == null) {
            return;
        }
        timeSelectPopup = new TimeSelectPopup(getActivity());
        // The array order, online then offline, matches the order the listener hands back.
        timeSelectPopup.setSelectedTimes(new int[]{account.getPreferOnlineOption(), account.getPreferOfflineOption()});
        timeSelectPopup.setOnTimeSelectListener(new TimeSelectPopup.OnTimeSelectListener() {
            @Override
            public void onTimeSelected(int onlineIndex, int offlineIndex) {
                // The popup is dismissed before the request, so it closes whatever the server
                // answers.
                timeSelectPopup.dismiss();
                // The list positions are the hours.
                JSONObject json = new JSONObject();
                try {
                    json.put("preferOnlineOption", onlineIndex);
                    json.put("preferOfflineOption", offlineIndex);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The hours go to the task as well as into the body, so the account can later be
                // updated with exactly the values that were sent.
                new OnlineTimeTask(getActivity(), json.toString(), onlineIndex, offlineIndex)
                        .execute(ApiUrls.getAccountBaseUrl());
            }
        });
        // Anchored at the bottom edge of the page's scroll view.
        timeSelectPopup.showAtLocation(wholeLayout, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Settings: language, about and log out.
     */
    private void showSettingsSheet() {
        // The sheet has three entries; logout receives the host activity.
        new ActionSheetDialog(getActivity()).builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(getString(R.string.language), ActionSheetDialog.SheetColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                navigateTo(LanguageActivity.class);
                            }
                        })
                .addSheetItem(getString(R.string.about), ActionSheetDialog.SheetColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                navigateTo(AboutActivity.class);
                            }
                        })
                .addSheetItem(getString(R.string.logout), ActionSheetDialog.SheetColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                logout(getActivity());
                            }
                        })
                .show();
    }

    /**
     * Empty, because this page's clicks go through linearLayoutClickEvent.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Posts the chosen hours as a JSON body to the account URL and, on success, copies them into
     * the cached account. As an inner class it calls the fragment's refresh directly.
     */
    class OnlineTimeTask extends BaseAsyncTask {
        /**
         * The hours this request carries, kept so they can be applied locally on success.
         */
        private int onlineHour;
        private int offlineHour;

        OnlineTimeTask(Context context, String postParams, int onlineHour, int offlineHour) {
            super(context, postParams);
            this.onlineHour = onlineHour;
            this.offlineHour = offlineHour;
        }

        @Override
        protected void parseServerResult(String result) {
            // A null parse result, a nonzero result code or a missing account each leave the
            // account unchanged.
            DataResult dataResult = GsonUtils.fromJson3(result, DataResult.class);
            // The account changes only once the server has accepted the hours.
            if (dataResult != null && dataResult.getResult() == 0 && MyApplication.getAccount() != null) {
                MyApplication.getAccount().setPreferOnlineOption(onlineHour);
                MyApplication.getAccount().setPreferOfflineOption(offlineHour);
                // The account is changed in place and then handed back to setAccount, so whatever
                // setAccount does runs with the new hours.
                MyApplication.setAccount(MyApplication.getAccount());
                // Rebuilds the hours text; hours 8 and 22 show as "08:00" and "22:00".
                refresh();
            }
        }

        @Override
        protected int getRequestType() {
            // A POST, which matches the JSON body built in the listener.
            return HTTP_POST;
        }
    }
}
