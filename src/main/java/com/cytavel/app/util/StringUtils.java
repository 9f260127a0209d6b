/*
 * Null-tolerant string helpers for blank and equality checks, pattern validation, masking, SMS
 * code extraction, integer parsing and Chinese date text. The date formatters share parseDate,
 * which accepts only yyyy-M-d with month 1-12 and day 1-31; when it fails, the formatter returns
 * its input unchanged.
 */
package com.cytavel.app.util;

import android.content.Context;

import com.cytavel.app.R;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {
	private static final Pattern EMAIL = Pattern.compile("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	/** 短信里连续的 4-8 位数字视为验证码 */
	private static final Pattern SMS_CODE = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");
	private static final String[] WEEKS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/**
	 * @return null、空串或只有空白字符时为 true
	 */
	public static boolean isEmpty(CharSequence s) {
		// Unlike String.isEmpty, a string of only whitespace also counts as empty.
		if (s == null || s.length() == 0) {
			return true;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isWhitespace(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean notEmpty(CharSequence s) {
		return !isEmpty(s);
	}

	/**
	 * 按内容比较，两者都为 null 时相等
	 */
	public static boolean equals(CharSequence a, CharSequence b) {
		if (a == b) {
			return true;
		}
		if (a == null || b == null) {
			return false;
		}
		// The comparison goes through toString, so a StringBuilder and a String with the same
		// characters are equal.
		return a.toString().equals(b.toString());
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s.trim()).matches();
	}

	/**
	 * @return 11 位、以 1 开头的手机号时为 true
	 */
	public static boolean isMobile(String s) {
		return s != null && MOBILE.matcher(s.trim()).matches();
	}

	/**
	 * 隐藏邮箱用户名的后半部分，例如 zhangsan@163.com 得到 zha****@163.com
	 */
	public static String blurEmail(String s) {
		if (s == null) {
			return null;
		}
		int at = s.indexOf('@');
		// Without an @, or with @ as the first character, the string is returned unmasked.
		if (at <= 0) {
			return s;
		}
		int show = at > 3 ? 3 : 1;
		return s.substring(0, show) + "****" + s.substring(at);
	}

	/**
	 * 隐藏手机号中间四位，例如 13812345678 得到 138****5678
	 */
	public static String blurMobile(String s) {
		// Only strings of exactly 11 characters are masked; anything else is returned as it is.
		if (s == null || s.length() != 11) {
			return s;
		}
		return s.substring(0, 3) + "****" + s.substring(7);
	}

	/**
	 * 公历日期的中文写法，yyyy-MM-dd 得到“1990年5月3日”；无法解析时原样返回
	 */
	public static String convertDate(String s) {
		int[] ymd = parseDate(s);
		if (ymd == null) {
			return s;
		}
		return ymd[0] + "年" + ymd[1] + "月" + ymd[2] + "日";
	}

	/**
	 * 从短信内容中取出验证码
	 * @return 第一段 4-8 位数字，没有时为 ""
	 */
	public static String getCode(String smsBody) {
		if (smsBody == null) {
			return "";
		}
		Matcher m = SMS_CODE.matcher(smsBody);
		return m.find() ? m.group() : "";
	}

	/**
	 * 农历生日的中文写法，yyyy-MM-dd 得到“一九九零年五月初三”；无法解析时原样返回
	 */
	public static String getHansBirth(Context context, String birthday) {
		int[] ymd = parseDate(birthday);
		// Days above 30 are rejected because lunar days go up to 30 only; the parsed numbers are
		// used as lunar year, month and day with no calendar conversion.
		if (ymd == null || ymd[1] > 12 || ymd[2] > 30) {
			return birthday;
		}
		// The resource array is indexed by month - 1, so it needs an entry for each of the 12
		// months.
		String[] months = context.getResources().getStringArray(R.array.months_han);
		return Lunar.getHansYear(ymd[0]) + months[ymd[1] - 1] + Lunar.getLunarDayString(ymd[2]);
	}

	/**
	 * 同 toInt
	 */
	public static int string2Int(String s) {
		return toInt(s);
	}

	/**
	 * @return 字符串表示的整数，不是整数时为 -1
	 */
	public static int toInt(String s) {
		if (s == null) {
			return -1;
		}
		try {
			// Surrounding whitespace is trimmed first, so " 42 " gives 42.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * 日期的中文写法，yyyy-MM-dd 得到“2015年8月10日 周一”；无法解析时原样返回
	 */
	public static String toLocalDate(String date) {
		int[] ymd = parseDate(date);
		if (ymd == null) {
			return date;
		}
		Calendar c = Calendar.getInstance();
		// clear() removes the current time, so only the given date is set before the weekday is
		// read.
		c.clear();
		c.set(ymd[0], ymd[1] - 1, ymd[2]);
		// DAY_OF_WEEK counts Sunday as 1, matching WEEKS, which starts with Sunday.
		return ymd[0] + "年" + ymd[1] + "月" + ymd[2] + "日 " + WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * @return {年, 月, 日}，不是 yyyy-M-d 时为 null
	 */
	private static int[] parseDate(String s) {
		// The input is trimmed and needs a four-digit year; one- or two-digit month and day are
		// both accepted, e.g. "2015-8-1".
		if (s == null || !s.trim().matches("^\\d{4}-\\d{1,2}-\\d{1,2}$")) {
			return null;
		}
		String[] p = s.trim().split("-");
		int month = Integer.parseInt(p[1]);
		int day = Integer.parseInt(p[2]);
		if (month < 1 || month > 12 || day < 1 || day > 31) {
			return null;
		}
		return new int[] { Integer.parseInt(p[0]), month, day };
	}
}
