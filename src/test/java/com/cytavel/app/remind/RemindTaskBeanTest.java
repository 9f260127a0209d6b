/*
 * Tests the scheduler RemindTaskBean against remind.db under Robolectric. Reminders are saved
 * through RemindDbDao; flush(app) reads them, fills getNextReminds with the earliest due ones, and
 * sets getSpaceTime, the wait before the next wake-up. flushAfterReminded then writes a history
 * row and moves or ends each fired reminder. setUp calls AppHost.newProcess before taking the
 * singleton, and tearDown closes the DAO.
 */
package com.cytavel.app.remind;

import android.content.Context;

import com.cytavel.app.AppHost;
import com.cytavel.app.R;
import com.cytavel.app.activity.remind.RemindType;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.RemindHistoryBean;
import com.cytavel.app.bean.RemindTaskBean;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.util.LocalPicType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Which reminders RemindTaskBean schedules, how long it waits, and what firing one leaves behind. */
@RunWith(RobolectricTestRunner.class)
public class RemindTaskBeanTest {
	/**
	 * The wait used when nothing falls due within the window.
	 */
	private static final int HALF_HOUR = 30 * 60 * 1000;
	/**
	 * The wake-up is moved this much ahead of the due minute, so every expected wait below
	 * subtracts it.
	 */
	private static final int MOVE_UP = 20 * 1000;

	private Context app;
	private RemindDbDao dao;
	private RemindTaskBean task;

	@Before
	public void setUp() throws Exception {
		AppHost.newProcess();
		app = RuntimeEnvironment.getApplication();
		dao = new RemindDbDao(app);
		task = RemindTaskBean.getInstance();
	}

	@After
	public void tearDown() {
		dao.closeDb();
	}

	@Test
	public void schedulesTheEarliestMinuteDueWithinHalfAnHour() throws Exception {
		// a and b share one minute string, so both fall due at the same earliest minute.
		String in10 = ts(10);
		save("a", RemindBean.Repeat.ONCE, in10);
		save("b", RemindBean.Repeat.ONCE, in10);
		save("c", RemindBean.Repeat.ONCE, ts(25));
		save("later", RemindBean.Repeat.ONCE, ts(40));
		// The deleted row and the row with wayType 1 both fall due first, at 5 minutes, yet must
		// be left out.
		save("deleted", RemindBean.Repeat.ONCE, ts(5));
		dao.update("update remind set isDelete = 1 where name = 'deleted'");
		save("push", RemindBean.Repeat.ONCE, ts(5));
		dao.update("update remind set wayType = 1 where name = 'push'");

		// Taken before flush, so the real wait can only be shorter than untilDue − MOVE_UP; the 5
		// s margin covers the time flush takes.
		long before = System.currentTimeMillis();
		task.flush(app);
		List<String> names = new ArrayList<String>();
		for (RemindTaskBean.RemindTaskTime time : task.getNextReminds()) {
			assertEquals(in10, time.getNextRTs());
			names.add(dao.findRemindByWhere(" autoPk = " + time.getAutoPk()).get(0).getName());
		}
		// Only the two at the earliest minute come back, in save order; c at 25 minutes is left
		// for a later flush.
		assertEquals("[a, b]", names.toString());
		// ts drops the seconds, so for 10 minutes untilDue lies between 540000 and 600000 ms, and
		// wait must fall in (untilDue − 25000, untilDue − 20000].
		long untilDue = minute(in10) - before;
		long wait = task.getSpaceTime();
		assertTrue(wait + " / " + untilDue, wait <= untilDue - MOVE_UP && wait > untilDue - MOVE_UP - 5000);
	}

	@Test
	public void waitsHalfAnHourWhenNothingIsDueAndOneSecondWhenLate() throws Exception {
		save("later", RemindBean.Repeat.ONCE, ts(40));
		task.flush(app);
		assertTrue(task.getNextReminds().isEmpty());
		// With nothing within half an hour, the wait is 1800000 − 20000 = 1780000 ms, less up to
		// 5000 for elapsed time.
		assertTrue(task.getSpaceTime() <= HALF_HOUR - MOVE_UP && task.getSpaceTime() > HALF_HOUR - MOVE_UP - 5000);

		// A daily reminder whose time went by while nothing was running is fired at once.
		save("late", RemindBean.Repeat.EVERY_DAY, ts(60));
		String missed = ts(-2);
		// nextRTs is set two minutes in the past directly, where save would have computed a future
		// one.
		dao.update("update remind set nextRTs = '" + missed + "' where name = 'late'");
		task.flush(app);
		assertEquals(1, task.getNextReminds().size());
		assertEquals(missed, task.getNextReminds().get(0).getNextRTs());
		// An overdue reminder gets a fixed 1000 ms wait instead of a negative one.
		assertEquals(1000, task.getSpaceTime());
	}

