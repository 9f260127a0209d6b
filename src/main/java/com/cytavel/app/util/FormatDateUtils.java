/*
 * Builds short Chinese labels for reminders: the repeat rule with its date, a year-and-month label
 * for a partial date, and an advance-notice duration. formatDate picks its wording by comparing
 * repeatType with the RemindBean.Repeat constants, uses getWeek for weekly days and hands single,
 * monthly and yearly dates to BirthdayDateUtil.formatBirthday. The current year from
 * TimeUtils.getYear decides whether a year is spelled out.
 */
package com.cytavel.app.util;

import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.util.time.BirthdayDateUtil;
import com.cytavel.app.util.time.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class FormatDateUtils {

	private static String[] number = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二" };
	private static String[] dnum = { "初", "十", "廿", "卅" };

	public static void main(String[] args) {
		System.out.println(formatUnCompleteDate("2015-08-00"));
	}

	/**
	 * @param repeatType
	 *            0 一次性闹钟 1每天、 2每周、 3每月、 4每年
	 */
	public static String formatDate(String repeatType, String date, boolean isGregorian) {
		String format = "";
		if (RemindBean.Repeat.EVERY_DAY.equals(repeatType)) {
			format += "每天";
		} else if (RemindBean.Repeat.EVERY_WEEK.equals(repeatType)) {
			// Weekly dates are space-separated day numbers from 1 (周一) to 7 (周日); any other number
			// makes getWeek throw.
			String[] dates = date.split(" ");
			List<Integer> weeks = new ArrayList<>();

			for (String week : dates) {
				weeks.add(Integer.parseInt(week));
			}
			boolean isConsecutive = false;


			// Only four or more days can use the short range form, and only if each is one more
			// than the previous: "1 2 3 4 5" becomes 每周一至周五, while "1 3 5" stays 每周一、周三、周五.
			if (dates.length > 3) {
				isConsecutive = true;
				for (int i = 0; i < dates.length - 1; i++) {
					if (weeks.get(i) + 1 != weeks.get(i + 1)) {
						isConsecutive = false;
						break;
					}
				}
			}
			if (!isConsecutive) {// 普通格式
				for (Integer week : weeks) {
					format += getWeek(week);
					format += "、";
				}
				// Drops the trailing 、 left by the loop.
				format = "每" + format.substring(0, format.length() - 1);
			} else {// 简略格式
				// Seven consecutive days cover the whole week, so it reads 每天.
				if (weeks.size() == 7) {
					format += "每天";
				} else {
					format += "每" + getWeek(weeks.get(0)) + "至" + getWeek(weeks.get(weeks.size() - 1));
				}
			}
		} else if (RemindBean.Repeat.EVERY_MONTH.equals(repeatType)) {
			format += "每月";
		} else if (RemindBean.Repeat.EVERY_YEAR.equals(repeatType)) {
			format += "每年";
		}
		// Single, monthly and yearly reminders append the date itself; daily and weekly ones do
		// not.
		if (RemindBean.Repeat.ONCE.equals(repeatType) || RemindBean.Repeat.EVERY_MONTH.equals(repeatType)
				|| RemindBean.Repeat.EVERY_YEAR.equals(repeatType)) {
			if (!isGregorian) {
				format += "农历";
			}
			boolean isShowYear = false;
			// The year is shown only for a full 10-character date outside the current year.
			if (date.length() == 10 && !date.startsWith(TimeUtils.getYear())) {
				isShowYear = true;
			}
			format += BirthdayDateUtil.formatBirthday(date, isGregorian, isShowYear);
		}
		return format;
	}

	private static String getWeek(int i) {
		String week;
		if (i == 1) {
			week = "周一";
		} else if (i == 2) {
			week = "周二";
		} else if (i == 3) {
			week = "周三";
		} else if (i == 4) {
			week = "周四";
		} else if (i == 5) {
			week = "周五";
		} else if (i == 6) {
			week = "周六";
		} else if (i == 7) {
			week = "周日";
		} else {
			throw new RuntimeException(" 每周的日期格式错误：" + i);
		}
		return week;
	}

	public static String formatUnCompleteDate(String date) {
		String format = "";
		// Characters 0–3 are the year and 5–6 the month; "2015-08-00" in another year gives
		// 2015年8月, since parseInt drops the leading zero.
		if (date.startsWith(TimeUtils.getYear())) {
			format += "今年";
		} else {
			String year = date.substring(0, 4);
			format += year + "年";
		}
		int month = Integer.parseInt(date.substring(5, 7));
		format += month + "月";
		return format;
	}

	public static String formatMoveUpTime(String moveUpTime) {
		String format;

		// "0" means no advance notice and yields an empty string.
		if ("0".equals(moveUpTime)) {
			format = "";
		} else {
			//提前
			String[] moveUpTimes = moveUpTime.split(":");
			int hour = Integer.parseInt(moveUpTimes[0]);
			int minute = Integer.parseInt(moveUpTimes[1]);
			// Input is hours:minutes; whole hours read as hours, anything else as total minutes,
			// so "2:00" gives 2小时 and "1:30" gives 90分钟.
			if (minute == 0) {
				format = hour + "小时";
			} else {
				int totalMinute = hour * 60 + minute;
				format = totalMinute + "分钟";
			}
		}
		return format;
	}

	private static String getChinaDay(int day) {
		String c = null;
		if (day > 30 || day == 0)
			return c;
		switch (day) {
		case 10:
			c = "初十";
			break;
		case 20:
			c = "廿";
			break;
		case 30:
			c = "卅";
			break;
		default:
			c = dnum[day / 10] + number[day % 10];
			break;
		}
		return c;
	}
}
