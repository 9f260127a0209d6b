/*
 * Three wheels pick year, month and day, labelled either in Gregorian or in lunar form. The
 * indexes behind the wheels stay the same in both modes; only the labels and the number of days
 * per month change. setDate rebuilds all three adapters, and any change of year or month rebuilds
 * the day wheel through updateDays, keeping the chosen day when it still fits.
 */
package com.cytavel.app.ui.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.ui.picker.wheelview.ArrayWheelAdapter;
import com.cytavel.app.ui.picker.wheelview.WheelView;
import com.cytavel.app.util.Lunar;
import com.cytavel.app.util.time.CalendarUtil;

import org.joda.time.DateTime;

/**
 * 年、月、日三个滚轮的日期选择控件，可按公历或农历显示，可隐藏年。
 * 农历时DateTime里放的是农历的年月日（如农历八月十五即yyyy-08-15）。
 */
public class DatePickerView extends LinearLayout {
	/**
	 * The year wheel holds 1901 to 2049 inclusive, 149 items; item i is year 1901 + i.
	 */
	private static final int START_YEAR = 1901;
	private static final int END_YEAR = 2049;
	/** 不显示年时按闰年算，2月可选到29日 */
	private static final int LEAP_YEAR = 2000;
	private static final int VISIBLE_ITEMS = 3;

	private WheelView wvYear;
	private WheelView wvMonth;
	private WheelView wvDay;

	private boolean isLunar = false;
	private boolean showYear = true;
	private int primaryColor;
	private int minorColor;

	public DatePickerView(Context context) {
		super(context);
		init();
	}

	public DatePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		primaryColor = getResources().getColor(R.color.text_pink_deep);
		minorColor = getResources().getColor(R.color.text_gray_content);

