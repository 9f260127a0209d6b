/*
 * Drives the 提醒Ta flows end to end under Robolectric against a stub server. The first test picks a
 * movie from the film list and sends it from the pop-up. It then writes a custom reminder straight
 * into remind.db, adds a note, and sends it from its detail screen. The second test walks the
 * form's refusals, the "remind me" box, and a type that cannot be sent. Each test gets its own
 * device id through Screens.device, so server.reminds for the current uid holds only that test's
 * reminders. Results are checked on both sides: the server's JSON, and local rows read through
 * Screens.local, which skips deleted rows.
 */
package com.cytavel.app.remind;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavel.app.AppHost;
import com.cytavel.app.R;
import com.cytavel.app.activity.MainActivity;
import com.cytavel.app.activity.RemindTaPopActivity;
import com.cytavel.app.activity.remind.AddRemindTaActivity;
import com.cytavel.app.activity.remind.AddedRemindDetailActivity;
import com.cytavel.app.activity.remind.DataDialogActivity;
import com.cytavel.app.activity.remind.FilmRemindActivity;
import com.cytavel.app.activity.remind.NewRemindActivity;
import com.cytavel.app.activity.remind.RemindType;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.util.LocalPicType;
import com.cytavel.app.timeline.TestReminds;
import com.cytavel.app.view.AddressBookEditText;
import com.cytavel.app.view.DoubleTextView;
import com.cytavel.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 提醒Ta: a movie item and a custom reminder sent to Ta by SMS through the server. */
@RunWith(RobolectricTestRunner.class)
public class RemindTaJobTest {

	/**
	 * The recipient number used in every valid submit; the seven-digit prefix set in
	 * formChecksAndRemindMe is the one refused for its format.
	 */
	private static final String MOBILE = "13800138000";

	/**
	 * Set by each test from Screens.device, and read by onServer and the server loops, so it must
	 * be assigned before any of them runs.
	 */
	private StubServer server;

