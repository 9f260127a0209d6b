/*
 * Formats the current date and time in several patterns, parses date and month-day strings, and
 * works out when reminders next fire. setNextTs and getDateBetweenStr both build a Rule from a
 * reminder's repeat, date and time strings, then walk a DayCursor forward one day at a time from a
 * start day. The walk stops at the first match or at a computed bound. The Rule says which days
 * match and at which minutes, and the cursor carries the solar date, weekday and lunar date so no
 * day needs converting from scratch. A Rule caches its loop offset from the first cursor it sees,
 * so each parse serves one walk.
 */
package com.cytavel.app.util.time;

import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.util.Lunar;
import com.cytavel.app.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期时间工具。日期为 yyyy-MM-dd，时间为 HH:mm，时间戳为 yyyy-MM-dd HH:mm。
 * 下次提醒时间的计算见 setNextTs。
 */
public class TimeUtils {
	/**
	 * Indexed by Calendar.DAY_OF_WEEK - 1, so Sunday is index 0.
	 */
	private static final String[] WEEKS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
	/** 提醒没有设置时间时使用的时间，同生日提醒的默认时间 */
	private static final String DEFAULT_TIME = "09:00";
	/** 重复提醒向后查找下次日期的最多天数 */
	private static final int MAX_SEARCH_DAYS = 366 * 20;
	private static final long MINUTE = 60 * 1000L;
	/**
	 * A fixed 86,400,000 ms, used only for rounding and as a lower bound, never to step across
	 * calendar days.
	 */
	private static final long DAY = 24 * 60 * MINUTE;
	/**
	 * Has no anchors and allows 1-2 digit month and day: parseDay uses matches() to require the
	 * whole string, while Rule.parse uses find() to pull several dates out of one string.
	 */
	private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{1,2}-\\d{1,2}");
	/** 与 R.array.constellation 的顺序相同 */
	private static final String[] CONSTELLATIONS = { "水瓶", "双鱼", "白羊", "金牛", "双子", "巨蟹", "狮子", "处女",
			"天秤", "天蝎", "射手", "摩羯" };

	/**
	 * A new SimpleDateFormat is built on every call because SimpleDateFormat instances are not
	 * thread-safe to share.
	 */
	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	private static String now(String pattern) {
		return format(new Date(), pattern);
	}

	/**
	 * @return 今天 yyyy-MM-dd
	 */
	public static String getToday() {
		return now("yyyy-MM-dd");
	}

	/**
	 * @return 明天 yyyy-MM-dd
	 */
	public static String getTomorrow() {
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls the month and year over, so Dec 31 gives Jan 1 of the next year.
		c.add(Calendar.DATE, 1);
		return format(c.getTime(), "yyyy-MM-dd");
	}

	/**
	 * @return 今天 yyyy-MM-dd
	 */
	public static String getNowDate() {
		// Same value as getToday.
		return getToday();
	}

	/**
	 * @return 现在 HH:mm
	 */
	public static String getNowTime() {
		return now("HH:mm");
	}

	public static int getNowYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * @return 今年 yyyy
	 */
	public static String getYear() {
		return now("yyyy");
	}

	/**
	 * @return 本月，不补零，例如 "8"
	 */
	public static String getMonth() {
		return now("M");
	}

	/**
	 * @return 今天是几号，不补零，例如 "9"
	 */
	public static String getDay() {
		return now("d");
	}

	/**
	 * @return 现在 yyyy-MM-dd HH:mm
	 */
	public static String getTs() {
		return now("yyyy-MM-dd HH:mm");
	}

