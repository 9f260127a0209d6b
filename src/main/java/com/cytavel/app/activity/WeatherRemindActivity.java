/*
 * Builds and submits a weather reminder made of a city, a weather type and either a time or, for
 * type key "2", a night toggle that replaces the time row. When the base class's remind-other
 * option is on, taOtherDo binds the extra contact and SMS template fields and fetches a preview
 * message for the current type and city. commit gathers everything into params and posts it
 * through AddRemindTask, whose reply reaches saveRemind. initRemindData fills the form from a map
 * of saved fields.
 */
package com.cytavel.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.activity.base.AMoreSettingPushRemindActivity;
import com.cytavel.app.activity.remind.RemindType;
import com.cytavel.app.activity.remind.WeatherSmsMouldActivity;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.remind.Data;
import com.cytavel.app.bean.remind.PostResultBean;
import com.cytavel.app.common.IntentHelper;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.task.ABaseAsyncTask;
import com.cytavel.app.ui.picker.TimePickerFragment;
import com.cytavel.app.util.CityUtils;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.view.AddressBookEditText;
import com.cytavel.app.view.DoubleTextView;
import com.zcw.togglebutton.ToggleButton;

import java.util.HashMap;
import java.util.Map;

public class WeatherRemindActivity extends AMoreSettingPushRemindActivity
		implements View.OnClickListener, TimePickerFragment.OnTimeSetListener,
		DoubleTextView.OnListItemClickListenr {
	private DoubleTextView detWeatherType;
	private DoubleTextView detTime;
	private DoubleTextView detCity;
	private View detDaRaoWrap;
	private TextView detInfo;
	private DoubleTextView detSmsModel;
	private AddressBookEditText abetTaName;
	private AddressBookEditText abetTaMobile;
	private CheckBox cbRemindMe;
	private ToggleButton tbtnDarao;
	/**
	 * Holds the weatherType plus city of the last preview received, letting taOtherDo skip a
	 * repeat request for the same pair.
	 */
	private String oldInfoMessage = null;

	public static void start(Activity context) {
		start(context, null);
	}

	public static void start(Activity context, RemindBean remind) {
		start(context, WeatherRemindActivity.class, remind);
	}

	/**
	 * Filled by a field initializer, then reassigned at the start of every commit; AddRemindTask
	 * sends whatever map this field holds.
	 */
	private Map<String, String> params = super.getRequestParams();

	@Override
	protected int setLayoutId() {
		return R.layout.add_weaher_remind;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		detWeatherType = (DoubleTextView) findViewById(R.id.det_weather_type);
		detTime = (DoubleTextView) findViewById(R.id.det_time);
		detCity = (DoubleTextView) findViewById(R.id.dtv_city);
		detCity.setRightText(Config.App.getCity());

		detDaRaoWrap = findViewById(R.id.vg_disturb);
		tbtnDarao = (ToggleButton) findViewById(R.id.tbtn_darao);
		// The night toggle starts on; initRemindData may switch it off for a loaded reminder.
		tbtnDarao.toggleOn();

		detInfo = (TextView) findViewById(R.id.det_info);

		detWeatherType.setOnListItemClickListenr(this);
		detTime.setOnClickListener(this);
		detCity.setOnClickListener(this);
		getRemindTask();
	}

	@Override
	protected void initRemindData(Map<String, String> data) {
		detCity.setRightText(data.get("city"));
		String weatherType = data.get("weatherType");
		detWeatherType.setSelectedByKey(weatherType);
		// Key "2" swaps the time row for the night toggle, so a loaded reminder restores either
		// isNight or time, never both.
		if (weatherType.equals("2")) {
			yujingWeatherHiddle();
			tbtnDarao.setToggle("1".equals(data.get("isNight")));
		} else {
			detTime.setRightText(data.get("time"));
		}
		// abetTaName, abetTaMobile, detSmsModel and cbRemindMe are assigned only in
		// taOtherDo(true), so they must be bound before these lines use them.
		if ("1".equals(data.get("isTa"))) {
			switchRemindTaLayout(true);
			abetTaName.setText(data.get("name"));
			abetTaMobile.setText(data.get("mobile"));
			detSmsModel.setRightText(data.get("templetCodeName"));
			cbRemindMe.setChecked("1".equals(data.get("remindMe")));
		}
		// Kept so commit can send them and the template picker can open on the current choice.
		sign = data.get("sign");
		isSign = data.get("isSign");
		templeCode = data.get("templetCode");
	}

	@Override
	protected String setTitleText() {
		return "添加天气提醒";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.det_time:
			showTimePicker("time", this, detTime.getRightText());
			break;
		case R.id.det_sms_mould:
			// The template picker needs a city, so it is blocked until one is chosen.
			if (StringUtils.isEmpty(detCity.getRightText())) {
				UIHelper.toastMessage("请先选择城市！");
			} else {
				WeatherSmsMouldActivity.startForResult(mContext,
						detCity.getRightText(), detWeatherType.getSelectedKey(),
						isSign, sign, templeCode);
			}
			break;
		case R.id.dtv_city:
			IntentHelper.startSelectProvinceActivityForResult(mContext,
					REQUEST_CODE_CITY);
			break;

		default:
			break;
		}

	}

	@Override
	public void onListItemClick(int position, int selectedIndex) {
		// Any list click re-evaluates which of the time row and the night row is visible; the
		// position arguments are not used.
		yujingWeatherHiddle();
	}

	private void yujingWeatherHiddle() {
		if (isYujingWeather()) {
			detDaRaoWrap.setVisibility(View.VISIBLE);
			detTime.setVisibility(View.GONE);
		} else {
			detDaRaoWrap.setVisibility(View.GONE);
			detTime.setVisibility(View.VISIBLE);
		}
	}

	private boolean isYujingWeather() {
		return StringUtils.equals(detWeatherType.getSelectedKey(), "2");
	}

	/**
	 * Template fields start with code "1", isSign "0" and no sign until the template picker
	 * returns.
	 */
	private final static int REQUEST_CODE_CITY = 5397;
	private String templeCode = "1";
	private String isSign = "0";
	private String sign;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; any returned data counts, and the city name is shortened by
		// CityUtils.getSimpleName before display.
		if (requestCode == REQUEST_CODE_CITY && data != null) {
			String cityName = data.getStringExtra("city");
			String city = CityUtils.getSimpleName(cityName);
			detCity.setRightText(city);
		}
		if (requestCode == IntentHelper.REQUEST_CODE_MOULD && data != null) {
			templeCode = data.getStringExtra("templetCode");
			sign = data.getStringExtra("sign");
			isSign = data.getStringExtra("isSign");
			String templeCodeName = data.getStringExtra("templetCodeName");
			// The three template fields are always overwritten, but the label changes only when a
			// template code came back.
			if (!StringUtils.isEmpty(templeCode)) {
				detSmsModel.setRightText(templeCodeName);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void commit(View view) {
		// 初始化参数
		params = super.getRequestParams();
		// A city is required; without one nothing is sent.
		if (StringUtils.isEmpty(detCity.getRightText())) {
			UIHelper.toastMessage("您还没有选城市呢！");
		} else {
			if(cbRemindTa.isChecked()){
				String taMobile = abetTaMobile.getText();
				// An invalid mobile stops the commit before any request is made.
				if(!checkTaMobile(taMobile)){
					return;
				}else{
					params.put("mobile", taMobile);
					params.put("name", abetTaName.getText());
					params.put("templetCode", templeCode);
					params.put("isSign", isSign);
					params.put("sign", sign);
				}
			}
			params.put("remindMe", isRemindMe(cbRemindMe));
			params.put("city", detCity.getRightText());
			params.put("weatherType", detWeatherType.getSelectedKey());
			// Exactly one of isNight and time is sent, depending on the weather type, matching
			// what initRemindData reads back.
			if (isYujingWeather()) {
				params.put("isNight", tbtnDarao.isToggleOn() ? "1" : "0");
			} else {
				params.put("time", detTime.getRightText());
			}
			// remind comes from the base class and must be non-null here, since its id is always
			// sent.
			params.put("id", remind.getId());
			params.put("isTa", isTa());
			new AddRemindTask().execute();
		}
	}

	protected void saveRemind(PostResultBean data) {
		// On failure the activity stays open with the server's error shown, so the user can
		// correct and resend.
		if (!data.isRetOk()) {
			UIHelper.toastMessage(data.getError());
		} else {
			
			// A local copy is kept only when remind-me is "1"; the saved record is taken from the
			// first element of the reply's data list, and its name, icon and id overwrite the
			// local bean.
			if(StringUtils.equals(isRemindMe(cbRemindMe), "1")){
				Data saved = data.getData().get(0);
				remind.initPush();
				remind.setName(saved.getName());
				remind.setRType(RemindType.WEATHER.getCode());
				remind.setIcon(saved.getIcon());
				remind.setId(saved.getId());
				remind.setIsTa(cbRemindTa.isChecked()?1:0);
				if(cbRemindTa.isChecked()){
					remind.setTaName(abetTaName.getText());
					remind.setTaMobile(abetTaMobile.getText());
				}
				dao.saveToRemind(remind);
			}
			toastMessageSaveOk();
			finish();
		}
	}

	private class AddRemindTask extends ABaseAsyncTask {

		@Override
		protected Context isShowDialog() {
			return mContext;
		}

		@Override
		protected Map<String, String> setParams() {
			return params;
		}

		@Override
		protected String setUrl() {
			return "https://api.remind.example/app/saveWeather.json";
		}

		@Override
		protected void onPostResultData(PostResultBean data) {
			saveRemind(data);
		}
	}

	@Override
	public void onTimeSet(String hour, String minute) {
		String time = hour + ":" + minute;
		detTime.setRightText(time);
	}

	@Override
	protected void taOtherDo(Boolean isShow) {
		if (isShow) {
			abetTaName = (AddressBookEditText) findViewById(R.id.abet_ta_name);
			abetTaMobile = (AddressBookEditText) findViewById(R.id.abet_ta_mobile);
			initAddressBook(abetTaMobile,abetTaName);
			detSmsModel = (DoubleTextView) findViewById(R.id.det_sms_mould);
			cbRemindMe = (CheckBox) findViewById(R.id.cb_remind_me);
			detSmsModel.setOnClickListener(this);
		}
		if (!StringUtils.isEmpty(detCity.getRightText())) {
			// The type key is concatenated with the city, e.g. "2" and a city name give "2"
			// followed by that name, and compared with the last previewed pair.
			String infoMessage = detWeatherType.getSelectedKey()
					+ detCity.getRightText();
			// Requests only while the section is shown and the pair has changed; a hide call just
			// skips the request.
			if (isShow && !infoMessage.equals(oldInfoMessage)) {
				Map<String, String> parms = new HashMap<String, String>();
				parms.put("uid", Config.App.getUid());
				parms.put("weatherType", detWeatherType.getSelectedKey());
				parms.put("city", detCity.getRightText());
				new RemindInfoTask(parms).execute();
			}
		}
	}

	private class RemindInfoTask extends ABaseAsyncTask {
		private Map<String, String> params;

		private RemindInfoTask(Map<String, String> params) {
			this.params = params;
		}

		@Override
		protected Map<String, String> setParams() {
			return params;
		}

		@Override
		protected String setUrl() {
			return "https://api.remind.example/app/addWeatherMsg.json";
		}

		@Override
		protected void onPostResultData(PostResultBean data) {
			// Built from this request's own params rather than the current form, so the stored
			// pair always matches the message about to be shown.
			oldInfoMessage = params.get("weatherType") + params.get("city");
			String text = data.getJson().optString("msg");
			detInfo.setText(text);
		}
	}
}
