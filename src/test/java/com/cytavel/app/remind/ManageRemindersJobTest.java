/*
 * Robolectric tests that run reminder management end to end against a stub server. Each test seeds
 * remind.db through RemindDbDao, and the server through HttpEngine posts, before launching screens
 * with AppHost. It then clicks views and checks list rows, stored rows and what the server still
 * holds. movie() and weather() create the server record first and store the local row with the
 * server's id, so deletes can be checked on both sides. stored() reads rows back by a where
 * clause, delete() runs RemindDeleteTask with a success flag, and historyList() and
 * confirmDialog() find the history screen's fragments.
 */
package com.cytavel.app.remind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.cytavel.app.AppHost;
import com.cytavel.app.R;
import com.cytavel.app.activity.HistoryRemindManagerActivity;
import com.cytavel.app.activity.MainActivity;
import com.cytavel.app.activity.RemindManagerActivity;
import com.cytavel.app.activity.TimePickerActivity;
import com.cytavel.app.activity.WeatherRemindActivity;
import com.cytavel.app.activity.remind.AddBirthdayRemindSelf;
import com.cytavel.app.activity.remind.NewRemindActivity;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.RemindHistoryBean;
import com.cytavel.app.common.HttpEngine;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.fragment.RemindHistoryManagerFragment;
import com.cytavel.app.task.RemindDeleteTask;
import com.cytavel.app.util.LocalPicType;
import com.cytavel.app.util.UIDataUtil;
import com.cytavel.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Managing my reminders (edit, preview, delete) and the reminder history. */
@RunWith(RobolectricTestRunner.class)
public class ManageRemindersJobTest {

	/**
	 * The StubServer returned by Screens.device; the server checks query it.
	 * deleteMarksLocallyThenAsksTheServer stops it and replaces it with a newly started one.
	 */
	private StubServer server;

	/** A history without sort order: each run of equal times under its own header. */
	@Test
	public void historyWithoutSortGetsAHeaderPerTime() {
		// Arrays.asList gives a fixed-size list whose beans are edited in place by the loop below.
		List<RemindHistoryBean> history = Arrays.asList(new RemindHistoryBean(), new RemindHistoryBean(),
				new RemindHistoryBean());
		// i runs 0 to 2, giving days 10, 11 and 12 at 08:30, so no two times are equal.
		for (int i = 0; i < 3; i++) {
			history.get(i).setRTs("2026-12-1" + i + " 08:30");
		}
		// The adapter is an inner class and needs a fragment instance; the third row at position 2
		// is expected to get header id 2.
		assertEquals(2, new RemindHistoryManagerFragment(history).new RemindHistoryManagerAdapter(history).getHeaderId(2));
	}

