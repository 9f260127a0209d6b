/*
 * Inline hour and minute picker: two cyclic wheels labelled 00 to 23 and 00 to 59 reuse
 * DatePickerView.LabelAdapter, so the selected label takes the primary colour. It opens on the
 * current time and returns today's date with the chosen hour and minute.
 */
package com.cytavel.app.ui.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cytavel.app.R;
import com.cytavel.app.ui.picker.wheelview.WheelView;

import org.joda.time.DateTime;

/**
 * 时、分两个滚轮的时间选择控件，初始为当前时间。
 */
public class TimePickerView extends LinearLayout {
	private static final int VISIBLE_ITEMS = 3;

	private WheelView wvHour;
	private WheelView wvMinute;

	private int primaryColor;
	private int minorColor;

	public TimePickerView(Context context) {
		super(context);
		init();
	}

	public TimePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		primaryColor = getResources().getColor(R.color.text_pink_deep);
		minorColor = getResources().getColor(R.color.text_gray_content);
		wvHour = addWheel();
		wvMinute = addWheel();
		DateTime now = DateTime.now();
		// The adapters are set first, so the wheels already hold their 24 and 60 items when the
		// current time is selected.
		setAdapters();
		wvHour.setCurrentItem(now.getHourOfDay());
		wvMinute.setCurrentItem(now.getMinuteOfHour());
	}

	private WheelView addWheel() {
		WheelView wheel = new WheelView(getContext());
		wheel.setDrawShadows(false);
		wheel.setWheelBackground(R.drawable.transparent);
		wheel.setWheelForeground(R.drawable.transparent_pink);
		wheel.setVisibleItems(VISIBLE_ITEMS);
		wheel.setCyclic(true);
		addView(wheel, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return wheel;
	}

	private void setAdapters() {
		wvHour.setViewAdapter(new DatePickerView.LabelAdapter(getContext(), digits(24), wvHour, primaryColor, minorColor));
		wvMinute.setViewAdapter(new DatePickerView.LabelAdapter(getContext(), digits(60), wvMinute, primaryColor, minorColor));
	}

	/**
	 * 今天的日期加上选中的时、分
	 */
	public DateTime getCurrentDateTime() {
		// The date is taken when this is called, so a value read after midnight falls on the next
		// day; seconds and milliseconds are zeroed.
		return DateTime.now().withTime(wvHour.getCurrentItem(), wvMinute.getCurrentItem(), 0, 0);
	}

	public void setPrimaryTextColor(int color) {
		primaryColor = color;
		// The colours are copied into each adapter, so both adapters are rebuilt to show a new
		// colour.
		setAdapters();
	}

	public void setMinorTextColor(int color) {
		minorColor = color;
		setAdapters();
	}

	/**
	 * "00"到count-1的两位数字
	 */
	private static String[] digits(int count) {
		String[] values = new String[count];
		for (int i = 0; i < count; i++) {
			// Zero-padded: 7 becomes "07", 42 stays "42".
			values[i] = i < 10 ? "0" + i : String.valueOf(i);
		}
		return values;
	}
}
