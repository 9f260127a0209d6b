/*
 * Walks the birthday feature through its screens against a StubServer and a new process. One test
 * commits the Renren import before any friend loads. The other opens the birthday category from
 * the find tab and checks that an empty name is refused. It then uses the photo and template
 * pickers, adds a lunar and a solar birthday through DatePickerActivity, and waits for the server
 * ids to come back. Last, it checks the list and the detail, and a rename that the detail, the
 * database, the server and the timeline must all follow. deliver passes screen results back by
 * hand, and reminds, find and server read the local rows and the stub's records for the current
 * uid.
 */
package com.cytavel.app.remind;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavel.app.AppHost;
import com.cytavel.app.R;
import com.cytavel.app.activity.BirthdayRenRenActivity;
import com.cytavel.app.activity.DatePickerActivity;
import com.cytavel.app.activity.MainActivity;
import com.cytavel.app.activity.remind.AddBirthdayRemindSelf;
import com.cytavel.app.activity.remind.AddedBirthdayRemindDetailActivity;
import com.cytavel.app.activity.remind.BirthdayMainActivity;
import com.cytavel.app.activity.remind.BirthdaySmsMouldActivity;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.timeline.TestReminds;
import com.cytavel.app.ui.picker.DatePickerView;
import com.cytavel.app.ui.picker.wheelview.WheelView;
import com.cytavel.app.util.Lunar;
import com.cytavel.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Birthdays from the category list: add a solar and a lunar one, see the detail, rename one.
 */
@RunWith(RobolectricTestRunner.class)
public class BirthdayJobTest {

	@Before
	public void setUp() throws Exception {
		AppHost.newProcess();
		TestReminds.awayFromMidnight();
		// Later calls to StubServer.start in this class are used to reach this same server's
		// records.
		StubServer.start();
	}

	@Test
	public void renrenImportCommittedBeforeAnyFriendLoadsCloses() {
		// no one is signed in to Renren: the friend list never loads
		BirthdayRenRenActivity renren = AppHost.launch(BirthdayRenRenActivity.class);
		AppHost.run(300);
		// commit with nothing loaded still finishes the screen.
		renren.commit(null);
		assertTrue(renren.isFinishing());
	}

