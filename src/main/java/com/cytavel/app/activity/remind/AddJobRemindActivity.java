/*
 * Builds and submits a job-alert form made of a job name, a city, three selectable filters, a
 * remind type and an email toggle. The inherited base supplies the remind object, the DAO and the
 * posting flow. getRequestParams checks and collects the form, and onSuccessPostData stores the
 * server's reply in the local remind record and closes the screen. Whenever a change leaves both
 * job name and city non-empty (typing, picking a hot job, picking a city), a JobInfoTask fetches a
 * count for that pair and shows it in tvJobInfo. initView ends by calling the inherited
 * getRemindTask, and initRemindData is the override that fills the form from a saved remind.
 */
package com.cytavel.app.activity.remind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.activity.SelectProvinceActivity;
import com.cytavel.app.activity.base.AMoreSettingPushRemindActivity;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.remind.Data;
import com.cytavel.app.bean.remind.PostResultBean;
import com.cytavel.app.common.IntentHelper;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.task.ABaseAsyncTask;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.view.DoubleTextView;
import com.zcw.togglebutton.ToggleButton;

import java.util.HashMap;
import java.util.Map;

public class AddJobRemindActivity extends AMoreSettingPushRemindActivity implements View.OnClickListener{
	private EditText etJobName;
	private TextView tvJobInfo;
	private DoubleTextView detSalary,detExperience,detEdu,detCity,detRemindType;
	private ToggleButton tbtnEmail;

