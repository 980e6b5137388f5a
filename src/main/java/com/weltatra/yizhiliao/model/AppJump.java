/*
 * Turns an in-app route string into a screen launch. The constructor normalises the route, and
 * jumpEvent compares it with fixed paths and starts the matching activity with its extras. The
 * three store-specific payment routes share one helper that differs only in the pay_type extra,
 * and the user route passes the id on as a string extra.
 */
package com.weltatra.yizhiliao.model;

import android.content.Context;
import android.content.Intent;

import com.weltatra.yizhiliao.activity.AccountActivity;
import com.weltatra.yizhiliao.activity.InviteActivity;
import com.weltatra.yizhiliao.activity.InviteDetailActivity;
import com.weltatra.yizhiliao.activity.MemberInfoActivity;
import com.weltatra.yizhiliao.activity.PaySelectActivity;
import com.weltatra.yizhiliao.base.MyApplication;

/* *
 * 应用内的界面跳转
 * 例如充值页面跳转等
 * */
@SuppressWarnings("StatementWithEmptyBody")
public class AppJump {
	private final static String PAY_URL = "/app/pay";
	private final static String PAY_GOOGLE_URL = "/app/pay/store";
	private final static String PAY_UNIPIN_URL = "/app/pay/unipin";
	private final static String PAY_HUAFEI_URL = "/app/pay/unipin_dcb";
	private final static String INVITE_URL = "/app/invite";
	private final static String INVITE_DETAIL_URL = "/app/invite/detail";
	private final static String MEMBER_INFO_URL = "/app/user?id=";

	/* 要跳转的地址 */
	private String deal;
	private Context context;
	private long totalInpour;
	private String broadcasterUid;

	public AppJump(Context context, String deal, String broadcasterUid) {
		// Lowercased and trimmed once, so " /APP/Invite " matches INVITE_URL; a null deal throws
		// here.
		this.deal = deal.toLowerCase().trim();
		this.context = context;
		this.broadcasterUid = broadcasterUid;
	}

	public void jumpEvent() {
		if (deal.equals(PAY_URL)) {/* 充值页面 */
			// Only this branch reads the account total, so on the three pay-select routes
			// totalInpour is still its default 0 when intentPaySelectActivity sends it.
			totalInpour = MyApplication.getAccount().getTotalInpour();
			Intent intent = new Intent(context, AccountActivity.class);
			intent.putExtra("total_inpour", totalInpour);
			context.startActivity(intent);
		} else if (deal.equals(PAY_GOOGLE_URL)) {
			intentPaySelectActivity(0);
		} else if (deal.equals(PAY_UNIPIN_URL)) {
			intentPaySelectActivity(1);
		} else if (deal.equals(PAY_HUAFEI_URL)) {
			intentPaySelectActivity(2);
		} else if (deal.equals(INVITE_URL)) {/* 邀请页面 */
			Intent intent = new Intent(context, InviteActivity.class);
			context.startActivity(intent);
		} else if (deal.equals(INVITE_DETAIL_URL)) {/* 邀请详情页面 */
			Intent intent = new Intent(context, InviteDetailActivity.class);
			context.startActivity(intent);
		} else if (deal.contains(MEMBER_INFO_URL)) {/* 用户信息页面 */
			try {
				deal.lastIndexOf("=");
				// For "/app/user?id=42", temp[1] is "42". With nothing after "=", split leaves one
				// element, and the catch below handles the index error, so no screen opens.
				String[] temp = deal.split("=");
				Intent intent = new Intent(context, MemberInfoActivity.class);
				intent.putExtra("intend_data", temp[1]);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * type is 0, 1 or 2 for the store, unipin and unipin_dcb routes respectively.
	 */
	private void intentPaySelectActivity(int type){
		Intent intent = new Intent(context, PaySelectActivity.class);
		intent.putExtra("intend_data", "0");
		intent.putExtra("total_inpour", totalInpour);
		intent.putExtra("broadcaster", broadcasterUid);
		intent.putExtra("pay_type", type);
		context.startActivity(intent);
	}
	
	public void release() {

	}
}