	@Test
	public void manageFourRemindersAndClearTheHistory() throws Exception {
		server = Screens.device("860000000001201");
		RemindBean movie = movie();
		weather();
		RemindBean custom = custom("带伞");
		RemindBean birthday = RemindBean.getBirthdayBean();
		birthday.setName("妈妈");
		birthday.setDate("1960-03-08");
		birthday.setIcon("1003_mama.png");
		// movie() and weather() have already stored their rows, so saving these two makes the four
		// reminders counted below.
		RemindDbDao dao = new RemindDbDao(RuntimeEnvironment.getApplication());
		dao.saveToRemind(custom);
		dao.saveToRemind(birthday);
		RemindHistoryBean fired = new RemindHistoryBean(custom, "2026-12-10 08:30", "已准时提醒");
		fired.setRTs("2026-12-10 08:30");
		// The missed movie gets the later rTs (day 11, 09:05 against day 10, 08:30); the history
		// list is expected to show it above the custom one.
		RemindHistoryBean missed = new RemindHistoryBean(movie, "2026-12-11 09:00", "未提醒成功");
		missed.setRTs("2026-12-11 09:05");
		dao.saveToRemindHistory(fired);
		dao.saveToRemindHistory(missed);
		// The DAO is closed before the app opens the database itself.
		dao.closeDb();

		MainActivity main = AppHost.launch(MainActivity.class);
		main.findViewById(R.id.rbtn_tab_me).performClick();
		AppHost.run(300);
		main.findViewById(R.id.layout_manager).performClick();
		RemindManagerActivity manager = AppHost.runUntil(RemindManagerActivity.class, 3000);
		// Rows are counted and found through the plain ListView that the sticky-header view wraps.
		ListView list = ((StickyListHeadersListView) manager.findViewById(R.id.slhlv)).getWrappedList();
		assertEquals(4, list.getAdapter().getCount());
		Map<String, Class<? extends Activity>> editors = new HashMap<>();
		editors.put("星河彼岸", TimePickerActivity.class);
		editors.put("北京每日天气", WeatherRemindActivity.class);
		editors.put("带伞", NewRemindActivity.class);
		editors.put("妈妈生日", AddBirthdayRemindSelf.class);
		// Each pass consumes its own started intent, so the HashMap's iteration order does not
		// matter.
		for (Map.Entry<String, Class<? extends Activity>> editor : editors.entrySet()) {
			// row() builds a fresh row view from the adapter, and the settings button is clicked
			// on that view.
			row(list, editor.getKey()).findViewById(R.id.dcbtn_setting).performClick();
			Intent started = shadowOf(manager).getNextStartedActivity();
			assertEquals(editor.getValue().getName(), started.getComponent().getClassName());
		}

		row(list, "星河彼岸").findViewById(R.id.dcbtn_delete).performClick();
		assertEquals(-1, Screens.position(list, "星河彼岸"));
		assertEquals(3, list.getAdapter().getCount());
		// Waits until the delete task has reached the server and the movie is gone there.
		Screens.await(() -> server.remind(Config.App.getUid(), movie.getId()) == null);
		AppHost.run(500);
		// The timeline on the main screen must also drop the deleted movie while keeping the other
		// reminders.
		ListView timeline = ((StickyListHeadersListView) main.findViewById(R.id.slhlv)).getWrappedList();
		assertEquals(-1, Screens.position(timeline, "星河彼岸"));
		assertTrue(Screens.position(timeline, "带伞") >= 0);
		manager.finish();

		main.findViewById(R.id.layout_history).performClick();
		HistoryRemindManagerActivity history = AppHost.runUntil(HistoryRemindManagerActivity.class, 3000);
		AppHost.run(300);
		// Tab 0 is the user's own history.
		ListView mine = historyList(history, 0);
		assertEquals(0, Screens.position(mine, "星河彼岸"));
		assertEquals(1, Screens.position(mine, "带伞"));
		history.findViewById(R.id.btn_titlebar_right).performClick();
		AppHost.run(300);
		// Cancelling must leave both history rows in place.
		confirmDialog(history).findViewById(R.id.btn_cancel).performClick();
		AppHost.run(300);
		assertEquals(2, mine.getAdapter().getCount());
		history.findViewById(R.id.btn_titlebar_right).performClick();
		AppHost.run(300);
		confirmDialog(history).findViewById(R.id.btn_commit).performClick();
		AppHost.run(300);
		assertEquals(0, mine.getAdapter().getCount());
		// The list being empty is not enough: the stored history must be emptied too.
		assertTrue(UIDataUtil.getRemindHistory(history).isEmpty());
	}

	@Test
	public void deleteMarksLocallyThenAsksTheServer() throws Exception {
		server = Screens.device("860000000001202");
		RemindBean movie = movie();
		RemindBean weather = weather();
		RemindManagerActivity screen = AppHost.launch(RemindManagerActivity.class);
		// A one-element array so the anonymous task subclass can set the flag.
		final boolean[] removed = new boolean[1];
		try {
			// With the server stopped, the delete task cannot reach it.
			server.stop();
			// an own reminder is marked deleted at once and stays so, for the sync, while the
			// server cannot be reached
			delete(screen, movie, removed);
			assertTrue(removed[0]);
			// Each rType has a single row in this test, so selecting by rType finds it.
			RemindBean marked = stored("rType = 1010");
			assertEquals(1, marked.getIsDelete());
			assertEquals(2, marked.getStatus());
			assertEquals(0, marked.getIsSynch());
			AppHost.run(1000);
			// After a second the marked row is still stored, waiting for a sync.
			assertNotNull(stored("rType = 1010"));
			// a pushed one stays as it is until the server has dropped it
			delete(screen, weather, removed);
			assertFalse(removed[0]);
			AppHost.run(1000);
			assertFalse(removed[0]);
			// The pushed weather row is not even marked deleted while offline.
			assertEquals(0, stored("rType = 1001").getIsDelete());
		} finally {
			// Restarted in finally, so a running server follows even when an offline check fails.
			server = StubServer.start();
		}
		String uid = Config.App.getUid();
		delete(screen, movie, removed);
		// Online, the own reminder's row leaves remind.db entirely, not just marked.
		Screens.await(() -> stored("rType = 1010") == null);
		assertNull(server.remind(uid, movie.getId()));
		delete(screen, weather, removed);
		// The weather delete reports success only after the server answered.
		Screens.await(() -> removed[0]);
		assertEquals("同步删除提醒成功", ShadowToast.getTextOfLatestToast());
		assertNull(stored("rType = 1001"));
		assertNull(server.remind(uid, weather.getId()));
	}