	@Test
	public void remindTaOfMovieAndOfCustomReminder() throws Exception {
		TestReminds.awayFromMidnight();
		// A distinct IMEI per test: the stub server keeps reminders for the whole run, and the uid
		// comes from the device when nobody is signed in.
		server = Screens.device("860000000001001");
		MainActivity main = AppHost.launch(MainActivity.class);
		RemindType.setOnClickListener(main, "电影提醒");
		FilmRemindActivity film = AppHost.runUntil(FilmRemindActivity.class, 5000);
		// The sticky-header view wraps a plain ListView, and Screens.position needs the
		// AdapterView, hence getWrappedList.
		final ListView list = ((StickyListHeadersListView) film.findViewById(R.id.slhlv)).getWrappedList();
		// The film list fills after the app talks to the server, so the test lets it run, up to 10
		// s, until the row shows up.
		Screens.await(() -> Screens.position(list, "星河彼岸") >= 0);
		int row = Screens.position(list, "星河彼岸");
		// The row's view is built straight from the adapter, so the add button can be clicked
		// without the list being laid out.
		list.getAdapter().getView(row, null, list).findViewById(R.id.ibtn_add_remind).performClick();
		DataDialogActivity dialog = AppHost.runUntil(DataDialogActivity.class, 3000);
		Screens.withText(dialog.findViewById(R.id.select_time), "提醒Ta").performClick();
		RemindTaPopActivity pop = AppHost.runUntil(RemindTaPopActivity.class, 3000);
		// The pop-up opens with "remind me" checked, and the local row checked below is kept with
		// it; the second test unchecks it and finds no row.
		assertTrue(((CheckBox) pop.findViewById(R.id.cb_remind_me)).isChecked());
		((AddressBookEditText) pop.findViewById(R.id.abet_ta_name)).setText("小王");
		((AddressBookEditText) pop.findViewById(R.id.abet_ta_mobile)).setText(MOBILE);
		// The send button is found by its label anywhere in the window, since withText walks the
		// whole decor view.
		Screens.withText(pop.getWindow().getDecorView(), "发送").performClick();
		// Waiting for the pop-up to close lets the upload finish before the server and remind.db
		// are read.
		Screens.awaitFinish(pop);

		JSONObject movie = onServer("m1");
		// isTa "1" and taMobile mark the server copy as sent to Ta.
		assertEquals("1", movie.optString("isTa"));
		assertEquals(MOBILE, movie.optString("taMobile"));
		RemindBean saved = local("dId = 'm1' and rType = 1010");
		// The id the server gave the reminder is stored on the local row, which ties the two
		// copies together.
		assertEquals(movie.optString("id"), saved.getId());
		assertEquals(MOBILE, saved.getTaMobile());

		// A custom reminder is written straight into remind.db, not through the server, dated
		// tomorrow at 08:30 so that its time is still ahead when it is sent.
		RemindBean custom = new RemindBean();
		custom.setRType(RemindType.OTHER.getCode());
		custom.setIcon(LocalPicType.getName(R.drawable.ic_custom));
		custom.setName("带伞");
		custom.setRepeat("0");
		custom.setContent("一次提醒");
		custom.setDateType(1);
		custom.setDate(tomorrow());
		custom.setTime("08:30");
		// Closed right after the save; Screens.local opens and closes its own DAO for each lookup.
		RemindDbDao dao = new RemindDbDao(main);
		dao.saveToRemind(custom);
		dao.closeDb();
		// The row is read back so the detail screen gets the bean as stored, not the one built
		// above.
		AddedRemindDetailActivity.start(main, local("name = '带伞'"));
		AddedRemindDetailActivity detail = AppHost.runUntil(AddedRemindDetailActivity.class, 3000);
		// a note added in its editor shows on the detail
		detail.findViewById(R.id.btn_add_remind).performClick();
		NewRemindActivity edit = AppHost.runUntil(NewRemindActivity.class, 3000);
		((EditText) edit.findViewById(R.id.et_note)).setText("记得带伞");
		// commit takes the clicked View as a click handler would; null is passed because the
		// handler is called directly.
		edit.commit(null);
		// Robolectric does not return results by itself: deliverResult hands the editor's result
		// code and intent to the detail screen, which then shows the note.
		Screens.deliverResult(detail, edit);
		// AppHost.texts serves as both the message and the text searched, so a failure prints
		// everything the screen shows.
		assertTrue(AppHost.texts(detail), AppHost.texts(detail).contains("记得带伞"));
		detail.findViewById(R.id.btn_remind_ta).performClick();
		AddRemindTaActivity ta = AppHost.runUntil(AddRemindTaActivity.class, 3000);
		// The Ta form opens with the reminder's name already in its content field.
		assertEquals("带伞", ((EditText) ta.findViewById(R.id.et_content)).getText().toString());
		((AddressBookEditText) ta.findViewById(R.id.abet_ta_name)).setText("小李");
		((AddressBookEditText) ta.findViewById(R.id.abet_ta_mobile)).setText(MOBILE);
		ta.commit(null);
		Screens.awaitFinish(ta);

		JSONObject sent = null;
		// Scans all of the uid's server reminders and keeps the last one whose name matches and
		// whose isTa is "1".
		for (JSONObject remind : server.reminds(Config.App.getUid())) {
			if ("带伞".equals(remind.optString("name")) && "1".equals(remind.optString("isTa"))) {
				sent = remind;
			}
		}
		assertNotNull(sent);
		assertEquals(MOBILE, sent.optString("taMobile"));
		// Date and time arrive on the server unchanged from the local row.
		assertEquals(tomorrow(), sent.optString("date"));
		assertEquals("08:30", sent.optString("time"));
		RemindBean kept = local("name = '带伞'");
		// The local row is now marked as sent to Ta and carries the server's id.
		assertEquals(1, kept.getIsTa());
		assertEquals(sent.optString("id"), kept.getId());
	}

