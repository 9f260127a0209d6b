package com.cytavel.app.timeline;

import android.view.View;

import com.cytavel.app.R;
import com.cytavel.app.adapter.TimelineCalendarAdapter;
import com.cytavel.app.view.calendar.CalendarCard;
import com.cytavel.app.view.calendar.CalendarCardView;
import com.cytavel.app.view.calendar.CalendarItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The month grid of the calendar page: whole weeks from Monday, filled out with the neighbouring months. */
@RunWith(RobolectricTestRunner.class)
public class CalendarMonthTest {

	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	@Test
	public void monthIsWholeWeeksFromMonday() throws Exception {
		// Each case is: shown day, first cell, days before, days of the month, days after; the
		// cells are always whole weeks, e.g. 6 + 28 + 1 = 35.
		CalendarCard card = new CalendarCard(RuntimeEnvironment.getApplication());
		// starts on a Sunday: six days of January before it
		assertMonth(card, "2026-02-10", "2026-01-26", 6, 28, 1);
		// starts on a Monday
		assertMonth(card, "2026-06-30", "2026-06-01", 0, 30, 5);
		// ends on a Sunday
		assertMonth(card, "2026-05-01", "2026-04-27", 4, 31, 0);
		// exactly four weeks
		assertMonth(card, "2027-02-14", "2027-02-01", 0, 28, 0);
		// leap year
		assertMonth(card, "2028-02-29", "2028-01-31", 1, 29, 5);
		// six weeks
		assertMonth(card, "2026-08-31", "2026-07-27", 5, 31, 6);
	}

	@Test
	public void monthButtonsCrossTheYear() throws Exception {
		CalendarCard card = new CalendarCard(RuntimeEnvironment.getApplication());
		card.setCurrentCalendar(calendar("2027-01-20"));
		// Back from January 2027 to December 2026: 1 + 31 + 3 = 35 cells from 2026-11-30.
		card.toBeforeCalendar();
		assertCells(card, "2026-11-30", 1, 31, 3);
		// Forward again to January 2027: 4 + 31 + 0 = 35 cells from 2026-12-28.
		card.toAfterCalendar();
		assertCells(card, "2026-12-28", 4, 31, 0);
	}

	@Test
	public void eachCalendarViewKeepsItsOwnMonth() throws Exception {
		CalendarCardView first = new CalendarCardView(RuntimeEnvironment.getApplication());
		first.setCurrentDate(calendar("2026-02-10"));
		// Setting a second view to another month must leave the first one's cells as they were.
		new CalendarCardView(RuntimeEnvironment.getApplication()).setCurrentDate(calendar("2026-08-31"));
		assertEquals("2026-01-26", DAY.format(first.getCalendarItems().get(0).calendar.getTime()));
	}

	/** The month grid of weeks from Sunday: a recycled cell keeps no mark, a month may take six weeks. */
	@Test
	public void timelineGridMarksOnlyRemindDaysAndHoldsSixWeeks() throws Exception {
		String day = TestReminds.day(7);
		TimelineCalendarAdapter grid = new TimelineCalendarAdapter(RuntimeEnvironment.getApplication(),
				Arrays.asList(TestReminds.once("开会", 7)), day);
		int i = 0;
		while (!day.equals(grid.getData(i))) {
			i++;
		}
		// The reminder's day shows its mark.
		View cell = grid.getView(i, null, null);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.tvimg).getVisibility());
		// The same cell reused for the next day, which has no reminder, must lose the mark.
		assertEquals(View.GONE, grid.getView(i + 1, cell, null).findViewById(R.id.tvimg).getVisibility());
		// starts on a Saturday
		grid.flush("2026-08-15");
		// August 2026 starts on a Saturday, so the grid starts on 26 July; 31 August is cell 6 +
		// 30 = 36, past five weeks.
		assertEquals("2026-08-31", grid.getData(36));
		assertTrue(grid.isThisMonth("2026-08-01"));
	}

	private static void assertMonth(CalendarCard card, String shown, String first, int before, int days, int after)
			throws Exception {
		card.setCurrentCalendar(calendar(shown));
		assertCells(card, first, before, days, after);
	}

	/** The cells are the days from first on, in turn: before, days of the month, after. */
	private static void assertCells(CalendarCard card, String first, int before, int days, int after) throws Exception {
		List<CalendarItem> items = card.getCalendarItems();
		assertEquals(before + days + after, items.size());
		Calendar day = calendar(first);
		for (int i = 0; i < items.size(); i++) {
			CalendarItem item = items.get(i);
			assertEquals(DAY.format(day.getTime()), DAY.format(item.calendar.getTime()));
			int month = i < before ? CalendarItem.MONTH_PRE
					: i < before + days ? CalendarItem.MONTH_CURRENT : CalendarItem.MONTH_NEXT;
			// The date is the message, so a failure names the day.
			assertEquals(DAY.format(day.getTime()), month, item.monthPos);
			day.add(Calendar.DATE, 1);
		}
	}

	private static Calendar calendar(String day) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(DAY.parse(day));
		return c;
	}
}
