/*
 * Checks the lunar conversions and the birthday date rules directly, without screens. Lunar
 * converts between the calendars; CalendarUtil and TimeUtils validate and format lunar dates.
 * BirthdayDateUtil gives zodiac, sign, age, interval and the next birthday, and TimeUtils sets a
 * RemindBean's next ringing time. Tests that count from today build their expected dates with
 * java.time at run time, while those that start from a fixed last-rang moment use fixed years. One
 * test checks, month by month, that the list and the reminder agree on the next lunar birthday.
 */
package com.cytavel.app.remind;

import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.timeline.TestReminds;
import com.cytavel.app.util.Lunar;
import com.cytavel.app.util.UIDataUtil;
import com.cytavel.app.util.time.BirthdayDateUtil;
import com.cytavel.app.util.time.CalendarUtil;
import com.cytavel.app.util.time.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The lunar calendar and the next-birthday rules: the list and the detail count days with
 * BirthdayDateUtil from today, the reminder's next time comes from TimeUtils (here from a fixed
 * moment: the time it last rang).
 */
@RunWith(RobolectricTestRunner.class)
public class BirthdayDateRulesTest {

	@Before
	public void setUp() throws Exception {
		// the rules that count from today are checked away from its end
		TestReminds.awayFromMidnight();
	}

	@Test
	public void lunarAndSolarConvertAcrossLeapMonthsAndNewYear() {
		// 2023 has a leap second month, 2033 a leap eleventh month
		assertArrayEquals(new int[] {2023, 2, 20}, Lunar.lunarToSolar(2023, 2, 1, false));
		// The leap flag picks the month: lunar 2-1 of 2023 falls on 02-20 in the plain month and
		// on 03-22 in the leap one, and solarToLunar adds a fourth element, 1, for leap.
		assertArrayEquals(new int[] {2023, 3, 22}, Lunar.lunarToSolar(2023, 2, 1, true));
		assertArrayEquals(new int[] {2023, 2, 1, 1}, Lunar.solarToLunar(2023, 3, 22));
		assertArrayEquals(new int[] {2033, 12, 22}, Lunar.lunarToSolar(2033, 11, 1, true));
		// The flag allows leap months: 2023-02-29 is legal as leap, 2024 has no leap second month,
		// and day 30 of the fifth month in 2047 exists only in the leap month.
		assertTrue(CalendarUtil.isLegalLunar("2023-02-29", true));
		assertFalse(CalendarUtil.isLegalLunar("2024-02-01", true));
		assertFalse(CalendarUtil.isLegalLunar("2047-05-30", false));
		assertTrue(CalendarUtil.isLegalLunar("2047-05-30", true));
		// new year's eve and day
		assertEquals("2023-12-30", TimeUtils.getLunarDate("2024-02-09"));
		assertEquals("2024-01-01", TimeUtils.getLunarDate("2024-02-10"));
		// the zodiac turns at the lunar new year; a lunar birthday's sign is that of its solar day
		assertEquals("兔", BirthdayDateUtil.getZodiac("2024-02-09", true));
		assertEquals("龙", BirthdayDateUtil.getZodiac("2024-02-10", true));
		assertEquals("蛇", BirthdayDateUtil.getZodiac("1990-01-01", true));
		assertEquals("天秤", BirthdayDateUtil.getConstellation("1960-08-15", false));
		// formatBirthday writes the date in Chinese numerals; without a year, as in 02-01, only
		// the month and day come out.
		assertEquals("一九六零年八月十五", BirthdayDateUtil.formatBirthday("1960-08-15", false, true));
		assertEquals("二月初一", BirthdayDateUtil.formatBirthday("02-01", false, false));
	}

	@Test
	public void birthdayTodayIsDayZeroAndRingsLaterToday() {
		// Dates are built from today's month and day, so the birthday falls on today whatever day
		// the test runs.
		LocalDate today = LocalDate.now();
		String monthDay = today.toString().substring(5);
		// An interval of 0 means today, which the list shows as 今.
		assertEquals(0, BirthdayDateUtil.getInterval("1990-" + monthDay, true));
		assertEquals("今", TimeUtils.getDateBetweenStrByInt(BirthdayDateUtil.getInterval(monthDay, true)));
		assertEquals(today.toString(), BirthdayDateUtil.getNextBirthday("1", "1990-" + monthDay));
		assertEquals(1, BirthdayDateUtil.getInterval(today.plusDays(1).toString(), true));

		// It last rang at 07:00 on the day, and 08:00 is still ahead, so it rings later that same
		// day.
		RemindBean later = birthday("1990-06-15", 1, "08:00", "0");
		TimeUtils.setNextTsByLastRTs(later, "2047-06-15 07:00");
		assertEquals("2047-06-15 08:00", later.getNextTs());
		// 06:00 had passed by 07:00, so the next ring is a year later; moveUpDay "0 1" adds a ring
		// one day before, which getNextRTs returns.
		RemindBean past = birthday("1990-06-15", 1, "06:00", "0 1");
		TimeUtils.setNextTsByLastRTs(past, "2047-06-15 07:00");
		assertEquals("2048-06-15 06:00", past.getNextTs());
		// a day ahead: the eve rings first
		assertEquals("2048-06-14 06:00", past.getNextRTs());
	}