	/**
	 * Passes a null remind to the shared start helper.
	 */
	public static void start(Activity context){
		start(context, null);
	}
	public static void start(Activity context, RemindBean remindBean) {
		start(context, AddJobRemindActivity.class, remindBean);
	}
	@Override protected String setTitleText() {
		return "添加招聘提醒";
	}
	@Override protected int setLayoutId() {
		return R.layout.add_job_remind;
	}
	/**
	 * super.init runs before initView, so the inherited setup is finished before this class looks
	 * up its own views.
	 */
	@Override protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		initView();
	}

	private void initView() {
		findViewById(R.id.btn_hot_job).setOnClickListener(this);
		tvJobInfo = (TextView) findViewById(R.id.tv_job_info);
		etJobName = (EditText) findViewById(R.id.et_job_name);
		detSalary = (DoubleTextView) findViewById(R.id.det_salary);
		detExperience = (DoubleTextView) findViewById(R.id.det_experience);
		detEdu = (DoubleTextView) findViewById(R.id.det_education);

		detCity = (DoubleTextView) findViewById(R.id.dtv_city);
		// The city starts as the app's configured city, so a new remind can be saved without
		// opening the picker when that value is non-empty.
		detCity.setRightText(Config.App.getCity());
		detCity.setOnClickListener(this);

		switchRemindMoreLayout();
		detRemindType = (DoubleTextView) findViewById(R.id.det_remind_type);
		tbtnEmail = (ToggleButton) findViewById(R.id.tbtn_email);
		// Email is off for a new form; initRemindData may switch it on for a saved remind.
		tbtnEmail.setToggleOff();

		etJobName.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
			// Only non-empty text starts a lookup, so clearing the field keeps the last info text
			// on screen.
			@Override public void afterTextChanged(Editable s) {
				if (!StringUtils.isEmpty(s.toString())) {
					updataJobInfoText();
				}
			}
		});

		// Called last because initRemindData writes into every view found above.
		getRemindTask();
	}
	/**
	 * Fills the form from an existing remind's saved values. The keys must match the ones written
	 * in getRequestParams, and "isEmail" is stored as "1" or "0".
	 */
	@Override protected void initRemindData(Map<String, String> data){
		switchRemindTaLayout(true);

		detCity.setRightText(data.get("city"));
		etJobName.setText(data.get("job"));
		tbtnEmail.setToggle("1".equals(data.get("isEmail")));
		// Each selector is restored by the same key that getSelectedKey returns when saving.
		detSalary.setSelectedByKey(data.get("salary"));
		detExperience.setSelectedByKey(data.get("experience"));
		detEdu.setSelectedByKey(data.get("education"));
		detRemindType.setSelectedByKey(data.get("remindType"));
	}
	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_hot_job:
				HotJobActivity.startForResult(mContext, IntentHelper.REQUEST_CODE_JOB);
				break;
			case R.id.dtv_city:
				// 19 is the request code that onActivityResult matches for the city result.
				SelectProvinceActivity.startForResult(mContext, 19, false);
				break;
		}
	}

	@Override protected String getUri() {
		return "https://j.remind.example/app/saveJob.json";
	}
	/**
	 * Returns null after showing a toast when the form is invalid, and returns the base map plus
	 * the form fields otherwise. For example, job "Driver" with an empty city shows the city toast
	 * and returns null.
	 */
	@Override protected Map<String, String> getRequestParams() {
		Map<String, String> params = super.getRequestParams();
		String jobName = etJobName.getText().toString();
		String city = detCity.getRightText();

		if (StringUtils.isEmpty(jobName)) {
			UIHelper.toastMessage("职位不能为空");
			params = null;
		}else if (StringUtils.isEmpty(city)) {
			UIHelper.toastMessage("请选择一个城市！");
			params = null;
		}else {
			// The id comes from the current remind, so saving an existing remind sends its id
			// back.
			params.put("id",remind.getId());
			params.put("job", jobName);
			params.put("city", city);
			params.put("salary", detSalary.getSelectedKey());
			params.put("education", detEdu.getSelectedKey());
			params.put("experience", detExperience.getSelectedKey());
			params.put("isEmail", tbtnEmail.isToggleOn() ? "1" : "0");
			params.put("remindType", detRemindType.getSelectedKey());
		}
		return params;
	}
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 19) {
			// A result from either the province level or the city level carries the chosen name in
			// the "city" extra.
			if (resultCode == IntentHelper.RESULT_FROM_PROVINCE ||
				 	resultCode == IntentHelper.RESULT_FROM_CITY) {
				//选择的 区域（城市）
				String city = data.getStringExtra("city");
				detCity.setRightText(city);
				updataJobInfoText();
			}
		}
		if (requestCode == IntentHelper.REQUEST_CODE_JOB && resultCode == RESULT_OK) {
			String jobName = data.getStringExtra("jobName");
			if (!StringUtils.isEmpty(jobName)) {
				etJobName.setText(jobName);
				updataJobInfoText();
			}
		}
		// super runs after both branches, for every request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns early unless both fields are non-empty. Each call that passes starts its own task.
	 */
	private void updataJobInfoText(){
		String jobName = etJobName.getText().toString();
		String city = detCity.getRightText();
		if (StringUtils.isEmpty(jobName) || StringUtils.isEmpty(city)) return;

		Map<String, String> jobInfoParams = new HashMap<>();
		jobInfoParams.put("jobName", jobName);
		jobInfoParams.put("city", city);

		new JobInfoTask(jobInfoParams).execute();
	}

	/**
	 * On a failed reply the error is shown and the screen stays open. On success the first data
	 * entry supplies the id, icon and name, and the remind is marked as the JOB type and then
	 * saved locally.
	 */
	@Override protected void onSuccessPostData(PostResultBean data) {
		if (!data.isRetOk()) {
			UIHelper.toastMessage(data.getError());
		}else {
			remind.initPush();

			Data saved = data.getData().get(0);
			remind.setId(saved.getId());
			remind.setIcon(saved.getIcon());
			remind.setName(saved.getName());
			remind.setRType(RemindType.JOB.getCode());

			dao.saveToRemind(remind);
			toastMessageSaveOk();
			finish();
		}
	}


	/**
	 * The query map is fixed when the task is built.
	 */
	private class JobInfoTask extends ABaseAsyncTask{
		private Map<String, String> jobInfoParams;
		private JobInfoTask(Map<String, String> jobInfoParams) {
			this.jobInfoParams = jobInfoParams;
		}
		@Override protected Map<String, String> setParams() {
			return this.jobInfoParams;
		}
		@Override protected String setUrl() {
			return "https://j.remind.example/app/getJobInfo.json";
		}
		@Override protected void onPostResultData(PostResultBean data) {
			// The text reads the city and job name now in the views, not the values the request
			// was sent with. For example, city "X", month 5, job "Driver" and count 12 give X, 5,
			// the quoted job name and 12 joined into one sentence.
			String text = detCity.getRightText() + data.getMonth() + "月份共有\""+etJobName.getText()+"\"职位"+data.getCount()+"份";
			tvJobInfo.setVisibility(View.VISIBLE);
			tvJobInfo.setText(text);
		}
	}

}