	/**
	 * @return 现在 yyyy-MM-dd HH:mm:ss
	 */
	public static String getFullTs() {
		return now("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 新建提醒的默认时间：下一个整点
	 * @return HH:mm
	 */
	public static String getTimelineTime() {
		Calendar c = Calendar.getInstance();
		// Seconds are not cleared, but the HH:mm pattern drops them; for example 14:35 gives
		// 15:00, and 23:20 rolls into the next day and gives 00:00.
		c.add(Calendar.HOUR_OF_DAY, 1);
		c.set(Calendar.MINUTE, 0);
		return format(c.getTime(), "HH:mm");
	}

	/**
	 * @return 今天是几号，例如 "9日"
	 */
	public static String getTodayDay() {
		return now("d日");
	}

	/**
	 * @return 今天的月日，例如 "8月9日"
	 */
	public static String getTodayMonthDay() {
		return now("M月d日");
	}

	/**
	 * 电影未定具体上映日期时的默认日期：本月，日为 00（见 FormatDateUtils.formatUnCompleteDate）
	 * @return yyyy-MM-00
	 */
	public static String getMovieNullDefDate() {
		// Rule.parse rejects dates ending in -00, so such reminders get no next time.
		return now("yyyy-MM") + "-00";
	}

	/**
	 * @return 今天星期几，例如 "周一"
	 */
	public static String getWeek() {
		return WEEKS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * @param date yyyy-M-d
	 * @return 星期几，例如 "周一"；无法解析时为 ""
	 */
	public static String getWeek(String date) {
		Calendar c = parseDay(date);
		// Unparseable input gives "" rather than an index error.
		return c == null ? "" : WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * @param date yyyy-M-d
	 * @return 星期几的数字，周一为 1 … 周日为 7（同提醒的每周重复）；无法解析时为 -1
	 */
	public static int getWeekInt(String date) {
		Calendar c = parseDay(date);
		return c == null ? -1 : weekInt(c);
	}

	/**
	 * @param date yyyy-MM-dd 或 MM-dd
	 * @return 日；无法解析时为 1
	 */
	public static int getDayByDate(String date) {
		int[] md = parseMonthDay(date);
		return md == null ? 1 : md[1];
	}

	/**
	 * @param date yyyy-MM-dd 或 MM-dd
	 * @return 月 1-12；无法解析时为 1
	 */
	public static int getMonthByDate(String date) {
		int[] md = parseMonthDay(date);
		return md == null ? 1 : md[0];
	}

	/**
	 * @param month 1-12
	 * @return 该月天数
	 */
	public static int getDaysOfMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time fields, so only year, month and day 1 remain; for example
		// (2024, 2) gives 29.
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * @param month 1-12
	 * @return 该月 1 号是星期几，周日为 0 … 周六为 6（即月历第一行前面空出的格数）
	 */
	public static int getWeekdayOfMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		// For example, if the 1st falls on a Wednesday, DAY_OF_WEEK is 4 and the result is 3 blank
		// cells.
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * @param date   yyyy-MM-dd
	 * @param months 加减的月数，日超出新月份时取该月最后一天
	 * @return yyyy-MM-dd；无法解析时原样返回
	 */
	public static String getDateByChangeMonth(String date, int months) {
		Calendar c = parseDay(date);
		if (c == null) {
			return date;
		}
		// Calendar clamps the day to the new month, so 2024-01-31 plus 1 month gives 2024-02-29.
		c.add(Calendar.MONTH, months);
		return format(c.getTime(), "yyyy-MM-dd");
	}

	/**
	 * 公历日期转农历日期（闰月只记月份）
	 * @param date 公历 yyyy-MM-dd
	 * @return 农历 yyyy-MM-dd；无法解析或超出农历范围时为 null
	 */
	public static String getLunarDate(String date) {
		Calendar c = parseDay(date);
		if (c == null) {
			return null;
		}
		// Calendar.MONTH is zero-based, hence the + 1.
		int[] lunar = Lunar.solarToLunar(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
		if (lunar == null) {
			return null;
		}
		// The leap-month flag is not written out, so a leap month gives the same string as the
		// regular month of that number.
		return lunar[0] + "-" + pad(lunar[1]) + "-" + pad(lunar[2]);
	}

	/**
	 * 由生日得到星座的编号（BirthdayDateUtil.getConstellation 所得星座在 R.array.constellation 中的位置 + 1）：
	 * 1 水瓶 2 双鱼 3 白羊 4 金牛 5 双子 6 巨蟹 7 狮子 8 处女 9 天秤 10 天蝎 11 射手 12 摩羯
	 * @param birthday 公历 yyyy-MM-dd 或 MM-dd
	 * @return 编号的字符串；无法解析时为 null
	 */
	public static String getConstellation(String birthday) {
		int[] md = parseMonthDay(birthday);
		if (md == null) {
			return null;
		}
		// 星座只看月日，补上任意年份以符合 yyyy-MM-dd
		String name = BirthdayDateUtil.getConstellation("2000-" + pad(md[0]) + "-" + pad(md[1]), true);
		// The number is the matching index + 1, so the first entry gives "1"; a name not in the
		// list falls through to null.
		for (int i = 0; i < CONSTELLATIONS.length; i++) {
			if (CONSTELLATIONS[i].equals(name)) {
				return String.valueOf(i + 1);
			}
		}
		return null;
	}

	/**
	 * @param dateTime yyyy-MM-dd HH:mm
	 * @return 晚于现在时为 true；无法解析时为 false
	 */
	public static boolean compareTo(String dateTime) {
		try {
			// A null dateTime throws inside the try and, like a parse failure, yields false; equal
			// to the current millisecond also gives false.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateTime.trim()).getTime() > System.currentTimeMillis();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 距下次提醒日还有几天
	 * @param repeat   重复类型，见 RemindBean.Repeat
	 * @param dateType "1" 公历，"2" 农历
	 * @param date     提醒的日期，格式随重复类型（见 setNextTs）
	 * @return "今"、"明"、"后" 或天数；没有下次日期时为 null
	 */
	public static String getDateBetweenStr(String repeat, String dateType, String date) {
		// Time and loop start are passed as null because only the day matters; loop rules are not
		// counted here and give null.
		Rule rule = Rule.parse(repeat, RemindBean.DateType.LUNAR.equals(dateType), date, null, null);
		if (rule == null || rule.type == Rule.LOOP) {
			return null;
		}
		DayCursor day = new DayCursor(today());
		// For a one-time rule this is the days to its last date, or -1 when every date is past, so
		// the loop body never runs.
		int searchDays = rule.searchDays(day);
		for (int i = 0; i <= searchDays; i++) {
			Boolean match = rule.matches(day);
			// null means the cursor has passed the lunar range, so no later day can match either.
			if (match == null) {
				break;
			}
			if (match) {
				// i equals the days from today because the cursor has advanced exactly i times.
				return getDateBetweenStrByInt(i);
			}
			day.next();
		}
		return null;
	}

	/**
	 * @param dateType 1 公历，2 农历
	 * @see #getDateBetweenStr(String, String, String)
	 */
	public static String getDateBetweenStr(String repeat, int dateType, String date) {
		return getDateBetweenStr(repeat, String.valueOf(dateType), date);
	}

	/**
	 * @param days 距今天的天数
	 * @return 0 为 "今"，1 为 "明"，2 为 "后"，其余为天数
	 */
	public static String getDateBetweenStrByInt(int days) {
		switch (days) {
		case 0:
			return "今";
		case 1:
			return "明";
		case 2:
			return "后";
		default:
			return String.valueOf(days);
		}
	}

	/**
	 * getDateBetweenStrByInt 的反向
	 * @return 天数；为空或无法识别时为 null
	 */
	public static Integer getDateBetweenInt(String dateBetween) {
		if (dateBetween == null) {
			return null;
		}
		switch (dateBetween.trim()) {
		case "今":
			return 0;
		case "明":
			return 1;
		case "后":
			return 2;
		default:
			try {
				// Any other text is tried as a number, so "12" gives 12 and "abc" gives null.
				return Integer.valueOf(dateBetween.trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
	}

	/**
	 * @see #getDateBetweenStr(String, String, String)
	 */
	public static Integer getDateBetweenInt(String repeat, String dateType, String date) {
		// A null from getDateBetweenStr passes straight through as null.
		return getDateBetweenInt(getDateBetweenStr(repeat, dateType, date));
	}

	/**
	 * 相对今天的说法：今天、明天、后天、N天后；昨天、前天、N天前
	 * @param date yyyy-MM-dd
	 * @return 无法解析时为 ""
	 */
	public static String getDateBetweenForFriendlyDisplay(String date) {
		Calendar c = parseDay(date);
		if (c == null) {
			return "";
		}
		// Both ends are at midnight, so for example a date five days back gives -5 and then the
		// five-days-ago form.
		int days = daysBetween(today(), c);
		switch (days) {
		case 0:
			return "今天";
		case 1:
			return "明天";
		case 2:
			return "后天";
		case -1:
			return "昨天";
		case -2:
			return "前天";
		default:
			return days > 0 ? days + "天后" : (-days) + "天前";
		}
	}

	/**
	 * 从现在起（已提醒过的从 lastRTs 的下一分钟起，取较晚者）重新计算提醒的下次时间，写入 nextTs、nextRTs 和 billstatus。
	 * <ul>
	 * <li>nextTs：下次事件的时间（日期加 time 中的时间）</li>
	 * <li>nextRTs：下次提醒的时间，即事件时间提前 moveUpDay 中的天数（多个以空格分隔，空表示不提醒）
	 * 和 moveUpTime（时:分，以 "-" 开头的是贪睡间隔，不提前）后最早的未来时间</li>
	 * <li>billstatus：还有未来的提醒（不提醒的则为未来的事件）时为 "1"，已过期为 "0"</li>
	 * </ul>
	 * 推送提醒、没有日期或日期未定（以 -00 结尾）的提醒没有下次时间，billstatus 不变。
	 * date 的格式随 repeat：0 一次 yyyy-MM-dd；1 每天 不用；2 每周 星期数字（周一 1 … 周日 7，空格分隔）；
	 * 3 每月 dd（取最后一段）；4 每年 MM-dd 或 yyyy-MM-dd；5 每年日期不同 多个 yyyy-MM-dd；
	 * 6 轮班 "1 2 3"（每天一项，time 中对应项为 "0" 的不提醒，从 startDate 起循环）。
	 * dateType 为 2 时日期为农历。
	 * @return nextRTs 或 billstatus 有变化时为 true（原 nextRTs 已过或作废，需要保存并重新定时）
	 */
	public static boolean setNextTs(RemindBean remind) {
		// Flooring to the minute (10:15:42 becomes 10:15:00) keeps a reminder due this minute at
		// or after from.
		long from = floorMinute(System.currentTimeMillis());
		String lastRTs = remind.getLastRTs();
		if (StringUtils.notEmpty(lastRTs)) {
			try {
				// One minute past lastRTs stops the reminder that just fired from being picked
				// again; a bad lastRTs is only logged and the current time is kept.
				from = Math.max(from, new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(lastRTs).getTime() + MINUTE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return setNextTs(remind, from);
	}

	/**
	 * 刚在 lastRTs 提醒过之后，记下 lastRTs 并计算其后的下次时间（同 setNextTs）
	 * @param lastRTs yyyy-MM-dd HH:mm
	 */
	public static void setNextTsByLastRTs(RemindBean remind, String lastRTs) {
		// lastRTs must be stored first because setNextTs reads it to pick the start point.
		remind.setLastRTs(lastRTs);
		setNextTs(remind);
	}

	/**
	 * @param from 只取不早于此刻的时间
	 */
	private static boolean setNextTs(RemindBean remind, long from) {
		String oldNextRTs = remind.getNextRTs();
		String oldBillstatus = remind.getBillstatus();
		String nextTs = null;
		String nextRTs = null;
		// Push reminders get no rule, so nextTs and nextRTs are cleared and billstatus is left as
		// it was.
		Rule rule = remind.isPush() ? null : Rule.parse(remind.getRepeat(),
				remind.getDateType() == 2, remind.getDate(), remind.getTime(), getLoopStart(remind));
		if (rule != null) {
			List<Integer> upDays = parseMoveUpDays(remind.getMoveUpDay());
			long advance = parseAdvance(remind.getMoveUpTime());
			// upDays is sorted ascending, so the last entry is the largest number of days ahead.
			int maxUpDay = upDays.isEmpty() ? 0 : upDays.get(upDays.size() - 1);

			Long ts = null;
			Long rts = null;
			Calendar start = Calendar.getInstance();
			start.setTimeInMillis(from);
			// The walk starts at midnight of from's day: occurrences before that day could only
			// give reminder times earlier still, so nothing is lost.
			clearTime(start);
			DayCursor day = new DayCursor(start);
			int searchDays = rule.searchDays(day);
			for (int i = 0; i <= searchDays; i++) {
				List<Integer> minutes = rule.timesFor(day);
				// null means the lunar range is exhausted; the walk ends with whatever was already
				// found.
				if (minutes == null) {
					break;
				}
				for (int minute : minutes) {
					Calendar occurrence = day.toCalendar();
					occurrence.add(Calendar.MINUTE, minute);
					long occ = occurrence.getTimeInMillis();
					// Days are walked in order and minutes are sorted, so the first occurrence not
					// before from is the earliest event.
					if (ts == null && occ >= from) {
						ts = occ;
					}
					for (int up : upDays) {
						Calendar r = (Calendar) occurrence.clone();
						r.add(Calendar.DATE, -up);
						// For example, an event at 05-10 09:00 with 1 day up and a 0:30 advance
						// gives a reminder at 05-09 08:30; the earliest such time not before from
						// is kept.
						long remindTime = r.getTimeInMillis() - advance;
						if (remindTime >= from && (rts == null || remindTime < rts)) {
							rts = remindTime;
						}
					}
				}
				day.next();
				// 之后的事件再提前也早不过已找到的提醒时间
				if (ts != null && (upDays.isEmpty()
						|| (rts != null && day.toCalendar().getTimeInMillis() - maxUpDay * DAY - advance >= rts))) {
					// Stop once even the earliest reminder a later occurrence could give is no
					// earlier than rts. Example: rts 05-09 08:30, maxUpDay 1, advance 30 min, and
					// the cursor now at 05-11. The bound is 05-10 00:00 minus 30 min, which is
					// 05-09 23:30 and not earlier than rts, so the walk stops. With no up days,
					// the first event is enough.
					break;
				}
			}
			nextTs = ts == null ? null : format(new Date(ts), "yyyy-MM-dd HH:mm");
			nextRTs = rts == null ? null : format(new Date(rts), "yyyy-MM-dd HH:mm");
			// With up days a pending reminder time is needed; without them a future event counts.
			boolean hasFuture = rts != null || (upDays.isEmpty() && ts != null);
			remind.setBillstatus(hasFuture ? RemindBean.Billstatus.TRUE : RemindBean.Billstatus.FALSE);
		}
		remind.setNextTs(nextTs);
		remind.setNextRTs(nextRTs);
		// Both comparisons treat null safely; a change in either field means the stored schedule
		// must be saved again.
		boolean billstatusChanged = oldBillstatus == null ? remind.getBillstatus() != null
				: !oldBillstatus.equals(remind.getBillstatus());
		return billstatusChanged || (oldNextRTs == null ? nextRTs != null : !oldNextRTs.equals(nextRTs));
	}

	/**
	 * 轮班的第一天：startDate，没有时取添加日期，再没有时为今天
	 */
	private static Calendar getLoopStart(RemindBean remind) {
		Calendar start = parseDay(remind.getStartDate());
		if (start == null && remind.getAddedDate() != null && remind.getAddedDate().length() >= 10) {
			// Only the first 10 characters are parsed, so "2024-05-01 10:00" gives 2024-05-01.
			start = parseDay(remind.getAddedDate().substring(0, 10));
		}
		return start == null ? today() : start;
	}

	/**
	 * @return 提前的天数，升序；空表示不提醒
	 */
	private static List<Integer> parseMoveUpDays(String moveUpDay) {
		List<Integer> days = new ArrayList<Integer>();
		if (moveUpDay != null) {
			for (String s : moveUpDay.trim().split("\\s+")) {
				// Non-numeric tokens and repeats are dropped, so "3 0 3 x" gives [0, 3]; an empty
				// or blank string gives an empty list, which means no reminder.
				if (s.matches("\\d+") && !days.contains(Integer.parseInt(s))) {
					days.add(Integer.parseInt(s));
				}
			}
		}
		Collections.sort(days);
		return days;
	}

	/**
	 * @param moveUpTime 时:分；"0"、空或以 "-" 开头（贪睡间隔）时不提前
	 * @return 提前的毫秒数
	 */
	private static long parseAdvance(String moveUpTime) {
		// A leading "-" fails the pattern and gives 0; no range check is done, so "1:30" gives 90
		// minutes = 5,400,000 ms.
		if (moveUpTime == null || !moveUpTime.trim().matches("\\d{1,2}:\\d{1,2}")) {
			return 0;
		}
		String[] hm = moveUpTime.trim().split(":");
		return (Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1])) * MINUTE;
	}

	/**
	 * @return 一天中的分钟数，不是 H:mm 时为 null
	 */
	private static Integer parseMinute(String time) {
		if (time == null || !time.trim().matches("\\d{1,2}:\\d{1,2}")) {
			return null;
		}
		String[] hm = time.trim().split(":");
		int hour = Integer.parseInt(hm[0]);
		int minute = Integer.parseInt(hm[1]);
		// Unlike parseAdvance, hours over 23 and minutes over 59 are rejected.
		if (hour > 23 || minute > 59) {
			return null;
		}
		return hour * 60 + minute;
	}

	private static long floorMinute(long millis) {
		return millis - millis % MINUTE;
	}

	private static String pad(int n) {
		// For example, 5 gives "05".
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	private static Calendar today() {
		Calendar c = Calendar.getInstance();
		clearTime(c);
		return c;
	}

	private static void clearTime(Calendar c) {
		// HOUR_OF_DAY is used rather than HOUR, so PM times are cleared too.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * @return 从 from 到 to 的天数（都为当天 0 点）
	 */
	private static int daysBetween(Calendar from, Calendar to) {
		// 加半天再取整，避开夏令时造成的一小时误差
		return (int) Math.floor((to.getTimeInMillis() - from.getTimeInMillis() + DAY / 2) / (double) DAY);
	}

	/**
	 * 周一为 1 … 周日为 7
	 */
	private static int weekInt(Calendar c) {
		int week = c.get(Calendar.DAY_OF_WEEK) - 1;
		// Sunday is DAY_OF_WEEK 1, which becomes 0 and then 7; Monday 2 gives 1.
		return week == 0 ? 7 : week;
	}

	/**
	 * @param date yyyy-M-d
	 * @return 当天 0 点；无法解析时为 null
	 */
	private static Calendar parseDay(String date) {
		// The pattern only checks digit counts; SimpleDateFormat is lenient by default, so a value
		// such as month 13 rolls into the next year instead of failing.
		if (date == null || !DATE.matcher(date.trim()).matches()) {
			return null;
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = Calendar.getInstance();
			// The pattern has no time fields, so the parsed time is midnight.
			c.setTime(sdf.parse(date.trim()));
			return c;
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * @param date yyyy-MM-dd、MM-dd 等，取最后两段
	 * @return {月, 日}；无法解析或超出范围时为 null
	 */
	private static int[] parseMonthDay(String date) {
		if (date == null) {
			return null;
		}
		String[] s = date.trim().split("-");
		// Only the last two segments are used, so "2024-05-10" and "05-10" both give {5, 10}.
		if (s.length < 2 || !s[s.length - 2].matches("\\d{1,2}") || !s[s.length - 1].matches("\\d{1,2}")) {
			return null;
		}
		int month = Integer.parseInt(s[s.length - 2]);
		int day = Integer.parseInt(s[s.length - 1]);
		// The day is only limited to 31, so "02-30" is accepted.
		if (month < 1 || month > 12 || day < 1 || day > 31) {
			return null;
		}
		return new int[] { month, day };
	}

	/**
	 * 一条提醒的日期规则：哪些天提醒、当天的哪些时间
	 */
	private static class Rule {
		static final int ONCE = 0;
		static final int DAILY = 1;
		static final int WEEKLY = 2;
		static final int MONTHLY = 3;
		static final int YEARLY = 4;
		/**
		 * The yearly-different-dates repeat is mapped to ONCE, so no type code 5 is used.
		 */
		static final int LOOP = 6;

		int type;
		boolean isLunar;
		/** ONCE：公历日期 yyyyMMdd */
		Set<Integer> days = new HashSet<Integer>();
		/** WEEKLY：周一 1 … 周日 7 */
		Set<Integer> weeks = new HashSet<Integer>();
		int month;
		/**
		 * day serves MONTHLY and YEARLY; month serves YEARLY only.
		 */
		int day;
		/** 当天提醒的分钟数，升序 */
		List<Integer> minutes = new ArrayList<Integer>();
		/** LOOP：每天的分钟数，null 为不提醒 */
		List<Integer> loopMinutes = new ArrayList<Integer>();
		/**
		 * Day zero of the loop cycle; only set for LOOP rules.
		 */
		Calendar loopStart;
		/** 起始日距轮班第一天的天数 */
		Integer loopOffset;

		/**
		 * @return 没有可提醒的日期时为 null
		 */
		static Rule parse(String repeat, boolean isLunar, String date, String time, Calendar loopStart) {
			if (repeat == null) {
				return null;
			}
			Rule rule = new Rule();
			rule.isLunar = isLunar;
			date = date == null ? "" : date.trim();
			// Every repeat except daily needs a date, and a -00 ending marks it as not fixed.
			if (!RemindBean.Repeat.EVERY_DAY.equals(repeat) && (date.length() == 0 || date.endsWith("-00"))) {
				return null;
			}
			switch (repeat) {
			case RemindBean.Repeat.ONCE:
			case RemindBean.Repeat.EVERY_YEAR_DIF_DATA:
				rule.type = ONCE;
				Matcher m = DATE.matcher(date);
				// Each yyyy-M-d found is stored as an int, so 2024-5-1 becomes 20240501.
				while (m.find()) {
					String[] s = m.group().split("-");
					int y = Integer.parseInt(s[0]);
					int mo = Integer.parseInt(s[1]);
					int d = Integer.parseInt(s[2]);
					if (isLunar) {
						// A lunar date is tried as a regular month first, then as a leap month;
						// dates that convert neither way are skipped.
						int[] solar = Lunar.lunarToSolar(y, mo, d, false);
						if (solar == null) {
							solar = Lunar.lunarToSolar(y, mo, d, true);
						}
						if (solar == null) {
							continue;
						}
						y = solar[0];
						mo = solar[1];
						d = solar[2];
					}
					rule.days.add(y * 10000 + mo * 100 + d);
				}
				if (rule.days.isEmpty()) {
					return null;
				}
				break;
			case RemindBean.Repeat.EVERY_DAY:
				rule.type = DAILY;
				break;
			case RemindBean.Repeat.EVERY_WEEK:
				rule.type = WEEKLY;
				// For example, "1 3 5" gives Monday, Wednesday and Friday; tokens outside 1-7 are
				// ignored.
				for (String s : date.split("\\s+")) {
					if (s.matches("[1-7]")) {
						rule.weeks.add(Integer.parseInt(s));
					}
				}
				if (rule.weeks.isEmpty()) {
					return null;
				}
				break;
			case RemindBean.Repeat.EVERY_MONTH: {
				rule.type = MONTHLY;
				String[] s = date.split("-");
				// Only the last segment counts, so "15", "05-15" and "2024-05-15" all give 15.
				String d = s[s.length - 1];
				if (!d.matches("\\d{1,2}")) {
					return null;
				}
				rule.day = Integer.parseInt(d);
				if (rule.day < 1 || rule.day > 31) {
					return null;
				}
				break;
			}
			case RemindBean.Repeat.EVERY_YEAR: {
				rule.type = YEARLY;
				int[] md = parseMonthDay(date);
				if (md == null) {
					return null;
				}
				rule.month = md[0];
				rule.day = md[1];
				break;
			}
			case RemindBean.Repeat.LOOP: {
				rule.type = LOOP;
				// Loops always count solar days, whatever the date type.
				rule.isLunar = false;
				rule.loopStart = loopStart;
				// The date token count is the cycle length, and time tokens line up by index. For
				// example, "1 2 3" with "08:00 0 20:00" gives [480, null, 1200]; "0" fails
				// parseMinute, so that day is off.
				int count = date.split("\\s+").length;
				String[] times = time == null ? new String[0] : time.trim().split("\\s+");
				boolean any = false;
				for (int i = 0; i < count; i++) {
					Integer minute = i < times.length ? parseMinute(times[i]) : null;
					rule.loopMinutes.add(minute);
					any |= minute != null;
				}
				if (!any) {
					return null;
				}
				// Returns early so the shared minutes parsing below does not apply to loops.
				return rule;
			}
			default:
				return null;
			}
			if (time != null) {
				for (String s : time.trim().split("\\s+")) {
					Integer minute = parseMinute(s);
					if (minute != null && !rule.minutes.contains(minute)) {
						rule.minutes.add(minute);
					}
				}
			}
			if (rule.minutes.isEmpty()) {
				// When no valid time is given, 09:00 is used, which is minute 540.
				rule.minutes.add(parseMinute(DEFAULT_TIME));
			}
			Collections.sort(rule.minutes);
			return rule;
		}

		/**
		 * @return 从 start 起最多向后查找的天数
		 */
		int searchDays(DayCursor start) {
			if (type != ONCE) {
				return MAX_SEARCH_DAYS;
			}
			// For ONCE, the bound is the day count from start to the latest date, e.g. 05-01 to
			// 05-10 gives 9; the loop runs i = 0..9, so the last date is included.
			int last = Collections.max(days);
			Calendar c = Calendar.getInstance();
			c.clear();
			// Decodes yyyyMMdd, e.g. 20240510 gives 2024, month index 4, day 10.
			c.set(last / 10000, last / 100 % 100 - 1, last % 100);
			return Math.max(-1, daysBetween(start.toCalendar(), c));
		}

		/**
		 * @return 当天是否提醒；超出农历范围时为 null
		 */
		Boolean matches(DayCursor c) {
			int m = c.month;
			int d = c.day;
			// Lunar fields replace solar ones only for monthly and yearly rules; one-time lunar
			// dates were already converted to solar in parse.
			if (isLunar && (type == MONTHLY || type == YEARLY)) {
				if (c.lunarYear > Lunar.MAX_YEAR) {
					return null;
				}
				m = c.lunarMonth;
				d = c.lunarDay;
			}
			switch (type) {
			case ONCE:
				return days.contains(c.year * 10000 + m * 100 + d);
			case DAILY:
				return true;
			case WEEKLY:
				return weeks.contains(c.week);
			case MONTHLY:
				// A solar day of 31 matches only in 31-day months.
				return d == day;
			case YEARLY:
				return m == month && d == day;
			case LOOP:
				return loopMinutesOf(c) != null;
			default:
				return false;
			}
		}

		/**
		 * @return 当天提醒的分钟数，不提醒时为空；超出农历范围时为 null
		 */
		List<Integer> timesFor(DayCursor c) {
			if (type == LOOP) {
				Integer minute = loopMinutesOf(c);
				// Loop rules skip the lunar range check since they are always solar.
				return minute == null ? Collections.<Integer>emptyList() : Collections.singletonList(minute);
			}
			Boolean match = matches(c);
			if (match == null) {
				return null;
			}
			return match ? minutes : Collections.<Integer>emptyList();
		}

		private Integer loopMinutesOf(DayCursor c) {
			if (loopOffset == null) {
				// Computed once as the days from loopStart to this cursor minus its index, so
				// later days only add the index. For example, start 05-01 and a cursor at 05-04
				// with index 0 give offset 3; at index 2 that is 5 % 3 = 2, the third entry.
				loopOffset = daysBetween(loopStart, c.toCalendar()) - c.index;
			}
			int days = loopOffset + c.index;
			// Days before the loop start have no shift.
			if (days < 0) {
				return null;
			}
			return loopMinutes.get(days % loopMinutes.size());
		}
	}

	/**
	 * 逐日向后走的日期，同时记着星期和农历，免得每天都重新换算
	 */
	private static class DayCursor {
		int year;
		int month;
		int day;
		/** 周一 1 … 周日 7 */
		int week;
		int lunarYear;
		int lunarMonth;
		int lunarDay;
		boolean lunarLeap;
		/** 从起始日走过的天数 */
		int index;

		DayCursor(Calendar c) {
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH) + 1;
			day = c.get(Calendar.DATE);
			week = weekInt(c);
			int[] lunar = Lunar.solarToLunar(year, month, day);
			// Setting lunarYear past the maximum makes next() stop lunar stepping and matches()
			// return null.
			if (lunar == null) {
				// 超出农历范围，农历规则不再匹配
				lunarYear = Lunar.MAX_YEAR + 1;
			} else {
				lunarYear = lunar[0];
				lunarMonth = lunar[1];
				lunarDay = lunar[2];
				lunarLeap = lunar[3] == 1;
			}
		}

		void next() {
			index++;
			// Cycles 1..7, so Sunday (7) is followed by Monday (1).
			week = week % 7 + 1;
			if (++day > solarMonthDays()) {
				day = 1;
				if (++month > 12) {
					month = 1;
					year++;
				}
			}
			if (lunarYear > Lunar.MAX_YEAR) {
				return;
			}
			// Inside a leap month the length comes from leapDays, otherwise from monthDays.
			int length = lunarLeap ? Lunar.leapDays(lunarYear) : Lunar.monthDays(lunarYear, lunarMonth);
			if (++lunarDay > length) {
				lunarDay = 1;
				// After the regular month whose number equals leapMonth, the leap month of the
				// same number follows; after the leap month, the month number advances.
				if (!lunarLeap && Lunar.leapMonth(lunarYear) == lunarMonth) {
					lunarLeap = true;
				} else {
					lunarLeap = false;
					if (++lunarMonth > 12) {
						lunarMonth = 1;
						lunarYear++;
					}
				}
			}
		}

		private int solarMonthDays() {
			if (month == 2) {
				// Gregorian rule: 2024 and 2000 give 29, 1900 gives 28.
				return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0 ? 29 : 28;
			}
			return month == 4 || month == 6 || month == 9 || month == 11 ? 30 : 31;
		}

		/**
		 * @return 当天 0 点
		 */
		Calendar toCalendar() {
			Calendar c = Calendar.getInstance();
			// clear() leaves the time fields at zero, so the result is midnight.
			c.clear();
			c.set(year, month - 1, day);
			return c;
		}
	}
}
