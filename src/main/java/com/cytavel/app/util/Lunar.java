/*
 * Converts between Gregorian and lunar dates for lunar years 1900 to 2100 by counting days.
 * LUNAR_INFO gives each year's month lengths and leap month, and the static block sums them into
 * YEAR_START, the day count of each lunar new year from BASE_DAY. Gregorian dates become plain day
 * numbers through toEpochDay and fromEpochDay, so solarToLunar subtracts BASE_DAY and walks
 * through years and then months, while lunarToSolar adds the months before the target onto
 * BASE_DAY. An instance holds the lunar date of one Date; the static formatters turn lunar numbers
 * into Chinese text.
 */
package com.cytavel.app.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 农历（1900-2100），查表法换算公历与农历。
 * 实例表示某个公历日期所在的农历日期；静态方法供 CalendarUtil、LunarCalendar、TimeUtils 共用。
 */
public class Lunar {

	public static final int MIN_YEAR = 1900;
	public static final int MAX_YEAR = 2100;

	/**
	 * 农历 1900-2100 年的数据，每年一项：
	 * 低 4 位为闰月月份（0 表示无闰月）；bit15 至 bit4 依次为正月至十二月，1 为大月（30 天），0 为小月（29 天）；
	 * bit16 为闰月的大小。
	 */
	private static final int[] LUNAR_INFO = {
			0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900-1909
			0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910-1919
			0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920-1929
			0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930-1939
			0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940-1949
			0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950-1959
			0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960-1969
			0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970-1979
			0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980-1989
			0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990-1999
			0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000-2009
			0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010-2019
			0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020-2029
			0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030-2039
			0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040-2049
			0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050-2059
			0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060-2069
			0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070-2079
			0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080-2089
			0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090-2099
			0x0d520 // 2100
	};

	private static final String[] ANIMALS = { "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪" };
	private static final String[] MONTH_NAMES = { "正月", "二月", "三月", "四月", "五月", "六月",
			"七月", "八月", "九月", "十月", "冬月", "腊月" };
	private static final String[] DIGITS = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	/** 农历 1900 年正月初一为公历 1900-01-31，以它距 1970-01-01 的天数为基准 */
	private static final long BASE_DAY = toEpochDay(1900, 1, 31);
	/** YEAR_START[i] 为农历 (1900 + i) 年正月初一距基准的天数，最后一项为 2100 年末的下一天 */
	private static final int[] YEAR_START = new int[MAX_YEAR - MIN_YEAR + 2];

	static {
		// This runs after LUNAR_INFO is initialised, which textual order guarantees; YEAR_START[0]
		// stays 0, so lunar 1900 new year is day 0, and each following entry adds one year's
		// length.
		for (int y = MIN_YEAR; y <= MAX_YEAR; y++) {
			YEAR_START[y - MIN_YEAR + 1] = YEAR_START[y - MIN_YEAR] + yearDays(y);
		}
	}

	private int year;
	private int month;
	private int day;
	private boolean leap;

	/**
	 * @param date 公历日期（按本地时区取年月日），须在农历 1900 年正月初一至 2100 年腊月之间
	 */
	public Lunar(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.MONTH is 0-based, and solarToLunar expects 1-12.
		int[] lunar = solarToLunar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
		if (lunar == null) {
			throw new IllegalArgumentException("超出农历范围：" + date);
		}
		year = lunar[0];
		month = lunar[1];
		day = lunar[2];
		leap = lunar[3] == 1;
	}

	/**
	 * @return 该日期所在农历月的天数（29 或 30）
	 */
	public int getMaxDayInMonth() {
		// In a leap month, the length comes from the leap bit rather than from the regular month
		// with the same number.
		return leap ? leapDays(year) : monthDays(year, month);
	}

