package com.cytavel.app.activity.remind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cytavel.app.R;
import com.cytavel.app.activity.base.BaseRemindActivity;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.RingBean;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.ui.picker.TimePickerFragment;
import com.cytavel.app.util.LocalPicType;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.view.DoubleTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Editor of the wake-up alarm "起床闹钟": a time on chosen weekdays, stored as the same weekly
 * remind the first-run guide makes (repeat "2", date "1 3 5" for Monday, Wednesday, Friday).
 */
public class AlarmAddActivity extends BaseRemindActivity implements View.OnClickListener,
		TimePickerFragment.OnTimeSetListener {

	private EditText etTitle;
	private Button btnTime;
	private DoubleTextView detRing;
	/**
	 * Kept in layout order, Monday to Sunday, so getCheckedDays writes the days Monday first.
	 */
	private List<CheckBox> checkBoxes = new ArrayList<CheckBox>();

	public static void start(Context context) {
		start(context, null);
	}

	/**
	 * From an Activity the editor is started for result (8227) like the other editors, so a detail
	 * screen can show the edited alarm.
	 */
	public static void start(Context context, RemindBean remind) {
		// Only an Activity can get a result back; any other Context starts the editor plainly,
		// with the remind under the same "base_remind_def" extra.
		if (context instanceof Activity) {
			start((Activity) context, AlarmAddActivity.class, remind);
		} else {
			context.startActivity(new Intent(context, AlarmAddActivity.class).putExtra("base_remind_def", remind));
		}
	}

	@Override
	protected String setTitleText() {
		return "起床闹钟";
	}

	@Override
	protected int setLayoutId() {
		return R.layout.add_alarm;
	}

	/**
	 * A new alarm gets the default alarm ring.
	 */
	@Override
	protected RingBean initRing() {
		return RingBean.initRingForAlarm();
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// initView must run before initRemindData, which fills the views it looks up.
		initView();
		initRemindData();
	}

	private void initView() {
		etTitle = (EditText) findViewById(R.id.et_title);
		btnTime = (Button) findViewById(R.id.btn_time);
		btnTime.setOnClickListener(this);
		detRing = (DoubleTextView) findViewById(R.id.det_ring);
		detRing.setOnClickListener(this);
		int[] checkBoxIds = {R.id.cb_monday, R.id.cb_tuesday, R.id.cb_wednesday, R.id.cb_thursday,
				R.id.cb_friday, R.id.cb_saturday, R.id.cb_sunday};
		for (int i = 0; i < checkBoxIds.length; i++) {
			CheckBox cbOneDay = (CheckBox) findViewById(checkBoxIds[i]);
			// Tags run 1 (Monday) to 7 (Sunday), the weekday numbers stored in the date.
			cbOneDay.setTag(i + 1);
			checkBoxes.add(cbOneDay);
		}
	}

	/**
	 * A new alarm starts at 07:00 on the workdays; an alarm being edited shows its own values.
	 */
	private void initRemindData() {
		String time = "07:00";
		String date = "1 2 3 4 5";
		if (!remind.isNew()) {
			etTitle.setText(remind.getName());
			time = remind.getTime();
			date = remind.getDate();
		}
		btnTime.setText(time);
		// Tags are Integers, so they are compared as text: tag 3 matches the "3" of "1 3 5".
		List<String> days = Arrays.asList(StringUtils.isEmpty(date) ? new String[0] : date.split(" "));
		for (CheckBox c : checkBoxes) {
			c.setChecked(days.contains(String.valueOf(c.getTag())));
		}
		detRing.setRightText(remind.getSoundName());
	}

	/**
	 * The tags of the checked days, space separated, Monday first, e.g. "1 3 5"; "" when none.
	 */
	private String getCheckedDays() {
		StringBuilder sb = new StringBuilder();
		for (CheckBox c : checkBoxes) {
			if (c.isChecked()) {
				sb.append(c.getTag()).append(" ");
			}
		}
		return sb.toString().trim();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_time:
			showTimePicker("time", this, btnTime.getText().toString());
			break;
		case R.id.det_ring:
			showRingActivity(detRing);
			break;
		}
	}

	@Override
	public void onTimeSet(String hour, String minute) {
		// The button text is the only store of the chosen time; commit reads it back from here.
		btnTime.setText(hour + ":" + minute);
	}

	@Override
	public void commit(View v) {
		String days = getCheckedDays();
		// At least one day is required; without one nothing is saved and the screen stays open.
		if (StringUtils.isEmpty(days)) {
			UIHelper.toastMessage("请选择闹钟的重复日期");
			return;
		}
		String title = etTitle.getText().toString().trim();
		// A blank title falls back to the screen title.
		if (StringUtils.isEmpty(title)) {
			title = setTitleText();
		}
		remind.setName(title);
		remind.setContent("贪睡5分钟");
		remind.setRepeat("2");//每周
		remind.setDate(days);
		remind.setDateType(1);
		// Saved as shown on the button, e.g. "07:00".
		remind.setTime(btnTime.getText().toString().trim());
		remind.setIcon(LocalPicType.getName(R.drawable.ic_alarm));
		remind.setRType(RemindType.OTHER.getCode());
		// The negative advance is the 5-minute snooze of the alarm screen.
		remind.setMoveUpTime("-00:05");
		// An alarm rings at full volume, as RemindDbDao gives the guide's alarm.
		remind.setVolume(1.0F);
		// When saving fails, the screen stays open and keeps the input.
		if (dao.saveToRemind(remind)) {
			toastMessageSaveOk();
			finish();
		}
	}

}
