/*
 * Holds one day in both Gregorian and lunar form; each setter fills the fields of both sides
 * through Lunar, so after a successful call they describe the same day. The getters format the
 * Gregorian fields for date and weekday text and the lunar fields for zodiac and month-day text.
 * The static helpers normalise and check lunar date strings, so a caller can validate them before
 * passing the numbers to setTimeByLunar.
 */
package com.cytavel.app.util.time;

import com.cytavel.app.util.Lunar;

import java.util.Calendar;
import java.util.Date;

/**
 * 公历与农历互转：先用 setTimeByGregorian 或 setTimeByLunar 设定日期，再读取另一种历法的结果。
 * 换算由 Lunar 完成（农历 1900-2100 年）。
 */
public class CalendarUtil {
	private static final String[] WEEKS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	private int gregorianYear;
	/** 1-12 */
	private int gregorianMonth;
	private int gregorianDay;

	private int lunarYear;
	private int lunarMonth;
	private int lunarDay;
	private boolean isLeapMonth;

	/**
	 * 默认为今天
	 */
	public CalendarUtil() {
		// Uses the current date; this throws if today is outside Lunar's range.
		setTimeByGregorian(Calendar.getInstance());
	}

	/**
	 * 把 y-M-d（分隔符可为 - / .）整理成 yyyy-MM-dd
	 * @return 整理后的日期，不是完整的年月日时为 null
	 */
	public static String YMDFormat(String date) {
		if (date == null) {
			return null;
		}
		// Any of -, / or . separates the parts: "2015/8/1" gives "2015-08-01".
		String[] s = date.trim().split("[-/.]");
		if (s.length != 3 || !s[0].matches("\\d{4}") || !s[1].matches("\\d{1,2}") || !s[2].matches("\\d{1,2}")) {
			return null;
		}
		int month = Integer.parseInt(s[1]);
		int day = Integer.parseInt(s[2]);
		if (month < 1 || month > 12 || day < 1 || day > 31) {
			return null;
		}
		// Month and day are zero-padded to two digits; the year is kept exactly as its four
		// digits.
		return s[0] + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
	}

	/**
	 * 农历日期是否存在
	 * @param date   农历 y-M-d
	 * @param isLeap 是否闰月
	 */
	public static boolean isLegalLunar(String date, boolean isLeap) {
		String ymd = YMDFormat(date);
		if (ymd == null) {
			return false;
		}
		// YMDFormat has already checked all three parts as digits, so parseInt cannot fail here.
		String[] s = ymd.split("-");
		return Lunar.isLegal(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]), isLeap);
	}

	/**
	 * @param month 0-11，与 Calendar.MONTH 相同；超出的日期按 Calendar 的方式顺延
	 */
	public void setTimeByGregorian(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time fields; Calendar's lenient handling then rolls values like day
		// 32 into the next month.
		c.clear();
		c.set(year, month, day);
		setTimeByGregorian(c);
	}

	public void setTimeByGregorian(Calendar c) {
		gregorianYear = c.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, and the stored month is 1-12.
		gregorianMonth = c.get(Calendar.MONTH) + 1;
		gregorianDay = c.get(Calendar.DATE);
		int[] lunar = Lunar.solarToLunar(gregorianYear, gregorianMonth, gregorianDay);
		if (lunar == null) {
			throw new IllegalArgumentException("超出农历范围：" + getFormatedGregorianDate());
		}
		lunarYear = lunar[0];
		lunarMonth = lunar[1];
		lunarDay = lunar[2];
		isLeapMonth = lunar[3] == 1;
	}

	/**
	 * @param month 1-12
	 * @throws IllegalArgumentException 农历日期不存在时（先用 isLegalLunar 检查）
	 */
	public void setTimeByLunar(int year, int month, int day, boolean isLeap) {
		// The conversion is checked before any field is written, so a failed call leaves the
		// object unchanged.
		int[] solar = Lunar.lunarToSolar(year, month, day, isLeap);
		if (solar == null) {
			throw new IllegalArgumentException("农历日期不存在：" + year + "-" + month + "-" + day + (isLeap ? "(闰)" : ""));
		}
		lunarYear = year;
		lunarMonth = month;
		lunarDay = day;
		isLeapMonth = isLeap;
		gregorianYear = solar[0];
		gregorianMonth = solar[1];
		gregorianDay = solar[2];
	}

	/**
	 * @return 农历年的生肖，例如“羊”
	 */
	public String getAnimalsYear() {
		return Lunar.getAnimal(lunarYear);
	}

	/**
	 * @return 公历日期 yyyy-MM-dd
	 */
	public String getFormatedGregorianDate() {
		return gregorianYear + "-" + (gregorianMonth < 10 ? "0" + gregorianMonth : gregorianMonth)
				+ "-" + (gregorianDay < 10 ? "0" + gregorianDay : gregorianDay);
	}

	/**
	 * @return 公历日期当天的 0 点（本地时区）
	 */
	public Date getGregorianDate() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// The stored 1-12 month is turned back into Calendar's 0-based month.
		c.set(gregorianYear, gregorianMonth - 1, gregorianDay);
		return c.getTime();
	}

	public int getLunarYearNum() {
		return lunarYear;
	}

	/**
	 * @return 星期，例如“星期一”
	 */
	public String getWeek() {
		Calendar c = Calendar.getInstance();
		c.setTime(getGregorianDate());
		// DAY_OF_WEEK counts Sunday as 1, so subtracting 1 indexes WEEKS, which starts with
		// Sunday.
		return WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * @return 农历月日，例如“六月廿六”“闰五月初一”
	 */
	public String getLunarMonthDayLable() {
		return Lunar.getMonthName(lunarMonth, isLeapMonth) + Lunar.getLunarDayString(lunarDay);
	}
}