	@Test
	public void taHistoryComesFromTheServerForAnAccount() throws Exception {
		server = Screens.device("860000000001204");
		Map<String, String> params = new HashMap<>();
		params.put("account", "13700137000");
		params.put("use_type", "1");
		// Requests an ident code; the stub server records it and lastIdentCode reads it back for
		// registration.
		HttpEngine.post("https://j.app-server.example/app/identCode.json", params);
		params.put("identCode", server.lastIdentCode("13700137000"));
		params.put("password", "123456");
		params.put("name", "小明");
		params.put("city", "北京");
		params.put("birthday", "1990-01-01");
		params.put("birthday_type", "1");
		JSONObject account = new JSONObject(HttpEngine.post("https://j.app-server.example/app/register.json", params));
		String uid = account.getJSONObject("data").getString("uid");
		// Stores the new uid where Config.App.getUid reads it, making this account the app's user.
		Config.saveConfig(RuntimeEnvironment.getApplication(), "user", "uid", uid);
		// a daily message to Ta, sent by the server at the next minute
		long next = (System.currentTimeMillis() / 60000 + 1) * 60000;
		params = new HashMap<>();
		params.put("uid", uid);
		params.put("taMobile", "13800138000");
		params.put("taName", "小王");
		params.put("content", "交房租");
		params.put("repeat", "1");
		// Formatted in the default time zone as HH:mm, the form the server takes for a daily time.
		params.put("time", new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(next)));
		HttpEngine.post("https://j.app.example/app/saveTaRemind.json", params);
		// Sleeps until one second after that minute so the server has sent the message to Ta.
		Thread.sleep(next - System.currentTimeMillis() + 1000);