	@Test
	public void addSolarAndLunarBirthdaysSeeAndRenameOne() {
		MainActivity main = AppHost.launch(MainActivity.class);
		main.findViewById(R.id.rbtn_tab_find).performClick();
		AppHost.run(300);
		((ViewPager) main.findViewById(R.id.vp_find)).setCurrentItem(1);
		AppHost.run(300);
		RecyclerView categories = (RecyclerView) main.findViewById(R.id.recycler_find_category);
		assertEquals("生日提醒", text(categories.getChildAt(0), R.id.tv_category_name));
		categories.getChildAt(0).performClick();
		BirthdayMainActivity home = AppHost.runUntil(BirthdayMainActivity.class, 5000);

		// no name: refused, nothing saved
		home.onClickRightButton(null);
		AddBirthdayRemindSelf add = AppHost.runUntil(AddBirthdayRemindSelf.class, 5000);
		// commit with an empty name shows the toast, and no row with rType 1003 is saved.
		add.commit(null);
		assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(0, reminds().size());

		// a gallery item that its provider does not find leaves the photo as it is
		add.findViewById(R.id.iv_header).performClick();
		// Item 0 of the photo dialog starts a picker for a result; the result returned points at a
		// media row the provider does not have.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));

		// blessing templates: after a second pick only its box stays ticked
		add.findViewById(R.id.det_sms_mould).performClick();
		BirthdaySmsMouldActivity mould = AppHost.runUntil(BirthdaySmsMouldActivity.class, 5000);
		ListView templates = (ListView) mould.findViewById(R.id.lv_temple);
		// The templates load asynchronously, so the list is polled until at least two rows exist.
		Screens.await(() -> templates.getChildCount() > 1);
		templates.performItemClick(templates.getChildAt(0), 0, 0);
		templates.performItemClick(templates.getChildAt(1), 1, 1);
		AppHost.run(100);
		assertFalse(((CheckBox) templates.getChildAt(0).findViewById(R.id.cb)).isChecked());
		assertTrue(((CheckBox) templates.getChildAt(1).findViewById(R.id.cb)).isChecked());
		mould.finish();

		// lunar: 1960, 八月十五
		setText(add, R.id.abet_ta_name, "妈妈");
		add.findViewById(R.id.rbtn_lunar).performClick();
		DatePickerActivity picker = AppHost.runUntil(DatePickerActivity.class, 5000);
		DatePickerView dpv = (DatePickerView) picker.findViewById(R.id.dpv);
		((WheelView) dpv.getChildAt(0)).setCurrentItem(1960 - 1901);
		((WheelView) dpv.getChildAt(1)).setCurrentItem(8 - 1);
		((WheelView) dpv.getChildAt(2)).setCurrentItem(15 - 1);
		// The wheels above are zero-based: year 1960 is item 1960 - 1901, month 8 is item 7, and
		// day 15 is item 14.
		picker.findViewById(R.id.btn_commit).performClick();
		// The test runs the screens itself, so the picker's result is handed back by hand before
		// the birthday text is read.
		deliver(add, picker);
		assertEquals("一九六零年八月十五", text(add, R.id.tv_birthday));
		add.commit(null);
		AppHost.run(1000);

		// solar: the picker's default date 1990-01-01; the server answers after the list has shown
		// it, as over a slow network, and it is renamed below
		home.onClickRightButton(null);
		add = AppHost.runUntil(AddBirthdayRemindSelf.class, 5000);
		setText(add, R.id.abet_ta_name, "爸爸");
		add.findViewById(R.id.view_birthday).performClick();
		picker = AppHost.runUntil(DatePickerActivity.class, 5000);
		picker.findViewById(R.id.btn_commit).performClick();
		deliver(add, picker);
		// Holding the server's monitor while committing keeps its answer back until the list
		// already shows 爸爸; the monitor is released once it does.
		synchronized (StubServer.start()) {
			add.commit(null);
			Screens.await(() -> AppHost.texts(home).contains("爸爸"));
		}
		// Both rows must carry isSynch 1, meaning the server's ids were written back, before their
		// ids are compared with the server's.
		waitForServerIds(2);

		LocalDate today = LocalDate.now();
		// The solar birthday is 1 January: it is today if today is 1 January, and otherwise 1
		// January of next year.
		LocalDate dadNext = today.withDayOfYear(1).isBefore(today) ? today.withDayOfYear(1).plusYears(1) : today;
		// Lunar 8-15 of this year if it has not passed yet, otherwise next year's.
		LocalDate mumNext = nextLunar(today, 8, 15);
		RemindBean dad = find("爸爸");
		assertEquals("1990-01-01", dad.getDate());
		assertEquals(1, dad.getDateType());
		assertEquals(dadNext + " 08:00", dad.getNextTs());
		RemindBean mum = find("妈妈");
		assertEquals("1960-08-15", mum.getDate());
		assertEquals(2, mum.getDateType());
		assertEquals(mumNext + " 08:00", mum.getNextTs());
		assertEquals("1960-08-15", server(mum.getId()).optString("date"));
		assertEquals("2", server(mum.getId()).optString("dateType"));

		// the list, nearest first; the detail of the solar one
		String list = AppHost.texts(home);
		// The list is ordered by next date, so 爸爸 comes first exactly when its date is the earlier
		// one.
		assertTrue(list, list.indexOf("爸爸") < list.indexOf("妈妈") == dadNext.isBefore(mumNext));
		// Age is the year of the next lunar birthday minus 1960; 天秤 is the sign of that solar day,
		// as the rules test checks for 1960-08-15.
		assertTrue(list, list.contains("一九六零年八月十五 " + (mumNext.getYear() - 1960) + "岁 天秤座"));
		ListView lv = (ListView) home.findViewById(R.id.lv_birthday);
		// The solar row's index follows the same order.
		int dadRow = dadNext.isBefore(mumNext) ? 0 : 1;
		lv.performItemClick(lv.getChildAt(dadRow), dadRow, dadRow);
		AddedBirthdayRemindDetailActivity detail = AppHost.runUntil(AddedBirthdayRemindDetailActivity.class, 5000);
		assertEquals("爸爸生日", text(detail, R.id.tv_name));
		assertEquals((dadNext.getYear() - 1990) + "岁", text(detail, R.id.tv_age));
		assertEquals("公历", text(detail, R.id.tv_calendar));
		assertEquals("蛇", text(detail, R.id.tv_zodiac));
		assertEquals("摩羯", text(detail, R.id.tv_cons));
		// tv_day shows the days from today to the next birthday, which is 0 on 1 January.
		assertEquals(String.valueOf(ChronoUnit.DAYS.between(today, dadNext)), text(detail, R.id.tv_day));

		// rename it: the detail, the list, the server and the timeline follow
		detail.findViewById(R.id.btn_add_remind).performClick();
		AddBirthdayRemindSelf edit = AppHost.runUntil(AddBirthdayRemindSelf.class, 5000);
		// The edit screen shows the saved solar date in its full form.
		assertEquals("1990年01月01日", text(edit, R.id.tv_birthday));
		setText(edit, R.id.abet_ta_name, "老爸");
		edit.commit(null);
		AppHost.run(1000);
		// The edited result goes back to the detail. The id, the row count and the server count
		// staying the same shows that the rename updated the row rather than adding one.
		deliver(detail, edit);
		AddedBirthdayRemindDetailActivity edited = AppHost.runUntil(AddedBirthdayRemindDetailActivity.class, 5000);
		assertEquals("老爸生日", text(edited, R.id.tv_name));
		assertEquals(2, reminds().size());
		assertEquals(dad.getId(), find("老爸").getId());
		assertEquals("老爸", server(dad.getId()).optString("name"));
		assertEquals(2, StubServer.start().reminds(Config.App.getUid()).size());
		assertTrue(AppHost.texts(home).contains("老爸"));
		main.findViewById(R.id.rbtn_tab_timeline).performClick();
		AppHost.run(500);
		// The texts are split into lines so that 爸爸生日 must be gone as a whole line, not only as
		// part of 老爸生日.
		List<String> timeline = Arrays.asList(AppHost.texts(main).split("\n"));
		assertTrue(timeline.toString(), timeline.contains("老爸生日") && timeline.contains("妈妈生日") && !timeline.contains("爸爸生日"));
	}

