/*
 * Lets the user pick a time and any set of lead days, then returns both as the "time" and
 * "moveUpDay" result extras. Lead days travel as a space-separated list of keys from
 * birthday_move_day_key, matched by position to five checkboxes: setMoveUpDay parses such a list
 * into checked boxes and getMoveUpDay rebuilds it from them. The time label starts from the
 * incoming extra and changes through the time picker via onTimeSet.
 */
package com.cytavel.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.activity.base.BasePickActivity;
import com.cytavel.app.ui.picker.TimePickerFragment;
import com.cytavel.app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TimeSelectActiviy extends BasePickActivity implements
		TimePickerFragment.OnTimeSetListener {
	private TextView tvTime;
	private List<CheckBox> checkBoxs;

	/**
	 * Index i is the key for checkbox i, so this array needs at least as many entries as
	 * checkBoxs.
	 */
	String[] moveUpDays = null;

	public static void startForResult(Activity context, String time,
			String moveUpDay, int requestCode) {
		Intent intent = new Intent(context, TimeSelectActiviy.class);
		intent.putExtra("time", time);
		intent.putExtra("moveUpDay", moveUpDay);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		initView();
		// Loaded after the checkboxes are bound and before setMoveUpDay, which indexes into it.
		moveUpDays = getStringArray(R.array.birthday_move_day_key);

		String time = getIntent().getStringExtra("time");
		String moveUpDay = getIntent().getStringExtra("moveUpDay");
		tvTime.setText(time);
		setMoveUpDay(moveUpDay);
	}

	private void initView() {
		// This order fixes which key in moveUpDays each checkbox stands for.
		int ids[] = { R.id.cb_today, R.id.cb_up1,
				R.id.cb_up2, R.id.cb_up7,
				R.id.cb_up15 };
		checkBoxs = new ArrayList<CheckBox>();
		for (int id : ids) {
			CheckBox checkBox = (CheckBox) findViewById(id);
			checkBoxs.add(checkBox);
		}
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimePicker("time", TimeSelectActiviy.this, tvTime.getText()
						.toString());
			}
		});
	}

	private String getMoveUpDay() {
		String moveUpDay = "";
		for (int i = 0; i < checkBoxs.size(); i++) {
			CheckBox checkBox = checkBoxs.get(i);
			if (checkBox.isChecked()) {
				// With the first and third boxes checked this builds "key0 key2 " and the trim
				// removes the trailing space; with none checked it returns "".
				moveUpDay += moveUpDays[i] + " ";
			}
		}
		return moveUpDay.trim();
	}

	private void setMoveUpDay(String moveUpDay) {
		// A null or empty list leaves every box unchecked.
		if (!StringUtils.isEmpty(moveUpDay)) {
			// The added space lets the last key in the list match its "key " pattern like the
			// others, e.g. "a b" becomes "a b " so both "a " and "b " are found.
			moveUpDay = moveUpDay + " ";
			for (int i = 0; i < checkBoxs.size(); i++) {
				CheckBox checkBox = checkBoxs.get(i);
				if (moveUpDay.contains(moveUpDays[i] + " ")) {
					checkBox.setChecked(true);
				}
			}
		}
	}

	@Override
	public void onTimeSet(String hour, String minute) {
		tvTime.setText(hour + ":" + minute);
	}

	@Override
	public void commit(View view) {
		Intent data = new Intent();
		data.putExtra("moveUpDay", getMoveUpDay());
		// The shown text is returned as is, so an untouched label returns the time that came in.
		data.putExtra("time", tvTime.getText().toString());
		setResult(RESULT_OK, data);
		finish();
	}

}