	@Test
	public void afterFiringTheDailyOneMovesToTomorrowTheOnceOneEndsAndNeitherFiresAgain() throws Exception {
		String in5 = ts(5);
		save("daily", RemindBean.Repeat.EVERY_DAY, in5);
		save("once", RemindBean.Repeat.ONCE, in5);
		task.flush(app);
		List<RemindTaskBean.RemindTaskTime> due = task.getNextReminds();
		assertEquals(2, due.size());
		for (RemindTaskBean.RemindTaskTime time : due) {
			RemindBean remind = dao.findRemindByWhere(" autoPk = " + time.getAutoPk()).get(0);
			// Fires each due reminder with the defer text that its history row keeps.
			task.flushAfterReminded(app, time, remind, "已准时提醒");
		}

		List<RemindHistoryBean> history = dao.findRemindHistoryByWhere(" 1=1 order by name ");
		assertEquals(2, history.size());
		for (RemindHistoryBean item : history) {
			// History keeps the minute that fell due, not the moment of firing.
			assertEquals(in5, item.getTs());
			assertEquals("已准时提醒", item.getDefer());
		}
		RemindBean daily = dao.findRemindByWhere(" name = 'daily' ").get(0);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.setTimeInMillis(minute(in5));
		tomorrow.add(Calendar.DATE, 1);
		// The daily reminder moves exactly one calendar day from the minute it fired and records
		// that minute as lastRTs.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(tomorrow.getTime()), daily.getNextRTs());
		assertEquals(in5, daily.getLastRTs());
		RemindBean once = dao.findRemindByWhere(" name = 'once' ").get(0);
		// The one-off reminder loses its nextRTs and gets Billstatus.FALSE.
		assertNull(once.getNextRTs());
		assertEquals(RemindBean.Billstatus.FALSE, once.getBillstatus());
		// Firing also clears the scheduler's pending list.
		assertTrue(task.getNextReminds().isEmpty());

		// Had the daily one kept the time that just fired, it would not be fired a second time.
		dao.update("update remind set nextRTs = '" + in5 + "' where name = 'daily'");
		task.flush(app);
		assertTrue(task.getNextReminds().isEmpty());
	}

	@Test
	public void aFiredReminderKeepsTheApostropheInItsName() throws Exception {
		// The apostrophe would end an SQL string literal; after firing, the row must still be
		// found with its name intact.
		save("Tom's party", RemindBean.Repeat.EVERY_DAY, ts(5));
		task.flush(app);
		RemindTaskBean.RemindTaskTime time = task.getNextReminds().get(0);
		String row = " autoPk = " + time.getAutoPk();
		task.flushAfterReminded(app, time, dao.findRemindByWhere(row).get(0), "已准时提醒");
		assertEquals("Tom's party", dao.findRemindByWhere(row).get(0).getName());
	}

	/** A reminder as the add screens save it, due at the minute ts ("yyyy-MM-dd HH:mm"). */
	private void save(String name, String repeat, String ts) {
		RemindBean remind = new RemindBean();
		remind.setName(name);
		remind.setRepeat(repeat);
		// ts is "yyyy-MM-dd HH:mm": the first 10 characters are the date, and the time starts at
		// index 11.
		remind.setDate(ts.substring(0, 10));
		remind.setTime(ts.substring(11));
		remind.setRType(RemindType.OTHER.getCode());
		remind.setIcon(LocalPicType.getName(R.drawable.ic_alarm));
		// A failed save fails here at once, rather than later as a missing reminder.
		assertTrue(dao.saveToRemind(remind, false));
	}

	/** Now plus the minutes, "yyyy-MM-dd HH:mm". */
	private static String ts(int minutes) {
		// The pattern drops seconds, so the result is the start of a minute.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutes);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime());
	}

	private static long minute(String ts) throws Exception {
		// Parses back to the millisecond that minute starts, in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(ts).getTime();
	}
}