	/**
	 * 年份的汉字写法，例如 2015 得到“二零一五年”
	 */
	public static String getHansYear(int year) {
		String digits = String.valueOf(year);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			// Subtracting '0' turns each digit character into its index, e.g. '2' gives DIGITS[2];
			// a negative year would fail on the '-' sign.
			sb.append(DIGITS[digits.charAt(i) - '0']);
		}
		return sb.append("年").toString();
	}

	/**
	 * 农历日的写法：初一…初十、十一…十九、二十、廿一…廿九、三十
	 */
	public static String getLunarDayString(int day) {
		if (day < 1 || day > 30) {
			return "";
		}
		if (day <= 10) {
			// DIGITS has eleven entries so that day 10 can use DIGITS[10].
			return "初" + DIGITS[day];
		} else if (day < 20) {
			return "十" + DIGITS[day - 10];
		} else if (day == 20) {
			return "二十";
		} else if (day < 30) {
			return "廿" + DIGITS[day - 20];
		}
		return "三十";
	}

	/**
	 * 农历月的写法：正月…十月、冬月、腊月，闰月前加“闰”
	 */
	public static String getMonthName(int month, boolean isLeap) {
		// month must be 1-12, otherwise the array index is out of bounds.
		return (isLeap ? "闰" : "") + MONTH_NAMES[month - 1];
	}

	/**
	 * 农历年的生肖，例如 2015 得到“羊”
	 */
	public static String getAnimal(int lunarYear) {
		// Years are shifted by 4 so that 1900 maps to index 0; the double modulo keeps negative
		// years in range.
		return ANIMALS[((lunarYear - 4) % 12 + 12) % 12];
	}

	/**
	 * @return 闰月的月份，0 表示该年无闰月
	 */
	public static int leapMonth(int year) {
		// Every table lookup requires a year from MIN_YEAR to MAX_YEAR, otherwise the array index
		// is out of bounds.
		return LUNAR_INFO[year - MIN_YEAR] & 0xf;
	}

	/**
	 * @return 闰月的天数，无闰月为 0
	 */
	public static int leapDays(int year) {
		if (leapMonth(year) == 0) {
			return 0;
		}
		return (LUNAR_INFO[year - MIN_YEAR] & 0x10000) != 0 ? 30 : 29;
	}

	/**
	 * @return 农历 year 年 month 月（非闰月）的天数
	 */
	public static int monthDays(int year, int month) {
		// The mask walks down from bit 15: month 1 tests 0x8000 and month 12 tests 0x10.
		return (LUNAR_INFO[year - MIN_YEAR] & (0x10000 >> month)) != 0 ? 30 : 29;
	}

	/**
	 * @return 农历一年的总天数
	 */
	public static int yearDays(int year) {
		int sum = 0;
		for (int m = 1; m <= 12; m++) {
			sum += monthDays(year, m);
		}
		// Twelve regular months plus the leap month, if the year has one.
		return sum + leapDays(year);
	}

	/**
	 * 农历日期是否存在
	 */
	public static boolean isLegal(int year, int month, int day, boolean isLeap) {
		if (year < MIN_YEAR || year > MAX_YEAR || month < 1 || month > 12 || day < 1) {
			return false;
		}
		if (isLeap) {
			// A leap date exists only when month is that year's leap month.
			return leapMonth(year) == month && day <= leapDays(year);
		}
		return day <= monthDays(year, month);
	}

	/**
	 * 公历转农历
	 * @param month 1-12
	 * @return {农历年, 月, 日, 是否闰月(1/0)}，超出范围时为 null
	 */
	public static int[] solarToLunar(int year, int month, int day) {
		long offset = toEpochDay(year, month, day) - BASE_DAY;
		// Dates before lunar 1900 new year or past the end of 2100 are rejected before any table
		// lookup.
		if (offset < 0 || offset >= YEAR_START[YEAR_START.length - 1]) {
			return null;
		}
		// 公历某年的日期只会落在农历的上一年或当年
		int y = Math.max(MIN_YEAR, year - 1);
		// The search starts at the previous lunar year and moves forward until the next new year
		// is past offset.
		while (YEAR_START[y - MIN_YEAR + 1] <= offset) {
			y++;
		}
		// rest is the 0-based day within lunar year y.
		int rest = (int) (offset - YEAR_START[y - MIN_YEAR]);
		int leapMonth = leapMonth(y);
		for (int m = 1; m <= 12; m++) {
			int days = monthDays(y, m);
			if (rest < days) {
				return new int[] { y, m, rest + 1, 0 };
			}
			rest -= days;
			// A leap month follows the regular month of the same number, so its days are counted
			// right after that month.
			if (m == leapMonth) {
				days = leapDays(y);
				if (rest < days) {
					return new int[] { y, m, rest + 1, 1 };
				}
				rest -= days;
			}
		}
		// 不会到达：offset 已限定在该农历年内
		return null;
	}

	/**
	 * 农历转公历
	 * @return {公历年, 月(1-12), 日}，农历日期不存在时为 null
	 */
	public static int[] lunarToSolar(int year, int month, int day, boolean isLeap) {
		if (!isLegal(year, month, day, isLeap)) {
			return null;
		}
		// Months before the target are added in calendar order, and a leap month that comes
		// earlier is added too.
		long offset = YEAR_START[year - MIN_YEAR];
		int leapMonth = leapMonth(year);
		for (int m = 1; m < month; m++) {
			offset += monthDays(year, m);
			if (m == leapMonth) {
				offset += leapDays(year);
			}
		}
		// A leap month comes after the regular month of the same number, so that month's days come
		// before it.
		if (isLeap) {
			offset += monthDays(year, month);
		}
		// day is 1-based, hence the -1.
		return fromEpochDay(BASE_DAY + offset + day - 1);
	}

	/**
	 * 公历日期距 1970-01-01 的天数
	 */
	private static long toEpochDay(int year, int month, int day) {
		// The count treats each year as starting on March 1, so that a leap day falls at the end
		// of its year; January and February count with the previous year.
		long y = month <= 2 ? year - 1 : year;
		long era = (y >= 0 ? y : y - 399) / 400;
		long yoe = y - era * 400;
		// doy is the day within the March-based year: March 1 gives 0 and April 1 gives (155)/5 =
		// 31.
		long doy = (153 * (month > 2 ? month - 3 : month + 9) + 2) / 5 + day - 1;
		long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
		// Worked example: 1970-01-01 gives y 1969, era 4, yoe 369, doy 306, doe 135080, and 584388
		// + 135080 - 719468 = 0.
		return era * 146097 + doe - 719468;
	}

	private static int[] fromEpochDay(long epochDay) {
		long z = epochDay + 719468;
		long era = (z >= 0 ? z : z - 146096) / 146097;
		long doe = z - era * 146097;
		// This reverses toEpochDay: it finds the year within the 400-year cycle of 146097 days,
		// then the March-based day and month.
		long yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
		long doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
		long mp = (5 * doy + 2) / 153;
		int day = (int) (doy - (153 * mp + 2) / 5 + 1);
		// mp counts months from March, so 0-9 are March to December and 10-11 are January and
		// February of the next year.
		int month = (int) (mp < 10 ? mp + 3 : mp - 9);
		int year = (int) (yoe + era * 400 + (month <= 2 ? 1 : 0));
		return new int[] { year, month, day };
	}
}
