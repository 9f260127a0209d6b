/*
 * Hour and minute dialog on the two-wheel base: the left wheel lists 00 to 23, the right 00 to 59,
 * and both start on the time given to the constructor or on the current time. On confirm the
 * listener, if set, receives the selected items as two-digit strings before the dialog closes.
 */
package com.cytavel.app.ui.picker;

import android.annotation.SuppressLint;

import com.cytavel.app.adapter.CommonWheelArrayAdapter;
import com.cytavel.app.fragment.timepicker.AWheelPickerFragment;

import org.joda.time.DateTime;

import java.util.Calendar;

/**
 * 时、分两个滚轮的时间选择对话框；确定后以两位数字回传，如"08"、"05"。
 */
public class TimePickerFragment extends AWheelPickerFragment {

	public interface OnTimeSetListener {
		void onTimeSet(String hour, String minute);
	}

	private OnTimeSetListener onTimeSetListener;

	private int hourOfDay;
	private int minute;

	public TimePickerFragment() {
		//默认使用当前时间
		Calendar calendar = Calendar.getInstance();
		// 24-hour clock, e.g. 2 PM gives 14.
		hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
	}

	/**
	 * When the system recreates the fragment it uses the no-argument constructor, so a time passed
	 * here is replaced by the current time.
	 */
	@SuppressLint("ValidFragment")
	public TimePickerFragment(int hourOfDay, int minute) {
		this.hourOfDay = hourOfDay;
		this.minute = minute;
	}

	@SuppressLint("ValidFragment")
	public TimePickerFragment(DateTime dateTime) {
		this(dateTime.getHourOfDay(), dateTime.getMinuteOfHour());
	}

	public void setOnTimeSetListener(OnTimeSetListener onTimeSetListener) {
		this.onTimeSetListener = onTimeSetListener;
	}

	@Override
	protected CommonWheelArrayAdapter setLeftWheelAdapter() {
		return new CommonWheelArrayAdapter(context, digits(24), hourOfDay);
	}

	@Override
	protected CommonWheelArrayAdapter setRightWheelAdapter() {
		return new CommonWheelArrayAdapter(context, digits(60), minute);
	}

	@Override
	protected void commit() {
		if (onTimeSetListener != null) {
			// Item indexes equal the values because both lists start at 00, e.g. item 5 gives
			// "05".
			onTimeSetListener.onTimeSet(twoDigits(getLeftItem()), twoDigits(getRightItem()));
		}
		super.commit();
	}

	/**
	 * "00"到count-1的两位数字
	 */
	private static String[] digits(int count) {
		String[] values = new String[count];
		for (int i = 0; i < count; i++) {
			values[i] = twoDigits(i);
		}
		return values;
	}

	private static String twoDigits(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}
}