		// Attached only to the year and month wheels, so moving the day wheel never rebuilds it.
		WheelView.OnWheelChangedListener listener = new WheelView.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				//年、月变了，天数跟着变
				updateDays(wvDay.getCurrentItem() + 1);
			}
		};
		// The year wheel is not cyclic, so it stops at 1901 and 2049; month and day wrap around.
		wvYear = addWheel(false);
		wvMonth = addWheel(true);
		wvDay = addWheel(true);
		wvYear.addChangingListener(listener);
		wvMonth.addChangingListener(listener);

		DateTime now = DateTime.now();
		setDate(now.getYear(), now.getMonthOfYear(), now.getDayOfMonth());
	}

	private WheelView addWheel(boolean cyclic) {
		WheelView wheel = new WheelView(getContext());
		wheel.setDrawShadows(false);
		wheel.setWheelBackground(R.drawable.transparent);
		wheel.setWheelForeground(R.drawable.transparent_pink);
		wheel.setVisibleItems(VISIBLE_ITEMS);
		wheel.setCyclic(cyclic);
		addView(wheel, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return wheel;
	}

	public void setShowYear(boolean showYear) {
		this.showYear = showYear;
		wvYear.setVisibility(showYear ? View.VISIBLE : View.GONE);
		// Hiding the year switches the month length to that of leap year 2000, or to 30 in lunar
		// mode, so the day wheel is rebuilt.
		updateDays(wvDay.getCurrentItem() + 1);
	}

	/**
	 * 切换公历、农历：年月日数字不变，只换显示和当月天数
	 */
	public void setIsLunar(boolean isLunar) {
		this.isLunar = isLunar;
		refresh();
	}

	/**
	 * @param dt      要显示的日期，isLunar为true时是农历的年月日
	 * @param isLunar 是否农历
	 */
	public void setCurrentDateTime(DateTime dt, boolean isLunar) {
		this.isLunar = isLunar;
		setDate(dt.getYear(), dt.getMonthOfYear(), dt.getDayOfMonth());
	}

	/**
	 * 选中的日期；不显示年时年份为闰年2000。农历30日落在公历放不下的月份（2月）时取该月最后一天。
	 */
	public DateTime getCurrentDateTime() {
		int year = showYear ? getYear() : LEAP_YEAR;
		int month = wvMonth.getCurrentItem() + 1;
		int day = wvDay.getCurrentItem() + 1;
		DateTime first = new DateTime(year, month, 1, 0, 0);
		// Example: year hidden, February, day 30 selected in lunar mode: first is 2000-02-01, its
		// maximum is 29, so the result is 2000-02-29.
		return first.withDayOfMonth(Math.min(day, first.dayOfMonth().getMaximumValue()));
	}

	public void setPrimaryTextColor(int color) {
		primaryColor = color;
		refresh();
	}

	public void setMinorTextColor(int color) {
		minorColor = color;
		refresh();
	}

	private int getYear() {
		return START_YEAR + wvYear.getCurrentItem();
	}

	private void refresh() {
		setDate(getYear(), wvMonth.getCurrentItem() + 1, wvDay.getCurrentItem() + 1);
	}

	private void setDate(int year, int month, int day) {
		// Years outside the wheel are clamped, e.g. 1880 becomes 1901 and 2100 becomes 2049.
		year = Math.max(START_YEAR, Math.min(END_YEAR, year));
		String[] years = new String[END_YEAR - START_YEAR + 1];
		for (int i = 0; i < years.length; i++) {
			years[i] = isLunar ? Lunar.getHansYear(START_YEAR + i) : (START_YEAR + i) + "年";
		}
		// Adapters are rebuilt on every call so new colours and lunar or Gregorian labels take
		// effect.
		wvYear.setViewAdapter(new LabelAdapter(getContext(), years, wvYear, primaryColor, minorColor));
		wvYear.setCurrentItem(year - START_YEAR);

		String[] months = getResources().getStringArray(isLunar ? R.array.months_han : R.array.months_digit);
		wvMonth.setViewAdapter(new LabelAdapter(getContext(), months, wvMonth, primaryColor, minorColor));
		// The month must be selected before updateDays, because getMaxDays reads the month wheel.
		wvMonth.setCurrentItem(month - 1);

		updateDays(day);
	}

	/**
	 * 按当前年月重建日滚轮，day超出当月天数时取最后一天
	 */
	private void updateDays(int day) {
		int maxDays = getMaxDays();
		String[] days = new String[maxDays];
		for (int i = 0; i < maxDays; i++) {
			days[i] = isLunar ? Lunar.getLunarDayString(i + 1) : (i + 1) + "日";
		}
		wvDay.setViewAdapter(new LabelAdapter(getContext(), days, wvDay, primaryColor, minorColor));
		// Clamps the day to the new length: day 31 in a 30-day month becomes day 30, item 29.
		wvDay.setCurrentItem(Math.min(day, maxDays) - 1);
	}

	private int getMaxDays() {
		int month = wvMonth.getCurrentItem() + 1;
		if (isLunar) {
			// With the year hidden the lunar month length cannot be checked, so 30 days are
			// offered.
			if (!showYear) {
				return 30;
			}
			// 农历大月30天，小月29天
			String thirtieth = getYear() + "-" + (month < 10 ? "0" + month : "" + month) + "-30";
			// Builds a zero-padded date such as 2020-08-30 and asks CalendarUtil whether it is a
			// legal lunar date; if so the month has 30 days, otherwise 29.
			return CalendarUtil.isLegalLunar(thirtieth, false) ? 30 : 29;
		}
		// Gregorian length comes from Joda; leap year 2000 stands in for a hidden year, so
		// February offers 29 days.
		return new DateTime(showYear ? getYear() : LEAP_YEAR, month, 1, 0, 0).dayOfMonth().getMaximumValue();
	}

	/**
	 * 滚轮文字：当前项用主颜色，其他项用次颜色
	 */
	static class LabelAdapter extends ArrayWheelAdapter<String> {
		private WheelView wheel;
		private int primaryColor;
		/**
		 * Index of the item being built: set in getItem just before the parent calls
		 * configureTextView, which compares it with the wheel's current item.
		 */
		private int index;

		LabelAdapter(Context context, String[] labels, WheelView wheel, int primaryColor, int minorColor) {
			super(context, labels);
			this.wheel = wheel;
			this.primaryColor = primaryColor;
			// Every label starts in the minor colour; configureTextView repaints only the selected
			// one.
			setTextColor(minorColor);
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			this.index = index;
			return super.getItem(index, convertView, parent);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (index == wheel.getCurrentItem()) {
				view.setTextColor(primaryColor);
			}
		}
	}
}
