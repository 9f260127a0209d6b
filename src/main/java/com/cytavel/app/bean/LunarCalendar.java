package com.cytavel.app.bean;

import com.cytavel.app.util.Lunar;

/**
 * 日历格子用的农历文字，换算由 Lunar 完成。
 */
public class LunarCalendar {

	/**
	 * @param year   公历年
	 * @param month  公历月 1-12
	 * @param day    公历日
	 * @param isFull true 返回月和日（如“六月初五”）；false 返回格子里的短文字：农历初一显示月名（如“七月”“闰五月”），其余显示日（如“初五”）
	 * @return 农历文字，超出农历范围时为 ""
	 */
	public String getLunarDate(int year, int month, int day, boolean isFull) {
		// Indexes used below: 1 month, 2 day, 3 leap flag (1 for a leap month); null means out of
		// range.
		int[] lunar = Lunar.solarToLunar(year, month, day);
		if (lunar == null) {
			return "";
		}
		String monthName = Lunar.getMonthName(lunar[1], lunar[3] == 1);
		if (isFull) {
			return monthName + Lunar.getLunarDayString(lunar[2]);
		}
		// The first day of a lunar month shows the month name in its place.
		return lunar[2] == 1 ? monthName : Lunar.getLunarDayString(lunar[2]);
	}
}
