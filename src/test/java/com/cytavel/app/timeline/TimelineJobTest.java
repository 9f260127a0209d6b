/*
 * Drives the app from SplashActivity through the home timeline and checks each of its parts in
 * turn: group titles with the weather, the missed-reminders dialog, the two kinds of detail
 * screen, the calendar page with its day marks, the history screen and the update offer with its
 * download. setUp keeps the server's update versionCode and the @After method puts it back,
 * because the test changes that value in place. The server version is first made equal to the
 * installed one, so no update is offered until it is raised near the end.
 */
package com.cytavel.app.timeline;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.cytavel.app.AppHost;
import com.cytavel.app.R;
import com.cytavel.app.activity.HistoryRemindManagerActivity;
import com.cytavel.app.activity.MainActivity;
import com.cytavel.app.activity.SplashActivity;
import com.cytavel.app.activity.remind.AddedBirthdayRemindDetailActivity;
import com.cytavel.app.activity.remind.AddedRemindDetailActivity;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.view.calendar.CalendarItem;
import com.cytavel.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static com.cytavel.app.timeline.TestReminds.birthday;
import static com.cytavel.app.timeline.TestReminds.click;
import static com.cytavel.app.timeline.TestReminds.clickInDialog;
import static com.cytavel.app.timeline.TestReminds.day;
import static com.cytavel.app.timeline.TestReminds.dialogTexts;
import static com.cytavel.app.timeline.TestReminds.once;
import static com.cytavel.app.timeline.TestReminds.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home timeline: reminders under their groups with the weather, their details, the calendar
 * page, the missed reminders and the update offer.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineJobTest {

	private StubServer server;
	/**
	 * The server's live update object; changes made to it are what the app reads on its next
	 * start.
	 */
	private JSONObject update;
	private String serverVersionCode;

	@Before
	public void setUp() throws Exception {
		AppHost.newProcess();
		server = StubServer.start();
		update = server.data().getJSONObject("update");
		serverVersionCode = update.getString("versionCode");
	}

	@After
	public void restoreServerVersion() throws Exception {
		update.put("versionCode", serverVersionCode);
	}

	@Test
	public void timelineShowsRemindersCalendarMissedAndUpdate() throws Exception {
		TestReminds.awayFromMidnight();
		Context app = RuntimeEnvironment.getApplication();
		int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		// Equal to the installed versionCode, so the first start must not offer an update (checked
		// at 615).
		update.put("versionCode", String.valueOf(installed));
		Config.App.guideFinish();
		// The weather expected at 601 is read from the server's entry for this same city.
		Config.App.saveCity("北京");
		RemindBean pills = new RemindBean();
		pills.setName("吃药");
		pills.setRepeat("1");
		pills.setTime("08:00");
		pills.setIcon("ic_capsule");
		pills.setRType("1005");
		// a birthday kept with its year, after the meeting on its day
		RemindBean grandma = birthday("奶奶", 7);
		// Gives the birthday a year, e.g. 03-14 becomes 1995-03-14; the calendar at 640 must still
		// list it on that month and day.
		grandma.setDate("1995-" + grandma.getDate());
		grandma.setTime("23:59");
		TestReminds.save(once("买菜", 0), once("开会", 7), birthday("妈妈", 30), pills, grandma);
		// 吃药 was due yesterday at 08:00 and did not go off
		RemindDbDao dao = new RemindDbDao(RuntimeEnvironment.getApplication());
		// Sets both next times directly in the table to yesterday 08:00, so the reminder looks
		// overdue at start and appears in the missed dialog.
		dao.getRemindDb().execSQL("update remind set nextTs = ?, nextRTs = ? where name = ?",
				new Object[] {day(-1) + " 08:00", day(-1) + " 08:00", "吃药"});
		dao.closeDb();

		MainActivity main = start();
		JSONObject weather = server.data().getJSONObject("weather").getJSONArray("北京").getJSONObject(0);
		// The expected tail of today's group title: city, then the weather, temperature and wind
		// from the server's first entry for that city.
		String today = " 北京 " + weather.getString("weather") + " " + weather.getString("temperature") + " "
				+ weather.getString("wind");
		waitFor("the weather", () -> TestReminds.groups(main).get("买菜").endsWith(today));
		Map<String, String> groups = TestReminds.groups(main);
		assertTrue(groups.get("买菜"), groups.get("买菜").startsWith("今天 "));
		assertEquals("一周内", groups.get("开会"));
		assertEquals("三个月内", groups.get("妈妈生日"));
		String texts = AppHost.texts(main);
		assertTrue(texts, texts.contains("\n买菜\n") && texts.contains("\n开会\n"));
		assertTrue(dialogTexts().contains("你错过了这些提醒\n吃药\n"));
		// the update check goes before the sync in the app's queue of tasks
		waitFor("the sync", () -> TestReminds.rows("isSynch = 0").isEmpty());
		AppHost.run(200);
		assertFalse(dialogTexts().contains("发现新版本"));

		// click climbs from the matching text to the nearest view with a click listener.
		click(main.findViewById(R.id.slhlv), "开会");
		AddedRemindDetailActivity detail = AppHost.runUntil(AddedRemindDetailActivity.class, 3000);
		assertTrue(AppHost.texts(detail).contains("开会\n开会的备注\n"));
		StickyListHeadersListView list = (StickyListHeadersListView) main.findViewById(R.id.slhlv);
		// The birthday is 30 days out and sits near the end of the list; scrolling there lays out
		// its row so the text search can reach it.
		list.setSelection(list.getCount() - 1);
		AppHost.run(100);
		click(list, "妈妈生日");
		assertNotNull(AppHost.runUntil(AddedBirthdayRemindDetailActivity.class, 3000));

		// the calendar page: the meeting's day is marked and, when chosen, lists it with the birthday
		// kept with its year
		main.findViewById(R.id.rbtn_titlebar_right).performClick();
		AppHost.run(500);
		// When today plus 7 days falls in the next month (different yyyy-MM prefix), the calendar
		// is moved forward one month.
		if (!day(7).substring(0, 7).equals(day(0).substring(0, 7))) {
			main.findViewById(R.id.widget_common_calendar_view_right).performClick();
			AppHost.run(500);
		}
		assertTrue(AppHost.texts(main).contains("买菜 "));
		waitFor("the marks",
				() -> cell(main, day(7)).findViewById(R.id.view_calendar_mark).getVisibility() == View.VISIBLE);
		cell(main, day(7)).performClick();
		AppHost.run(300);
		texts = AppHost.texts(main);
		// Choosing the meeting's day lists the meeting and the birthday kept with its year, but
		// not today's reminder.
		assertTrue(texts, texts.contains("\n开会 ") && texts.contains("\n奶奶生日 ") && !texts.contains("\n买菜 "));

		clickInDialog("查看详情");
		HistoryRemindManagerActivity history = AppHost.runUntil(HistoryRemindManagerActivity.class, 3000);
		assertTrue(AppHost.texts(history).contains("吃药"));

		// with a newer version on the server, the next start offers it and downloads it
		update.put("versionCode", String.valueOf(installed + 1));
		start();
		waitFor("the update offer", () -> dialogTexts().contains("最新版本: " + update.getString("version")));
		clickInDialog("立即更新");
		DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		assertEquals(update.getString("url"), shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
		// the system tells the app its download is complete
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
		AppHost.run(200);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification done = shadowOf(nm).getNotification(0);
		assertEquals("下载完成,点击后安装更新", done.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("application/vnd.android.package-archive", shadowOf(done.contentIntent).getSavedIntent().getType());
	}

	/**
	 * Launches the splash, waits up to 5000 ms for MainActivity, then lets it run 500 ms more so
	 * its first loads can start.
	 */
	private static MainActivity start() {
		AppHost.launch(SplashActivity.class);
		MainActivity main = AppHost.runUntil(MainActivity.class, 5000);
		AppHost.run(500);
		return main;
	}

	/** The calendar's cell of the day (yyyy-MM-dd) in the month shown. */
	private static View cell(MainActivity main, String day) {
		GridView grid = (GridView) main.findViewById(R.id.widget_common_calendar_gv);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			CalendarItem item = (CalendarItem) grid.getAdapter().getItem(i);
			// Only cells of the shown month count, so a neighbouring month's cell with the same
			// date is never returned.
			if (item.monthPos == CalendarItem.MONTH_CURRENT && day.equals(format.format(item.calendar.getTime()))) {
				// The grid's children cover only the visible positions, hence the offset by the
				// first visible position.
				return grid.getChildAt(i - grid.getFirstVisiblePosition());
			}
		}
		throw new AssertionError("the calendar does not show " + day);
	}
}
