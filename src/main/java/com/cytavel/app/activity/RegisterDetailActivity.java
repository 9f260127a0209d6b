/*
 * Second registration step: takes account, password and name from the extras, and gathers the
 * verification code, a city and a birthday before calling UIHelper.handleRegister. The city comes
 * either from a location broadcast or from SelectProvinceActivity, and the birthday, Gregorian or
 * lunar, comes from DatePickerActivity. Both arrive through LocationReceiver or onActivityResult
 * and end up in the fields that handleRegister reads. A countdown timer controls when the code can
 * be resent, and a link to email registration appears after a delay.
 */
package com.cytavel.app.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.baidu.location.LocationClient;
import com.cytavel.app.R;
import com.cytavel.app.app.AppContext;
import com.cytavel.app.app.Config;
import com.cytavel.app.common.HttpEngine;
import com.cytavel.app.common.IntentHelper;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.view.TimerTextView;
import com.cytavel.app.view.processbutton.iml.ActionProcessButton;

import org.joda.time.DateTime;

/**
 * 填写用户资料注册
 */
public class RegisterDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Codes sent as the birthday type: "1" for Gregorian and "2" for lunar.
	 */
	private static final String LUNAR = "2";
	private static final String GREGORIAN = "1";
	private TextView tvLocationCity;
	private TextView tvMyBirthday;
	private LinearLayout layoutAutoLocation;
	private TextView tvLocationTips;

	private boolean isLunar = false;// 默认是公历
	private Handler handler = new Handler();
	private ActionProcessButton apbRegister;
	private RadioButton rbtnGregorian;
	private RadioButton rbtnLunar;
	private String birthdayStr;
	private TimerTextView timer;
	private FormEditText fetIdentCode;
	/**
	 * Guard read by the radio buttons' click listener; onActivityResult turns it off while it sets
	 * the buttons and turns it back on afterwards.
	 */
	private boolean canBirthdayPickerShow = true;
	private String account;
	private String password;
	private String name;
	private LocationClient mBdClient;
	private LocationReceiver locationReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentView = View.inflate(this, R.layout.register_detail, null);
		// Must come before setContentView, because the platform rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(contentView);

		mBdClient = AppContext.getInstance().getDdclient();
		// Location results arrive as "com.cytavel.app.LOCATION" broadcasts; the client is
		// stopped and the receiver unregistered in onDestroy.
		mBdClient.start();
		locationReceiver = new LocationReceiver();
		registerReceiver(locationReceiver, new IntentFilter("com.cytavel.app.LOCATION"));

		account = getIntent().getStringExtra("mobile");
		password = getIntent().getStringExtra("password");
		name = getIntent().getStringExtra("name");
		// A missing name becomes "" so a non-null value is passed on to handleRegister.
		name = StringUtils.isEmpty(name) ? "" : name;

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Records which calendar the tapped button stands for before the picker opens, so
				// the picker starts in that mode.
				isLunar = rbtnLunar.isChecked();
				if (canBirthdayPickerShow) {
					showBirthdayPicker();
				}
			}
		};

		rbtnGregorian = (RadioButton) findViewById(R.id.rbtn_gregorian);
		rbtnLunar = (RadioButton) findViewById(R.id.rbtn_lunar);
		rbtnGregorian.setOnClickListener(onClickListener);
		rbtnLunar.setOnClickListener(onClickListener);
		findViewById(R.id.layout_localtion).setOnClickListener(this);
		findViewById(R.id.view_birthday).setOnClickListener(this);

		tvMyBirthday = (TextView) findViewById(R.id.tv_birthday);
		findViewById(R.id.ibtn_titlebar_left).setOnClickListener(this);

		TextView tvMobile = (TextView) findViewById(R.id.tv_mobile_);
		tvMobile.setText(getString(R.string.account) + account);
		timer = (TimerTextView) findViewById(R.id.timer);
		timer.run();
		findViewById(R.id.layout_repeat_code).setOnClickListener(this);

		final TextView tvEmail = (TextView) findViewById(R.id.tv_email);
		tvEmail.setOnClickListener(this);
		// The email-registration link appears after 70 * 1000 ms, that is 70 seconds.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				tvEmail.setVisibility(View.VISIBLE);
			}
		}, 70 * 1000);

		tvLocationCity = (TextView) findViewById(R.id.tv_location_city);
		tvLocationTips = (TextView) findViewById(R.id.tv_location_tips);

		apbRegister = (ActionProcessButton) findViewById(R.id.apb_register);
		apbRegister.setOnClickListener(this);
		ImageView ivLoading = (ImageView) findViewById(R.id.iv_loading);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.loading);
		ivLoading.startAnimation(animation);
		fetIdentCode = (FormEditText) findViewById(R.id.fet_ident_code);
		// The loading animation started above runs until setLocationCity hides this layout and
		// shows the tip text instead.
		layoutAutoLocation = (LinearLayout) findViewById(R.id.layout_auto_location);
	}

	/**
	 * 展示日期的Picker
	 */
	private void showBirthdayPicker() {
		DatePickerActivity.startForResult(this, isLunar, birthdayStr,
				IntentHelper.REQUEST_CODE_DATE);
	}

	/**
	 * Request code for SelectProvinceActivity; onActivityResult takes a city when resultCode
	 * equals this value or RESULT_FROM_CITY.
	 */
	public static final int PROVINCE_CODE = 10;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_titlebar_left:
			finish();
			break;

		case R.id.layout_localtion:
			Intent intent = new Intent(this, SelectProvinceActivity.class);
			intent.putExtra("city", tvLocationCity.getText());
			startActivityForResult(intent, PROVINCE_CODE);
			break;

		case R.id.layout_repeat_code:
			String time = timer.getText().toString().trim();
			// A resend is allowed only when the timer text is "0" or empty; otherwise the user
			// only gets a toast. The request runs on a new thread so the network call stays off
			// the UI thread, and the timer restarts from 80.
			if (time.equals("0") || StringUtils.isEmpty(time)) {
				new Thread() {
					public void run() {
						HttpEngine.getIdentCode(account, "1", null, null);
					}
				}.start();
				timer.invalidate();
				timer.setSecond(80);
				UIHelper.toastMessage(this, "已成功发送");
			} else {
				UIHelper.toastMessage(this, "请耐心等候一会哦");
			}
			break;

		case R.id.tv_email:
			RegisterActivity.start(this, RegisterActivity.TAG_EMAIL);
			finish();
			break;

		case R.id.apb_register:
			// Registration goes ahead only if the code field passes validation; handleRegister
			// then checks the city and the birthday, in that order, and shows a toast for the
			// first one that is missing.
			if (fetIdentCode.testValidity()) {
				handleRegister();
			}
			break;

		case R.id.view_birthday:
			showBirthdayPicker();
			break;

		default:
			break;
		}
	}

	/**
	 * 点击注册按钮注册账号
	 */
	private void handleRegister() {
		String identCode = fetIdentCode.getText().toString().trim();
		CharSequence city = tvLocationCity.getText();
		if (StringUtils.isEmpty(city)) {
			UIHelper.toastMessage(this, "敢问大侠所在何处?");
		} else {
			String birthdayType = LUNAR;
			if (isLunar) {
				birthdayType = LUNAR;
			} else {
				birthdayType = GREGORIAN;
			}
			if (StringUtils.isEmpty(birthdayStr)) {
				UIHelper.toastMessage(this, "留下你的生日吧");
			} else {
				String uid = Config.App.getUid();
				String clientId = Config.getConfig(this, "clientId");
				// A missing clientId is sent as an empty string rather than null.
				if (StringUtils.isEmpty(clientId)) {
					clientId = "";
				}
				// The calendar choice is saved before the request runs, whatever the request's
				// result.
				Config.saveConfig(this, "user", "isLunar",
						isLunar);
				UIHelper.handleRegister(this, account, identCode, password,
						name, city.toString(), birthdayType, birthdayStr, uid,
						clientId, apbRegister, fetIdentCode);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The birthday comes back from DatePickerActivity, started with REQUEST_CODE_DATE.
		if (requestCode == IntentHelper.REQUEST_CODE_DATE
				&& (resultCode == Activity.RESULT_OK)) {
			// The picker's calendar flag falls back to the current one when absent. The DateTime
			// is formatted as yyyy-MM-dd, for example 1990-05-03, and then shown through
			// getHansBirth for lunar or convertDate for Gregorian.
			isLunar = data.getBooleanExtra("isLunar",
					isLunar);
			birthdayStr = ((DateTime) data
					.getSerializableExtra("birthday"))
					.toString("yyyy-MM-dd");
			String birth;
			if (isLunar) {
				birth = StringUtils.getHansBirth(this, birthdayStr);
			} else {
				birth = StringUtils.convertDate(birthdayStr);
			}
			tvMyBirthday.setText(getString(R.string.my_birthday_) + birth);
			// The radio buttons are set to match the calendar the picker returned, with the guard
			// off while they change.
			canBirthdayPickerShow = false;
			rbtnLunar.setChecked(isLunar);
			rbtnGregorian.setChecked(!isLunar);
			canBirthdayPickerShow = true;
		}

		// Keyed on resultCode rather than requestCode, so a result carrying either code from any
		// started screen is read as a city; data must then be non-null with a "city" extra.
		if (resultCode == RegisterDetailActivity.PROVINCE_CODE
				|| resultCode == IntentHelper.RESULT_FROM_CITY) {
			String city = data.getExtras().getString("city");
			setLocationCity(city, false);
		}

		super.onActivityResult(requestCode, resultCode, data);
	};

	@Override
	protected void onDestroy() {
		// Stops the client only when it is running, and unregisters the receiver registered in
		// onCreate; the two calls pair with that setup.
		if (mBdClient.isStarted()) {
			mBdClient.stop();
		}
		unregisterReceiver(locationReceiver);
		super.onDestroy();
	}

	private class LocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the action again before reading the "city" extra, which may be null when
			// location failed.
			if ("com.cytavel.app.LOCATION".equals(intent.getAction())) {
				String city = intent.getStringExtra("city");
				setLocationCity(city, true);
			}
		}
	}

	/**
	 * 把城市名称设置到registerdetail页面
	 * 
	 * @param city
	 * @param isLocated
	 *            isLocated 为true表示通过定位获得城市名称，为false表示通过手动选择获得城市名称
	 */
	private void setLocationCity(String city, Boolean isLocated) {
		// Either outcome hides the auto-location layout and shows the tip. A null city shows the
		// failure text and leaves the city text unchanged, so handleRegister still sees it as
		// empty if nothing was chosen before.
		layoutAutoLocation.setVisibility(View.GONE);
		tvLocationTips.setVisibility(View.VISIBLE);
		if (city == null) {
			// 获取城市失败
			tvLocationTips.setText(getString(R.string.locate_fail));
		} else {
			// Cuts the text at the last "市", so "杭州市" becomes "杭州", and anything after that
			// character is dropped as well.
			if (city.contains("市")) {
				city = city.substring(0, city.lastIndexOf("市"));
			}
			tvLocationCity.setText(city);
			// The trimmed city is also saved app-wide, whether it was located or picked by hand.
			Config.App.saveCity(city);
			if (isLocated) {
				tvLocationTips.setText("(定位)");
			} else {
				tvLocationTips.setText("(手动选择)");
			}
		}
	}
}