	private static LocalDate nextLunar(LocalDate today, int month, int day) {
		// Starts at last year so no occurrence is missed, and returns the first plain-month
		// occurrence on or after today.
		for (int year = today.getYear() - 1; ; year++) {
			int[] solar = Lunar.lunarToSolar(year, month, day, false);
			LocalDate date = LocalDate.of(solar[0], solar[1], solar[2]);
			if (!date.isBefore(today)) {
				return date;
			}
		}
	}

	/**
	 * Polls up to 100 times, with 100 ms of run time each, until the sum of isSynch over the live
	 * rows equals count; otherwise it fails.
	 */
	private static void waitForServerIds(int count) {
		for (int i = 0; i < 100; i++) {
			int synced = 0;
			for (RemindBean remind : reminds()) {
				synced += remind.getIsSynch();
			}
			if (synced == count) {
				return;
			}
			AppHost.run(100);
		}
		throw new AssertionError("the server's ids were not written back");
	}

	/**
	 * Finds the stub's record for the current uid by id; fails if there is none.
	 */
	private static JSONObject server(String id) {
		for (JSONObject remind : StubServer.start().reminds(Config.App.getUid())) {
			if (id.equals(remind.optString("id"))) {
				return remind;
			}
		}
		throw new AssertionError("not on the server: " + id);
	}

	/**
	 * Returns the first live birthday row with that name and requires it to have an id.
	 */
	private static RemindBean find(String name) {
		for (RemindBean remind : reminds()) {
			if (name.equals(remind.getName())) {
				assertNotNull(remind.getId());
				return remind;
			}
		}
		throw new AssertionError("not saved: " + name);
	}

	private static List<RemindBean> reminds() {
		RemindDbDao dao = new RemindDbDao(RuntimeEnvironment.getApplication());
		// Only live rows with rType 1003 are read.
		List<RemindBean> list = dao.findRemindByWhere("isDelete = 0 and rType = '1003'");
		dao.closeDb();
		return list;
	}

	/**
	 * The given view wraps the EditText with id et_left.
	 */
	private static void setText(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id).findViewById(R.id.et_left)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Overload for a plain view, such as a category row.
	 */
	private static String text(android.view.View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Hands the result of a finished screen back to the one that started it. */
	private static void deliver(Activity caller, Activity callee) {
		// receiveResult needs the callee's starting intent, result code and data; without this
		// call the caller never sees the result.
		ShadowActivity shadow = shadowOf(callee);
		shadowOf(caller).receiveResult(callee.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
	}
}