	@Test
	public void formChecksAndRemindMe() throws Exception {
		TestReminds.awayFromMidnight();
		server = Screens.device("860000000001002");
		AddRemindTaActivity ta = AppHost.launch(AddRemindTaActivity.class);
		// The uid's server count before any submit; every refused submit below must leave it
		// unchanged.
		int before = server.reminds(Config.App.getUid()).size();
		AddressBookEditText name = (AddressBookEditText) ta.findViewById(R.id.abet_ta_name);
		AddressBookEditText mobile = (AddressBookEditText) ta.findViewById(R.id.abet_ta_mobile);
		EditText content = (EditText) ta.findViewById(R.id.et_content);
		name.setText("小王");

		// With only the name filled, the mobile check fires first; each refusal shows its own
		// toast and leaves the screen open.
		assertRefused(ta, "要提醒人的手机号不能为空哦！");
		mobile.setText("1380013");
		assertRefused(ta, "要提醒人的手机号格式不正确");
		mobile.setText(MOBILE);
		// monthly, refused twice: the picked date is kept for the next submit
		((DoubleTextView) ta.findViewById(R.id.det_repeat)).setSelected(4);
		assertRefused(ta, "不想说点什么吗");
		assertRefused(ta, "不想说点什么吗");
		content.setText("交房租");
		// A date already past: everything else is filled, so the date check is what refuses it.
		ta.onDateSet("2020", "01", "15");
		assertRefused(ta, "选择的时间不能小于当前时间");
		assertEquals(before, server.reminds(Config.App.getUid()).size());

		// "remind me too" unchecked, here and in the popup: the server reminds Ta, nothing is kept
		// on the device
		ta.onDateSet(tomorrow().substring(0, 4), tomorrow().substring(5, 7), tomorrow().substring(8, 10));
		ta.commit(null);
		Screens.awaitFinish(ta);
		// The server gains exactly one reminder.
		assertEquals(before + 1, server.reminds(Config.App.getUid()).size());
		assertNull(localOrNull("name = '交房租'"));
		// A movie reminder built in memory only; the pop-up is started with it directly, without
		// the film list.
		RemindBean movie = new RemindBean();
		movie.setRType(RemindType.MOVIE.getCode());
		movie.setDId("m2");
		movie.setName("长安夜行");
		movie.setIcon("https://images.example/movie/m2.jpg");
		movie.setRepeat("0");
		movie.setDate("2026-12-25");
		movie.setTime("09:00");
		RemindTaPopActivity.start(ta, movie);
		RemindTaPopActivity pop = AppHost.runUntil(RemindTaPopActivity.class, 3000);
		((CheckBox) pop.findViewById(R.id.cb_remind_me)).setChecked(false);
		((AddressBookEditText) pop.findViewById(R.id.abet_ta_mobile)).setText(MOBILE);
		pop.commit(null);
		Screens.awaitFinish(pop);
		// With the box unchecked, the server copy carries remindMe "0".
		assertEquals("0", onServer("m2").optString("remindMe"));
		assertNull(localOrNull("dId = 'm2'"));

		// a TV item cannot be sent to Ta: the type's own toast, and no screen opens
		RemindBean tv = new RemindBean();
		tv.setRType(RemindType.TV.getCode());
		tv.setName("长河");
		// setRemindTaListener handles the TV type itself: it shows a toast and starts no activity.
		RemindType.setRemindTaListener(ta, tv);
		assertEquals("该提醒过于频繁，快告诉小伙伴自己下载客户端提醒吧！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(ta).getNextStartedActivity());
	}

	/**
	 * Submits, runs the app 300 ms for the toast, then checks the latest toast and that the screen
	 * stays open; only the latest toast is compared, so the same message twice still passes.
	 */
	private static void assertRefused(AddRemindTaActivity ta, String message) {
		ta.commit(null);
		AppHost.run(300);
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertTrue(!ta.isFinishing());
	}

	/**
	 * Finds the uid's server reminder by the dId the app sent; a missing one fails the test
	 * instead of returning null.
	 */
	private JSONObject onServer(String dId) {
		for (JSONObject remind : server.reminds(Config.App.getUid())) {
			if (dId.equals(remind.optString("dId"))) {
				return remind;
			}
		}
		throw new AssertionError("the server holds no reminder " + dId);
	}

	/**
	 * The first non-deleted local row that matches the clause; the failure message carries the
	 * clause.
	 */
	private static RemindBean local(String where) {
		List<RemindBean> list = Screens.local(where);
		assertTrue("remind.db holds no reminder where " + where, !list.isEmpty());
		return list.get(0);
	}

	/**
	 * Same lookup as local, but gives null for no match, for the checks that nothing was kept.
	 */
	private static RemindBean localOrNull(String where) {
		List<RemindBean> list = Screens.local(where);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Adding one to DAY_OF_MONTH rolls over month and year ends.
	 */
	private static String tomorrow() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
	}
}
