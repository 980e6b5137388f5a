/*
 * Shows the profile of the account from MyApplication.getAccount() and edits it one field at a
 * time. initUIandEvent fills the views from that account; tapping a row opens an editor screen
 * under a request code, or a date dialog for the birthday, and onActivityResult writes the
 * returned value into the shared account object and into the view. Birthday, province-city and
 * country changes are also sent to the account URL by POST tasks, while this class sends no
 * request for nickname, remark, domain or sex. The stored language setting decides whether the
 * address is picked from a country list or a province-city list.
 */
package com.weltatra.yizhiliao.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.base.BaseActivity;
import com.weltatra.yizhiliao.base.BaseAsyncTask;
import com.weltatra.yizhiliao.base.MyApplication;
import com.weltatra.yizhiliao.entity.Broadcaster;
import com.weltatra.yizhiliao.entity.City;
import com.weltatra.yizhiliao.entity.Countries;
import com.weltatra.yizhiliao.entity.Province;
import com.weltatra.yizhiliao.util.ApiUrls;
import com.weltatra.yizhiliao.util.AppUtils;
import com.weltatra.yizhiliao.util.FileUtils;
import com.weltatra.yizhiliao.util.GsonUtils;
import com.weltatra.yizhiliao.util.PrefsManager;
import com.weltatra.yizhiliao.model.LocationManager;
import com.weltatra.yizhiliao.result.DataResult;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfInfoActivity extends BaseActivity {
	@BindView(R.id.selfnameTv)
	TextView selfnameTv;
	@BindView(R.id.selfBirthTv)
	TextView selfBirthTv;
	@BindView(R.id.selfRemarkTv)
	TextView selfRemarkTv;
	@BindView(R.id.selfIDTv)
	TextView selfIDTv;
	@BindView(R.id.selfsexTv)
	TextView selfsexTv;
	@BindView(R.id.selfAddressTv)
	TextView selfAddressTv;
	@BindView(R.id.nickNameLayout)
	LinearLayout nickNameLayout;
	@BindView(R.id.sexLayout)
	LinearLayout sexLayout;
	@BindView(R.id.birthLayout)
	LinearLayout birthLayout;
	@BindView(R.id.locationLayout)
	LinearLayout locationLayout;
	@BindView(R.id.remarkLayout)
	LinearLayout remarkLayout;
	@BindView(R.id.hangyeTv)
	TextView hangyeTv;
	@BindView(R.id.hangyeLayout)
	LinearLayout hangyeLayout;
	@BindView(R.id.top_bar_titleTv)
	TextView topBarTitleTv;
	@BindView(R.id.top_bar_backImg)
	ImageView topBarBackImg;
	/**
	 * Holds the first entry parsed from the "city" text; onActivityResult resolves the returned
	 * province and city indices against it.
	 */
	private Countries countries;// 省份-城市 对象
	private Broadcaster currentUser;// 当前用户


	/**
	 * Starts at the current time; the date dialog opens on whatever this holds, so after a pick it
	 * reopens on the last picked date.
	 */
	Calendar calendar = Calendar.getInstance(Locale.CHINA);
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	@Override
	protected int layoutRes() {
		return R.layout.self_info;
	}

	@Override
	protected void preAttachEvent() {

	}


	/**
	 * Request codes used here must match the branches in onActivityResult: 1 nickname, 2 remark,
	 * 30 domain, 104 sex, 6 country, 3 province and city. For EditSaveActivity the same number is
	 * also sent as the "intend_data" extra.
	 */
	@OnClick({R.id.nickNameLayout,R.id.sexLayout,R.id.birthLayout,R.id.locationLayout,R.id.hangyeLayout,R.id.remarkLayout})
	public void LinearLayoutclickListener(View view)
	{
		switch (view.getId()) {
			case R.id.nickNameLayout:
				Intent nickNameintent = new Intent(SelfInfoActivity.this, EditSaveActivity.class);
				nickNameintent.putExtra("intend_data", 1);
				nickNameintent.putExtra("intent_message", selfnameTv.getText().toString());
				startActivityForResult(nickNameintent, 1);
				break;
			case R.id.sexLayout:
				Intent sexintent = new Intent(SelfInfoActivity.this, SexSelectActivity.class);
				startActivityForResult(sexintent, 104);
				break;
			case R.id.birthLayout:
				showDatePicker();
				break;
			case R.id.locationLayout:
				// Language setting 2 picks from a country list; any other value uses the
				// province-city list read from the local "city" data.
				if(PrefsManager.getInstance().getInt("language")== 2)
				{
					Intent countryIntent = new Intent(this, ListCountryActivity.class);
					startActivityForResult(countryIntent, 6);
				}
				else {
					 showProvincePicker();
				}
				break;
			case R.id.remarkLayout:
				Intent Remarkintent = new Intent(SelfInfoActivity.this, EditSaveActivity.class);
				Remarkintent.putExtra("intend_data", 2);
				Remarkintent.putExtra("intent_message", selfRemarkTv.getText().toString());
				startActivityForResult(Remarkintent, 2);
				break;
			case R.id.hangyeLayout:
				Intent intent = new Intent(SelfInfoActivity.this, EditSaveActivity.class);
				intent.putExtra("intend_data", 30);
				intent.putExtra("intent_message", hangyeTv.getText().toString());
				startActivityForResult(intent, 30);
				break;
		}
	}

	/***
	 * 时间选择器回调
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener(){

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// DatePicker months are zero-based like Calendar.MONTH, so they are set directly;
			// picking 5 March 1990 arrives as month 2 and displays as 1990-03-05.
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DAY_OF_MONTH,dayOfMonth);
			selfBirthTv.setText(dateFormat.format(calendar.getTime()));
			List<com.weltatra.yizhiliao.entity.Params> params = new ArrayList<>();
			// The birthday is posted as the Calendar's Date, not as the formatted text shown in
			// the view.
			params.add(new com.weltatra.yizhiliao.entity.Params("birthday",calendar.getTime()));
			String postParams = getPostParams(params);
			new BirthdayPostTask(SelfInfoActivity.this, postParams).execute(ApiUrls.getAccountBaseUrl());
		}
	};


	@Override
	protected void initUIandEvent() {
		initStatusBar();
		topBarTitleTv.setText(R.string.self_title);
		// Province data is read before loadUserInfo, which maps the account's province and city
		// ids to names through LocationManager.
		LocationManager.getInstance().readProvinceData();

		loadCountries();
		loadUserInfo();
	}

	private void loadUserInfo() {
		if(MyApplication.getAccount() != null) {
			currentUser = MyApplication.getAccount();
			selfnameTv.setText(currentUser.getNickname());
			selfIDTv.setText(currentUser.getUid());
			selfsexTv.setText(AppUtils.getSexText(this, currentUser.getGender()));
			String birth = currentUser.getBirthday();
			// The stored birthday is parsed with Long.valueOf as a timestamp; an empty value
			// leaves the field blank, and text that is not a number makes Long.valueOf throw
			// NumberFormatException.
			if (!TextUtils.isEmpty(birth)) {
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
				String date = AppUtils.formatDate(sf, Long.valueOf(birth));
				selfBirthTv.setText(date);
			}
			if(PrefsManager.getInstance().getInt("language")== 2)
			{
				String country = LocationManager.getInstance().getCountry( currentUser.getCountry());
				selfAddressTv.setText(country);
			}
			else {
				String province = LocationManager.getInstance().getProvince(currentUser.getProvince());
				String city = LocationManager.getInstance().getCity(currentUser.getProvince(), currentUser.getCity());
				selfAddressTv.setText( province + "-" + city);
			}

			showRemark(currentUser.getIntro());
			hangyeTv.setText(currentUser.getDomain());
		}
	}

	private void showRemark(String remark){
		// Text narrower than the view's current width is set RIGHT and anything as wide or wider
		// is set LEFT; for example 120 px of text in a 300 px view goes RIGHT. Before layout the
		// width is 0, so any text goes LEFT. Setting the same layout params back asks the view to
		// lay out again.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) selfRemarkTv.getLayoutParams();
		int maxWidth = selfRemarkTv.getWidth();
		selfRemarkTv.setText(remark);
		if (selfRemarkTv.getPaint().measureText(selfRemarkTv.getText().toString()) < maxWidth) {
			selfRemarkTv.setGravity(Gravity.RIGHT);
		} else {
			selfRemarkTv.setGravity(Gravity.LEFT);
		}
		selfRemarkTv.setLayoutParams(layoutParams);
	}

	private void showDatePicker() {
		DatePickerDialog dialog = new DatePickerDialog(this, dateSetListener,
				calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
	private void loadCountries() {
		// An empty text leaves countries as it was, and a JSON error is only logged.
		String countryText = FileUtils.readText("city");
		if (!countryText.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(countryText);
				String countryStr = jsonObject.getString("countries");
				List<Countries> countriesList = GsonUtils.fromJson(countryStr, new TypeToken<List<Countries>>() {
				}.getType());
				// Only the first country entry is used; an empty or null list leaves countries
				// unchanged.
				if (countriesList != null && countriesList.size() > 0) {
					countries = countriesList.get(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	private void showProvincePicker() {
		String countryText = FileUtils.readText("city");
		if (!countryText.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(countryText);
				String countryStr = jsonObject.getString("countries");
				List<Countries> countriesList = GsonUtils.fromJson(countryStr, new TypeToken<List<Countries>>() {
				}.getType());
				// Parses the data again on every tap and refreshes countries, so the indices that
				// come back under code 3 refer to the same entry that was handed to
				// ListViewActivity.
				countries = countriesList.get(0);
				Intent intent = new Intent(SelfInfoActivity.this, ListViewActivity.class);
				intent.putExtra("intend_data", 3);
				intent.putExtra("country_entity", countriesList.get(0));
				startActivityForResult(intent, 3);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results change nothing.
		if (resultCode == RESULT_OK) {
			if(requestCode==1) {
				String nickname = data.getStringExtra("intend_data");
				MyApplication.getAccount().setNickname(nickname);
				selfnameTv.setText(nickname);
			}
			else if(requestCode==2) {
				MyApplication.getAccount().setIntro(data.getStringExtra("intend_data"));
				String REMARKstring = data.getStringExtra("intend_data");
				showRemark(REMARKstring);
			}
			else if(requestCode==30) {
				MyApplication.getAccount().setDomain(data.getStringExtra("intend_data"));
				String hangyestring = data.getStringExtra("intend_data");
				hangyeTv.setText(hangyestring);
			}
			else if(requestCode==3){
				try {
					// The picker returns [provinceIndex, cityIndex]; for example {2, 0} selects
					// the first city of the third province. Both names are looked up before
					// anything is set, so a failed lookup is caught and leaves the account and the
					// view untouched.
					int[] code = data.getIntArrayExtra("intend_data");
					String provinceName = countries.getProvinces().get(code[0]).getName();
					String cityName = (countries.getProvinces().get(code[0])).getCities().get(code[1]).getName();
					MyApplication.getAccount().setProvince(countries.getProvinces().get(code[0]).getUid());
					MyApplication.getAccount().setCity((countries.getProvinces().get(code[0])).getCities().get(code[1]).getUid());

					selfAddressTv.setText(provinceName + "-" + cityName);
					new ProfilePostTask(this, buildAddressJson(code[0], code[1])).execute(ApiUrls.getAccountBaseUrl());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(requestCode==104) {
				// The sex text is only displayed; this branch updates neither the account object
				// nor the server.
				String Sexstring = data.getStringExtra("intend_data");
				selfsexTv.setText(Sexstring);


			}
			else if(requestCode==6) {
				   // The country result is [display name, value to post]: the first goes to the
				   // view, the second to the server.
				   String[] country = data.getStringArrayExtra("intend_data");
				   	selfAddressTv.setText(country[0]);
				List<com.weltatra.yizhiliao.entity.Params> params = new ArrayList<>();
				params.add(new com.weltatra.yizhiliao.entity.Params("country",country[1]));
				String postParams = getPostParams(params);
				new ProfilePostTask(this, postParams).execute(ApiUrls.getAccountBaseUrl());
			}
		}
	}

	/**
	 * Sends uids, not names, taken from the province and city entries at the given indices; a
	 * failed lookup is logged and whatever keys were already added are returned, possibly just
	 * "{}".
	 */
	private String buildAddressJson(int provinceIndex, int cityIndex) {
		JSONObject jsonObject = new JSONObject();
		try {
			int provinceuid = countries.getProvinces().get(provinceIndex).getUid();
			int cityuid = (countries.getProvinces().get(provinceIndex)).getCities().get(cityIndex).getUid();
			jsonObject.put("province", provinceuid);
			jsonObject.put("city", cityuid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * The reply shows a success toast only for result code 0; any other code or a reply that does
	 * not parse is silent.
	 */
	@SuppressLint("StaticFieldLeak")
	class BirthdayPostTask extends BaseAsyncTask {

		BirthdayPostTask(Context context, String postParams) {
			super(context, postParams);
		}

		@Override
		protected void parseServerResult(String result) {
			DataResult dataResult = GsonUtils.fromJson3(result, DataResult.class);
			if (dataResult != null && dataResult.getResult() == 0) {
				showToastMSg(getResources().getString(R.string.alert_succ));
			}
		}

		@Override
		protected int getRequestType() {
			return HTTP_POST;
		}
	}


	/**
	 * Handles replies the same way as BirthdayPostTask and is used for the address and country
	 * updates.
	 */
	class ProfilePostTask extends BaseAsyncTask {
		public ProfilePostTask(Context context, String postParams) {
			super(context, postParams);
		}

		@Override
		protected void parseServerResult(String result) {
			DataResult dataResult = GsonUtils.fromJson3(result, DataResult.class);
			if (dataResult != null && dataResult.getResult() == 0) {
				showToastMSg(getResources().getString(R.string.alert_succ));
			}
		}

		@Override
		protected int getRequestType() {
			return HTTP_POST;
		}
	}

	@Override
	protected void initEvent() {

	}

	@OnClick(R.id.top_bar_backImg)
	public void backKeyPress() {
		finish();
	}

	@Override
	protected void deInitUIandEvent() {

	}
}
