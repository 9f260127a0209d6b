/*
 * Shows one month as a Monday-first week grid. It keeps the displayed year and month, builds a
 * list of day cells padded with days from the previous and next months, and hands that list to a
 * grid adapter. Each of setCurrentCalendar, setCurrentYearAndMonth, toBeforeCalendar and
 * toAfterCalendar changes the shared YearAndMonth, rebuilds the list, fades the grid in and passes
 * that same object to the change listener. Each cell carries its Calendar, a today flag, its month
 * position and a lunar date string.
 */
package com.cytavel.app.view.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.cytavel.app.R;
import com.cytavel.app.bean.LunarCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class CalendarCard extends LinearLayout {
	/**
	 * Month uses Calendar's 0-based numbering, so JANUARY is 0 and DECEMBER is 11.
	 */
	public static class YearAndMonth {
		public int year;
		public int month;
	}

	public static interface OnCalendarChangeListener {
		public void onCalendarChange(YearAndMonth yearAndMonth);
	}

	private GridViewWithoutScroll mGv;
	private CalendarGridViewAdapter mGridViewAdapter;
	private Context mContext;
	private OnCalendarChangeListener mOnCalendarChangeListener;
	private YearAndMonth mYearAndMonth = new YearAndMonth();
	private Runnable runable;

	public CalendarCard(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public CalendarCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * The adapter starts with no days and receives a list on the first navigation call.
	 */
	private void init() {
		mGv = (GridViewWithoutScroll) LayoutInflater.from(mContext)
				.inflate(R.layout.widget_common_calendar, this, true)
				.findViewById(R.id.widget_common_calendar_gv);
		mGridViewAdapter = new CalendarGridViewAdapter(mContext);
		mGv.setAdapter(mGridViewAdapter);
	}

	/**
	 * Besides taking year and month from the calendar, this also marks that date as selected in
	 * the adapter.
	 */
	public void setCurrentCalendar(Calendar calendar) {
		mYearAndMonth.year = calendar.get(Calendar.YEAR);
		mYearAndMonth.month = calendar.get(Calendar.MONTH);
		mGridViewAdapter.setSelectedDate(calendar);
		notifyDataChanged();
	}

	/**
	 * Keeps the caller's object itself, so later month steps change the caller's instance too.
	 */
	public void setCurrentYearAndMonth(YearAndMonth ym) {
		mYearAndMonth = ym;
		notifyDataChanged();
	}

	/**
	 * Wraps from month 0 to month 11 of the previous year, for example year Y, month 0 becomes
	 * year Y minus 1, month 11.
	 */
	public void toBeforeCalendar() {
		if (mYearAndMonth.month <= Calendar.JANUARY) {
			mYearAndMonth.month = Calendar.DECEMBER;
			mYearAndMonth.year -= 1;
		} else {
			mYearAndMonth.month -= 1;
		}
		notifyDataChanged();
	}

	/**
	 * Wraps from month 11 to month 0 of the next year, otherwise adds one to the month.
	 */
	public void toAfterCalendar() {
		if (mYearAndMonth.month >= Calendar.DECEMBER) {
			mYearAndMonth.month = Calendar.JANUARY;
			mYearAndMonth.year += 1;
		} else {
			mYearAndMonth.month += 1;
		}
		notifyDataChanged();
	}

	/**
	 * @return 根据YearAndMonth 获得日期数组
	 */
	private List<CalendarItem> getGvDataByYearAndMonth() {
		final int firstDaySpaceCount = getFirstDayOfSpaceCount(mYearAndMonth);

		final int lastDaySpaceCount = getLastDayOfSpaceCount(mYearAndMonth);

		final int dayCount = getDayNumInMonth(mYearAndMonth);

		return getGvListData(firstDaySpaceCount, lastDaySpaceCount, dayCount);
	}

	private void notifyDataChanged() {
		notifyDataChanged(getGvDataByYearAndMonth(), true, true);
	}

	/**
	 * Public so a caller can show its own list. Both flags are Boolean objects that get unboxed,
	 * so they must not be null.
	 */
	public void notifyDataChanged(List<CalendarItem> data,
			Boolean isShowAnimation, Boolean isNotifyListener) {
		if (isShowAnimation) {
			performAnim();
		}
		mGridViewAdapter.setDatas(data);
		mGridViewAdapter.notifyDataSetChanged();
		if (isNotifyListener && mOnCalendarChangeListener != null) {
			mOnCalendarChangeListener.onCalendarChange(mYearAndMonth);
		}
	}

	private void performAnim() {
		ObjectAnimator.ofFloat(mGv, "alpha", 0f, 1f).setDuration(150).start();
	}

	/**
	 * firstDaySpaceCount is the count of leading days from the previous month, lastDaySpaceCount
	 * the trailing days from the next month. The list length is always a multiple of 7.
	 */
	private List<CalendarItem> getGvListData(int firstDaySpaceCount, int lastDaySpaceCount, int dayCount) {
		final List<CalendarItem> list = new ArrayList<CalendarItem>();
		final Calendar currentCalendar = Calendar.getInstance();
		int dayNumInPreMonth;
		Calendar cal;
		// Every cell is cloned from day 1 of the displayed month, so adding or subtracting a month
		// cannot overflow from a late day such as the 31st.
		currentCalendar.set(mYearAndMonth.year, mYearAndMonth.month, 1);
		// One LunarCalendar instance is reused for every cell in the grid.
		final LunarCalendar lunarCal = new LunarCalendar();

		// 处理前面的空白格
		for (int i = 0; i < firstDaySpaceCount; i++) {
			CalendarItem calendarItem = new CalendarItem();
			cal = (Calendar) currentCalendar.clone();
			cal.add(Calendar.MONTH, -1);
			// Fills the tail of the previous month. Example: with 31 days before and
			// firstDaySpaceCount = 3, days 29, 30 and 31 are used.
			dayNumInPreMonth = getDayNumInMonth(cal) - firstDaySpaceCount + i + 1;
			cal.set(Calendar.DAY_OF_MONTH, dayNumInPreMonth);

			calendarItem.calendar = cal;
			calendarItem.isToday = isToday(cal);
			calendarItem.monthPos = CalendarItem.MONTH_PRE;
			calendarItem.lunar = getLunarDate(lunarCal, cal);
			list.add(calendarItem);
		}

		// 填入日期
		for (int j = 0; j < dayCount; j++) {
			CalendarItem calendarItem = new CalendarItem();
			cal = (Calendar) currentCalendar.clone();
			cal.set(Calendar.DAY_OF_MONTH, j + 1);

			calendarItem.calendar = cal;
			calendarItem.isToday = isToday(cal);
			calendarItem.monthPos = CalendarItem.MONTH_CURRENT;
			calendarItem.lunar = getLunarDate(lunarCal, cal);
			list.add(calendarItem);
		}

		// 添入接下来的空格
		for (int k = 0; k < lastDaySpaceCount; k++) {
			CalendarItem calendarItem = new CalendarItem();
			cal = (Calendar) currentCalendar.clone();
			cal.add(Calendar.MONTH, 1);
			// Next-month cells always start at day 1 and count up.
			cal.set(Calendar.DAY_OF_MONTH, k + 1);

			calendarItem.calendar = cal;
			calendarItem.isToday = isToday(cal);
			calendarItem.monthPos = CalendarItem.MONTH_NEXT;
			calendarItem.lunar = getLunarDate(lunarCal, cal);
			list.add(calendarItem);
		}
		return list;
	}

	/**
	 * 获得当前日期的农历
	 */
	private String getLunarDate(LunarCalendar lunarCal, Calendar cal) {
		return lunarCal.getLunarDate(cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), false);
	}

	public void setOnCalendarChangeListener(
			OnCalendarChangeListener onCalendarChangeListener) {
		mOnCalendarChangeListener = onCalendarChangeListener;
	}

	public void setOnDaySelectListener(CalendarGridViewAdapter.OnDaySelectListener onDaySelectListener) {
		mGridViewAdapter.setOnDaySelectListener(onDaySelectListener);
	}

	public Calendar getSelectedDate() {
		return mGridViewAdapter.getSelecterDate();
	}

	private static int getFirstDayOfSpaceCount(YearAndMonth ym) {
		Calendar cal = Calendar.getInstance();
		// The weekday of the 1st becomes its offset from Monday; for example, a 1st on a Wednesday
		// (DAY_OF_WEEK 4) gives (4-2+7)%7 = 2 leading cells.
		cal.set(ym.year, ym.month, 1);
		int firstDayInWeek = cal.get(Calendar.DAY_OF_WEEK);
		return weekToSpaceCount(firstDayInWeek);
	}

	/**
	 * @param ym
	 * @return 一月月份格子最后预留的空白格
	 */
	private static int getLastDayOfSpaceCount(YearAndMonth ym) {
		Calendar cal = Calendar.getInstance();
		cal.set(ym.year, ym.month, getDayNumInMonth(ym));
		int lastDayInWeek = cal.get(Calendar.DAY_OF_WEEK);
		// Six minus the last day's Monday-based column, so a month ending on a Sunday (column 6)
		// gets no trailing cells and one ending on a Monday gets 6.
		return 6 - weekToSpaceCount(lastDayInWeek);
	}

	/**
	 * @param week
	 * @return calendar.DAY_OF_WEEK 条件下的空格数目
	 */
	private static int weekToSpaceCount(int week) {
		// Maps DAY_OF_WEEK (SUNDAY=1 to SATURDAY=7) to a Monday-first column from 0 to 6. Adding 7
		// keeps SUNDAY non-negative: (1-2+7)%7 = 6.
		return (week - Calendar.MONDAY + 7) % 7;
	}

	/**
	 * @return 根据YearAndMonth 当月所含有的天数
	 */
	private static int getDayNumInMonth(YearAndMonth ym) {
		Calendar cal = Calendar.getInstance();
		// Day 1 is set so that a current day such as the 31st cannot carry the date into the
		// following month when the target month is shorter.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.YEAR, ym.year);
		cal.set(Calendar.MONTH, ym.month);
		return cal.getActualMaximum(Calendar.DATE);
	}

	/**
	 * @return 根据Calendar 当月所含有的天数
	 */
	private static int getDayNumInMonth(Calendar cal) {
		return cal.getActualMaximum(Calendar.DATE);
	}

	/**
	 * @param cal
	 * @return 判断是否是今天
	 */
	public static boolean isToday(Calendar cal) {
		// Only year, month and day are compared, with both times read in the default time zone;
		// the time of day is ignored.
		final long now = System.currentTimeMillis();
		final int[] nowFields = getTimeFields(now);
		final int[] timeFields = getTimeFields(cal.getTimeInMillis());
		return (nowFields[0] == timeFields[0] /* Year */
				&& nowFields[1] == timeFields[1] /* Month */
		&& nowFields[2] == timeFields[2]/* Day */);
	}

	public static int[] getTimeFields(long time) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// Order is year, month (0-11), day, hour (0-23), minute, second; isToday depends on the
		// first three positions.
		final int fields[] = { calendar.get(Calendar.YEAR),
				/* Month [0-11] */
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND) };
		return fields;
	}

	public List<CalendarItem> getCalendarItems() {
		// Builds a new list from the displayed month on each call instead of returning the
		// adapter's data.
		return getGvDataByYearAndMonth();
	}

	public void setRunable(Runnable runable){
		this.runable = runable;
	}
}