		HistoryRemindManagerActivity history = AppHost.launch(HistoryRemindManagerActivity.class);
		final ListView ta = historyList(history, 1);
		Screens.await(() -> ta.getAdapter().getCount() == 1);
		assertEquals(0, Screens.position(ta, "交房租"));
		// The Ta message must not show in the user's own tab.
		assertEquals(0, historyList(history, 0).getAdapter().getCount());
	}

	@Test
	public void historyKeepsTheNewest200() throws Exception {
		// The returned server is not kept: this test only reads local data.
		Screens.device("860000000001203");
		Context app = RuntimeEnvironment.getApplication();
		RemindBean custom = custom("喝水");
		RemindDbDao dao = new RemindDbDao(app);
		for (int i = 0; i < 205; i++) {
			// Day 1 + i / 10 and hour 8 + i % 10: i = 204 gives day 21 at 12:00 (newest), and i =
			// 5, the oldest of the newest 200, gives day 1 at 13:00.
			String ts = String.format("2026-11-%02d %02d:00", 1 + i / 10, 8 + i % 10);
			RemindHistoryBean fired = new RemindHistoryBean(custom, ts, "已准时提醒");
			fired.setRTs(ts);
			dao.saveToRemindHistory(fired);
		}
		dao.closeDb();
		List<RemindHistoryBean> history = UIDataUtil.getRemindHistory(app);
		assertEquals(200, history.size());
		assertEquals("2026-11-21 12:00", history.get(0).getTs());
		assertEquals("2026-11-01 13:00", history.get(199).getTs());
		// Sort is the date as the number yyyyMMdd.
		assertEquals(Integer.valueOf(20261121), history.get(0).getSort());
		// A second read still gives 200, so reading does not cut a further batch.
		assertEquals(200, UIDataUtil.getRemindHistory(app).size());
		dao = new RemindDbDao(app);
		// The table itself holds 200 rows after reading, so the five oldest were deleted, not just
		// skipped.
		assertEquals(200, dao.selectCount("remind_history", null));
		dao.closeDb();
	}

	/** A reminder of the user's own, every day at 08:30. */
	private static RemindBean custom(String name) {
		RemindBean custom = new RemindBean();
		custom.setRType("1005");
		custom.setIcon(LocalPicType.getName(R.drawable.ic_custom));
		custom.setName(name);
		// Repeat "1" with date "0" is the daily form that NewRemindActivity stores for "每天".
		custom.setRepeat("1");
		custom.setContent("每天");
		custom.setDate("0");
		custom.setTime("08:30");
		return custom;
	}

	/** A movie the user added: on the server, and in remind.db with the server's id. */
	private RemindBean movie() throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put("uid", Config.App.getUid());
		params.put("type", "1010");
		params.put("dId", "m1");
		params.put("time", "09:00");
		// The server's id comes from the first element of the data array in the reply.
		JSONObject saved = new JSONObject(HttpEngine.post("https://api.appserver.example/app/saveCommonRemind.json", params));
		RemindBean movie = new RemindBean();
		movie.setRType("1010");
		movie.setDId("m1");
		movie.setId(saved.getJSONArray("data").getJSONObject(0).getString("id"));
		movie.setName("星河彼岸");
		movie.setIcon("https://images.example/movie/m1.jpg");
		movie.setRepeat("0");
		movie.setDate("2026-12-25");
		movie.setTime("09:00");
		// Starts as synchronised; an offline delete is expected to set it to 0.
		movie.setIsSynch(1);
		// Returns the row read back from remind.db, not the bean built here.
		return save(movie, "rType = 1010");
	}

	/** A weather subscription: pushed by the server, kept in remind.db with its id. */
	private RemindBean weather() throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put("uid", Config.App.getUid());
		params.put("city", "北京");
		params.put("weatherType", "0");
		params.put("time", "07:00");
		JSONObject saved = new JSONObject(HttpEngine.post("https://api.remind.example/app/saveWeather.json", params));
		// Starts from the push bean's defaults, then takes the server's id.
		RemindBean weather = RemindBean.getPushBean();
		weather.setRType("1001");
		weather.setId(saved.getJSONArray("data").getJSONObject(0).getString("id"));
		weather.setName("北京每日天气");
		weather.setIcon("1001.png");
		return save(weather, "rType = 1001");
	}

	/**
	 * Opens and closes its own DAO; where must select only this row, as stored() returns the first
	 * match.
	 */
	private static RemindBean save(RemindBean remind, String where) {
		RemindDbDao dao = new RemindDbDao(RuntimeEnvironment.getApplication());
		dao.saveToRemind(remind);
		dao.closeDb();
		return stored(where);
	}

	/** The row of remind.db, deleted-marked or not, or null. */
	private static RemindBean stored(String where) {
		// A new DAO each call, closed before returning, so no connection is left open between
		// checks.
		RemindDbDao dao = new RemindDbDao(RuntimeEnvironment.getApplication());
		List<RemindBean> list = dao.findRemindByWhere(where);
		dao.closeDb();
		return list.isEmpty() ? null : list.get(0);
	}

	/** Deletes as the manager's delete button does; removed tells whether the row left the list. */
	private static void delete(Activity screen, RemindBean remind, final boolean[] removed) {
		// Cleared first so a success from an earlier delete does not carry over.
		removed[0] = false;
		new RemindDeleteTask(remind, screen) {
			@Override
			protected void deleteSuccess() {
				removed[0] = true;
			}
		}.execute();
	}

	/**
	 * Fails with the missing name instead of returning an unusable view.
	 */
	private static View row(ListView list, String name) {
		int i = Screens.position(list, name);
		assertTrue("no row " + name, i >= 0);
		// A null convertView makes the adapter inflate and bind a new row view.
		return list.getAdapter().getView(i, null, list);
	}

	/** The list of the history's tab: 0 mine, 1 Ta's. */
	private static ListView historyList(HistoryRemindManagerActivity history, int tab) {
		// Gives the fragments time to attach before they are searched.
		AppHost.run(300);
		int i = 0;
		for (Fragment f : history.getSupportFragmentManager().getFragments()) {
			// Counts only history fragments in the manager's order; i++ == tab compares before
			// incrementing, so for tab 1 the first fragment leaves i at 1 and the second matches.
			if (f instanceof RemindHistoryManagerFragment && i++ == tab) {
				return ((StickyListHeadersListView) f.getView().findViewById(R.id.slhlv)).getWrappedList();
			}
		}
		throw new AssertionError("no tab " + tab);
	}

	/**
	 * The first dialog fragment whose dialog is showing; its decor view holds the commit and
	 * cancel buttons.
	 */
	private static View confirmDialog(HistoryRemindManagerActivity history) {
		for (Fragment f : history.getSupportFragmentManager().getFragments()) {
			if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
					&& ((DialogFragment) f).getDialog().isShowing()) {
				return ((DialogFragment) f).getDialog().getWindow().getDecorView();
			}
		}
		throw new AssertionError("no dialog shown");
	}
}