	@Test
	public void twentyNinthOfFebruaryWaitsForALeapYear() {
		LocalDate today = LocalDate.now();
		// Finds the first leap year whose 29 February is today or later; from 2025-03-01 it steps
		// through 2026 and 2027 and stops at 2028.
		LocalDate next = today;
		while (!(next.isLeapYear() && !LocalDate.of(next.getYear(), 2, 29).isBefore(today))) {
			next = next.plusYears(1).withDayOfYear(1);
		}
		next = LocalDate.of(next.getYear(), 2, 29);
		assertEquals(next.toString(), BirthdayDateUtil.getNextBirthday("1", "2000-02-29"));
		// Age is counted at that next birthday, so 2028 would give 28.
		assertEquals(next.getYear() - 2000, BirthdayDateUtil.getAge("2000-02-29", true));

		RemindBean leapDay = birthday("2000-02-29", 1, "08:00", "0");
		// From the 2044 leap day, the next 29 February is in 2048, and the years between are
		// skipped.
		TimeUtils.setNextTsByLastRTs(leapDay, "2044-02-29 08:00");
		assertEquals("2048-02-29 08:00", leapDay.getNextTs());
	}

	@Test
	public void lunarBirthdayComesInTheLeapMonthToo() {
		// 2047 has a leap fifth month of 30 days after a fifth month of 29
		RemindBean may10 = birthday("1990-05-10", 2, "08:00", "0");
		// It last rang on 2047-06-03; the next lunar 5-10 is in that year's leap fifth month, and
		// the one after it is in the plain fifth month of 2048.
		TimeUtils.setNextTsByLastRTs(may10, "2047-06-03 08:00");
		assertEquals(solar(Lunar.lunarToSolar(2047, 5, 10, true)) + " 08:00", may10.getNextTs());
		TimeUtils.setNextTsByLastRTs(may10, may10.getNextTs());
		assertEquals(solar(Lunar.lunarToSolar(2048, 5, 10, false)) + " 08:00", may10.getNextTs());
		// the 30th exists only in the leap month
		RemindBean may30 = birthday("05-30", 2, "08:00", "0");
		TimeUtils.setNextTsByLastRTs(may30, "2047-01-01 08:00");
		assertEquals(solar(Lunar.lunarToSolar(2047, 5, 30, true)) + " 08:00", may30.getNextTs());
	}

	@Test
	public void listAndReminderAgreeOnTheNextLunarBirthday() {
		LocalDate today = LocalDate.now();
		// The pair that matches today's lunar month and day is skipped in the loop below.
		int[] lunarToday = Lunar.solarToLunar(today.getYear(), today.getMonthValue(), today.getDayOfMonth());
		for (int month = 1; month <= 12; month++) {
			// Days 29 and 30 exist only in some months, so the expected date comes from
			// firstLunarDay scanning forward day by day.
			for (int day : new int[] {1, 15, 29, 30}) {
				if (month == lunarToday[1] && day == lunarToday[2]) {
					continue;
				}
				String date = "1980-" + pad(month) + "-" + pad(day);
				RemindBean remind = birthday(date, 2, "08:00", "0");
				TimeUtils.setNextTs(remind);
				String next = BirthdayDateUtil.getNextBirthday("2", date);
				// setNextTs and getNextBirthday must give the same date, and it must be the first
				// such lunar day on or after today.
				assertEquals(date, remind.getNextTs().substring(0, 10), next);
				LocalDate first = firstLunarDay(today, month, day);
				assertEquals(date, first.toString(), next);
			}
		}
		// Empty dates give null next dates and an interval of 0.
		assertNull(BirthdayDateUtil.getNextBirthGregorian("", false));
		assertNull(BirthdayDateUtil.getNextBirthday("1", ""));
		assertEquals(0, BirthdayDateUtil.getInterval("", true));
	}

	@Test
	public void listNamesTheDaysAheadOfABirthdayRemindedTenDaysBefore() {
		RemindBean tenDays = birthday("1990-06-15", 1, "08:00", "10");
		// A moveUpDay of 10 makes the list content end with the ten-day reminder text.
		String content = UIDataUtil.formatBirthdayData(Arrays.asList(tenDays)).get(0).getContent();
		assertTrue(content, content.endsWith("提醒10天提醒"));
	}

	/** The first day from today whose lunar month and day are the given ones, leap or not. */
	private static LocalDate firstLunarDay(LocalDate from, int month, int day) {
		// Scans from the given day itself and compares only the lunar month and day, so a match in
		// a leap month counts as well.
		for (LocalDate d = from; ; d = d.plusDays(1)) {
			int[] lunar = Lunar.solarToLunar(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
			if (lunar[1] == month && lunar[2] == day) {
				return d;
			}
		}
	}

	/**
	 * Builds a birthday row with rType 1003 and repeat 4; dateType 1 is used for solar dates and 2
	 * for lunar ones in the tests above.
	 */
	private static RemindBean birthday(String date, int dateType, String time, String moveUpDay) {
		RemindBean remind = new RemindBean();
		remind.setRType("1003");
		remind.setRepeat("4");
		remind.setDate(date);
		remind.setDateType(dateType);
		remind.setTime(time);
		remind.setMoveUpDay(moveUpDay);
		remind.setMoveUpTime("0");
		return remind;
	}

	private static String solar(int[] ymd) {
		// Gives yyyy-MM-dd, the same form as the date part of getNextTs.
		return LocalDateTime.of(ymd[0], ymd[1], ymd[2], 0, 0).format(DateTimeFormatter.ISO_LOCAL_DATE);
	}

	private static String pad(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}
}
