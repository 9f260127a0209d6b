/*
 * Holds one calendar cell: its date, lunar label, month position relative to the shown month (one
 * of the three constants), today flag and mark flag.
 */
package com.cytavel.app.view.calendar;

import java.util.Calendar;

public class CalendarItem {

	public static final int MONTH_CURRENT = 0;
	public static final int MONTH_PRE = 1;
	public static final int MONTH_NEXT = 2;

	public Calendar calendar;
	public String lunar;

	// 属于MONTH_CURRENT, MONTH_PRE及MONTH_NEXT之一
	public int monthPos;

	public boolean isToday = false;

	private Boolean showMark = false;

	public Boolean getShowMark() {
		return showMark;
	}

	public void setShowMark(Boolean showMark) {
		this.showMark = showMark;
	}
}
