/*
 * Sets up a reminder screen with a date button, a time button and a repeat selector. On init it
 * fills them with today's date, the current time and repeat labels built for today. A click on
 * either button opens the matching picker with that button's current text, and the picker
 * callbacks write the chosen value back. Picking a date also rebuilds the repeat labels from that
 * date and returns the selector to its first entry. The widgets and the date are protected fields,
 * so subclasses can reach them.
 */
package com.cytavel.app.activity.remind;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cytavel.app.R;
import com.cytavel.app.activity.base.AMoreSettingRemindActivity;
import com.cytavel.app.fragment.DatePickerFragment;
import com.cytavel.app.ui.picker.TimePickerFragment;
import com.cytavel.app.util.time.TimeUtils;
import com.cytavel.app.view.DoubleTextView;

public abstract class ABaseAddRemindMeTaActivity extends AMoreSettingRemindActivity implements View.OnClickListener, DatePickerFragment.OnDateSetListener, TimePickerFragment.OnTimeSetListener {
	protected Button btnTime;
	protected Button btnDate;
	protected DoubleTextView detRepeat;
	/**
	 * Last picked date as "year-month-day", starting as today's date; it is shown on the date
	 * button whenever the repeat selector is on its first entry.
	 */
	protected String date;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		initView();
	}
	
	private void initView() {
		date = TimeUtils.getNowDate();
		btnDate = (Button) findViewById(R.id.btn_date);
		btnDate.setOnClickListener(this);
		btnDate.setText(date);
		btnTime = (Button) findViewById(R.id.btn_time);
		btnTime.setOnClickListener(this);
		btnTime.setText(TimeUtils.getTimelineTime());
		detRepeat = (DoubleTextView) findViewById(R.id.det_repeat);
		// Index 0 puts the stored date back on the date button; any other index shows that entry's
		// selector value instead, so the button text is not always a date.
		detRepeat.setOnListItemClickListenr(new DoubleTextView.OnListItemClickListenr() {
			
			@Override
			public void onListItemClick(int positon, int index) {
				if(index == 0){
					btnDate.setText(date);
				}else{
					btnDate.setText(detRepeat.getSelectedValue(index));
				}
			}
		});
		initDetRepeat();
		
	}

	/**
	 * Six labels: the first (index 0) is the one-time option, and the last three use today's
	 * weekday, day of month and month-day.
	 */
	private void initDetRepeat(){
		String[] content = new String[]{
				"一次提醒",
				"每天",
				"每个工作日",
				"每"+TimeUtils.getWeek(),
				"每月"+TimeUtils.getTodayDay(),
				"每年"+TimeUtils.getTodayMonthDay()
		};
		detRepeat.refreshContent(content);
	}

	/**
	 * The same six labels rebuilt for a chosen date; the weekday is looked up from the joined
	 * "year-month-day" string, and the other two use the day and month as given.
	 */
	protected void updateRepeatContent(String year,String month, String day){
		String[] content = new String[]{
				"一次提醒",
				"每天",
				"每个工作日",
				"每"+TimeUtils.getWeek(year+"-"+month+"-"+day),
				"每月"+day+"日",
				"每年"+month+"月"+day+"日"
		};
		detRepeat.refreshContent(content);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_time:
			showTimePicker("time", this,btnTime.getText().toString());
			break;
		case R.id.btn_date:
			showDatePicker("date",this,btnDate.getText().toString());
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onTimeSet(String hour, String minute) {
		btnTime.setText(hour+":"+minute);
	}
	@Override
	public void onDateSet(String year, String month, String day) {
		date = year+"-"+month+"-"+day;
		btnDate.setText(date);
		// The selector goes back to the first entry before its labels are rebuilt for the new
		// date.
		detRepeat.setSelected(0);
		updateRepeatContent(year,month,day);
	}
}
