package com.cytavel.app.remind;

import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.util.time.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The next times that the editors of the user's own reminders store, as encoded by each editor,
 * from a fixed moment: the time the reminder last rang (2047 is ahead of any run of these tests).
 */
@RunWith(RobolectricTestRunner.class)
public class NextTimeRulesTest {

	@Test
	public void dailyGoesOnAtTheTurnOfDayMonthAndYear() {
		// NewRemindActivity, "每天"
		RemindBean daily = remind("1", "0", "08:30");
		// Before 08:30 it is the same day; at 08:30 or later it is the next day.
		assertEquals("2047-01-31 08:30", after(daily, "2047-01-31 08:00"));
		assertEquals("2047-02-01 08:30", after(daily, "2047-01-31 08:30"));
		assertEquals("2048-01-01 08:30", after(daily, "2047-12-31 08:30"));
		// "一次提醒": nothing after it
		RemindBean once = remind("0", "2047-01-31", "08:30");
		assertNull(after(once, "2047-01-31 08:30"));
		// A one-time reminder has no next time after it rings, and its bill status becomes "0".
		assertEquals("0", once.getBillstatus());
	}

	@Test
	public void weeklyAlarmSkipsToTheNextChosenDayAcrossMonthEnd() {
		// AlarmAddActivity and the guide: Monday, Wednesday and Friday, snoozing 5 minutes
		RemindBean alarm = remind("2", "1 3 5", "07:00");
		alarm.setMoveUpTime("-00:05");
		// 2047-05-31 is a Friday
		assertEquals("2047-05-31 07:00", after(alarm, "2047-05-30 07:00"));
		// The snooze offset does not move the stored next time off 07:00.
		assertEquals("2047-06-03 07:00", after(alarm, "2047-05-31 07:00"));
		assertEquals("2047-06-03 07:00", alarm.getNextRTs());
		// NewRemindActivity, "每个工作日": from Friday 2047-08-30 to Monday 2047-09-02
		assertEquals("2047-09-02 09:00", after(remind("2", "1 2 3 4 5", "09:00"), "2047-08-30 09:00"));
	}

	@Test
	public void shiftCycleCountsFromItsStartAcrossMonthEnd() {
		// AddLoopAlarmActivity: four days from 2047-01-29, on, on, off, off
		RemindBean shift = remind("6", "1 2 3 4", "07:00 07:00 0 0");
		shift.setStartDate("2047-01-29");
		assertEquals("2047-01-29 07:00", after(shift, "2047-01-27 10:00"));
		assertEquals("2047-01-30 07:00", after(shift, "2047-01-29 07:00"));
		// 01-30 is day 2, 01-31 and 02-01 are off, and 02-02 starts the next cycle.
		assertEquals("2047-02-02 07:00", after(shift, "2047-01-30 07:00"));
		// a night shift on the second day only
		RemindBean night = remind("6", "1 2", "0 22:00");
		night.setStartDate("2047-12-30");
		// Cycle days start 12-30. 2048-01-01 is day 1 (off), so the next ring is 01-02 on day 2.
		assertEquals("2048-01-02 22:00", after(night, "2047-12-31 22:00"));
	}

	@Test
	public void severalTimesADayTakeTheNextTimeThenTheFirstOfTomorrow() {
		// AWaterAndPillsActivity: every day, times sorted and space separated
		RemindBean water = remind("1", "0", "07:00 12:00 21:00");
		assertEquals("2047-12-31 21:00", after(water, "2047-12-31 12:00"));
		assertEquals("2048-01-01 07:00", after(water, "2047-12-31 21:00"));
		// 2047 is not a leap year, so 28 February is followed by 1 March.
		assertEquals("2047-03-01 07:00", after(water, "2047-02-28 21:00"));
	}

	private static String after(RemindBean remind, String lastRTs) {
		TimeUtils.setNextTsByLastRTs(remind, lastRTs);
		return remind.getNextTs();
	}

	/**
	 * An own reminder (rType 1005), solar, with no moving up by day or time.
	 */
	private static RemindBean remind(String repeat, String date, String time) {
		RemindBean remind = new RemindBean();
		remind.setRType("1005");
		remind.setRepeat(repeat);
		remind.setDate(date);
		remind.setDateType(1);
		remind.setTime(time);
		remind.setMoveUpDay("0");
		remind.setMoveUpTime("0");
		return remind;
	}
}
