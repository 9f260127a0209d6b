/*
 * Robolectric test that creates the user's own reminders through their editors, the same way a
 * user does. It uses the custom editor's wheel dialogs, repeat popup and ring picker, the water
 * preset and the shift-alarm editor. It then reads the rows saved with rType 1005 and compares
 * repeat, date, time, start date, sound and next time against values that next() works out with
 * java.time from the moment just before saving. Finally it checks the timeline lists the three
 * names and that reminder management reopens each one in its own editor with its values. The
 * helpers find dialogs by fragment tag, views by exact text and rows by walking parents.
 */
package com.cytavel.app.remind;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cytavel.app.AppHost;
import com.cytavel.app.R;
import com.cytavel.app.activity.MainActivity;
import com.cytavel.app.activity.RemindManagerActivity;
import com.cytavel.app.activity.dialog.SelectRingActivity;
import com.cytavel.app.activity.remind.AddLoopAlarmActivity;
import com.cytavel.app.activity.remind.NewRemindActivity;
import com.cytavel.app.activity.remind.WaterDrinkRemindActivity;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.RingBean;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.timeline.TestReminds;
import com.cytavel.app.ui.picker.wheelview.WheelView;
import com.zcw.togglebutton.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's own reminders: a daily custom one, a shift alarm and a water reminder, each saved with
 * its next time, on the timeline, and opened again in its own editor from reminder management.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnRemindJobTest {

	/**
	 * Runs before each test: a new app process, and the clock moved by
	 * TestReminds.awayFromMidnight.
	 */
	@Before
	public void setUp() throws Exception {
		AppHost.newProcess();
		TestReminds.awayFromMidnight();
		// the app's rings play as short sounds
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	@Test
	public void customShiftAndWaterRemindersAreSavedShownAndEditedInTheirOwnEditors() {
		// Launched first so its timeline tab can be checked once the reminders exist.
		MainActivity main = AppHost.launch(MainActivity.class);

		// a custom reminder from tomorrow at 08:30, every day; nothing in this version opens a new one
		NewRemindActivity custom = AppHost.launch(NewRemindActivity.class);
		((EditText) custom.findViewById(R.id.et_name)).setText("开会");
		LocalDate today = LocalDate.now();
		LocalDate tomorrow = today.plusDays(1);
		custom.findViewById(R.id.btn_date).performClick();
		View date = dialog(custom, "date");
		// Wheel indexes are offsets: the year wheel counts from the current year and month and day
		// are zero-based. On the last day of a year, tomorrow gives year 1, month 0, day 0.
		wheel(date, R.id.wheel_year).setCurrentItem(tomorrow.getYear() - today.getYear());
		wheel(date, R.id.wheel_month).setCurrentItem(tomorrow.getMonthValue() - 1);
		wheel(date, R.id.wheel_day).setCurrentItem(tomorrow.getDayOfMonth() - 1);
		date.findViewById(R.id.btn_commit).performClick();
		assertEquals(tomorrow.toString(), text(custom, R.id.btn_date));
		pickTime(custom, R.id.btn_time, 8, 30);
		custom.findViewById(R.id.det_repeat).performClick();
		// The repeat choices open as a popup window, found through the application's latest popup.
		PopupWindow repeats = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) repeats.getContentView().findViewById(R.id.lv_pop)).performItemClick(null, 1, 1);
		assertEquals("每天", text(custom, R.id.btn_date));
		custom.findViewById(R.id.cb_remind_ta).performClick();
		custom.findViewById(R.id.det_ring).performClick();
		// The ring picker is a separate activity; item 3 of its app rings is chosen.
		SelectRingActivity rings = AppHost.runUntil(SelectRingActivity.class, 5000);
		ListView appRings = (ListView) rings.findViewById(R.id.lv);
		appRings.performItemClick(appRings.getChildAt(3), 3, 3);
		rings.commit(null);
		// The result is handed back to the editor by hand, as Robolectric does not deliver it to
		// the caller.
		shadowOf(custom).receiveResult(rings.getIntent(), shadowOf(rings).getResultCode(), shadowOf(rings).getResultIntent());
		assertTrue(AppHost.texts(custom).contains("滴答"));
		// Taken just before saving; the expected next times are worked out from it.
		LocalDateTime now = LocalDateTime.now();
		custom.commit(null);
		assertTrue(custom.isFinishing());

		// a one-off reminder earlier today is refused
		NewRemindActivity past = AppHost.launch(NewRemindActivity.class);
		// Midnight today is not after the current moment, so the editor must refuse and stay open.
		pickTime(past, R.id.btn_time, 0, 0);
		past.commit(null);
		assertEquals("选择的时间不能小于当前时间", ShadowToast.getTextOfLatestToast());
		assertFalse(past.isFinishing());
		// the 29th of February of a leap year other than this one, picked again from that year
		int leap = today.getYear() / 4 * 4 + 4;
		past.findViewById(R.id.btn_date).performClick();
		date = dialog(past, "date");
		wheel(date, R.id.wheel_year).setCurrentItem(leap - today.getYear());
		// Index 1 is February.
		wheel(date, R.id.wheel_month).setCurrentItem(1);
		date.findViewById(R.id.btn_commit).performClick();
		// The dialog is opened again after committing the year and month, so the day wheel then
		// offers that February's days.
		past.findViewById(R.id.btn_date).performClick();
		date = dialog(past, "date");
		// Index 28 is the 29th.
		wheel(date, R.id.wheel_day).setCurrentItem(28);
		date.findViewById(R.id.btn_commit).performClick();
		assertEquals(leap + "-02-29", text(past, R.id.btn_date));

		// water three times a day, from the presets
		GridView presets = (GridView) past.findViewById(R.id.gv_category);
		// Preset item 1 opens the water editor.
		presets.performItemClick(presets.getChildAt(1), 1, 1);
		WaterDrinkRemindActivity water = AppHost.runUntil(WaterDrinkRemindActivity.class, 5000);
		ListView times = (ListView) water.findViewById(R.id.lv_content);
		for (int i = 0; i < 5; i++) {
			// The top row is deleted each time; the short run lets the list lay out again before
			// the next getChildAt(0). The three times left are the ones asserted below.
			times.getChildAt(0).findViewById(R.id.ibtn_delete).performClick();
			AppHost.run(100);
		}
		water.commit(null);

		// a shift alarm: four days, two on and two off, from today
		AddLoopAlarmActivity shift = AppHost.launch(AddLoopAlarmActivity.class);
		// Adds a day to the cycle, giving four days, all on until toggled.
		shift.findViewById(R.id.ibtn_add).performClick();
		AppHost.run(200);
		ListView days = (ListView) shift.findViewById(R.id.lv_content);
		// Rows 2 and 3 are switched off, leaving the on, on, off, off pattern.
		days.getChildAt(2).findViewById(R.id.toggle_button_on).performClick();
		days.getChildAt(3).findViewById(R.id.toggle_button_on).performClick();
		textView(shift.findViewById(R.id.toolbar), "保存").performClick();
		assertTrue(shift.isFinishing());

		// find() also checks that exactly three own reminders are stored.
		RemindBean meeting = find("开会");
		assertEquals("1 0 08:30", meeting.getRepeat() + " " + meeting.getDate() + " " + meeting.getTime());
		assertEquals(next(now, "08:30"), meeting.getNextTs());
		// The stored sound must resolve to the raw resource of the ring picked above.
		assertEquals("0:3", meeting.getSound());
		assertTrue(RingBean.getSoundUri(meeting.getSound()).toString().endsWith("/" + R.raw.ytx_d4));
		RemindBean drink = find("喝水提醒");
		assertEquals("1 0 17:00 19:00 21:00", drink.getRepeat() + " " + drink.getDate() + " " + drink.getTime());
		assertEquals(next(now, "17:00", "19:00", "21:00"), drink.getNextTs());
		RemindBean loop = find("轮班闹钟");
		assertEquals("6 1 2 3 4 07:00 07:00 0 0", loop.getRepeat() + " " + loop.getDate() + " " + loop.getTime());
		assertEquals(today.toString(), loop.getStartDate());
		LocalDateTime seven = today.atTime(7, 0);
		// Days 1 and 2 of the cycle are on from today, so the next ring is today at 07:00 if now
		// is before it, else tomorrow at 07:00.
		assertEquals(format(now.isBefore(seven) ? seven : seven.plusDays(1)), loop.getNextTs());

		main.findViewById(R.id.rbtn_tab_timeline).performClick();
		AppHost.run(500);
		List<String> timeline = Arrays.asList(AppHost.texts(main).split("\n"));
		// The whole list is put in the message so a failure shows what the timeline held.
		assertTrue(timeline.toString(), timeline.containsAll(Arrays.asList("开会", "喝水提醒", "轮班闹钟")));

		// reminder management opens each in its own editor with its values
		main.findViewById(R.id.rbtn_tab_me).performClick();
		AppHost.run(300);
		main.findViewById(R.id.layout_manager).performClick();
		RemindManagerActivity manager = AppHost.runUntil(RemindManagerActivity.class, 5000);
		edit(manager, "开会");
		NewRemindActivity customEdit = AppHost.runUntil(NewRemindActivity.class, 5000);
		assertEquals("开会", ((EditText) customEdit.findViewById(R.id.et_name)).getText().toString());
		assertEquals("08:30", text(customEdit, R.id.btn_time));
		assertEquals("每天", text(customEdit, R.id.btn_date));
		edit(manager, "喝水提醒");
		WaterDrinkRemindActivity waterEdit = AppHost.runUntil(WaterDrinkRemindActivity.class, 5000);
		assertEquals(3, ((ListView) waterEdit.findViewById(R.id.lv_content)).getAdapter().getCount());
		edit(manager, "轮班闹钟");
		AddLoopAlarmActivity shiftEdit = AppHost.runUntil(AddLoopAlarmActivity.class, 5000);
		ListView cycle = (ListView) shiftEdit.findViewById(R.id.lv_content);
		// The cycle's four days come back as four rows.
		assertEquals(4, cycle.getChildCount());
		String onOff = "";
		for (int i = 0; i < 4; i++) {
			onOff += ((ToggleButton) cycle.getChildAt(i).findViewById(R.id.toggle_button_on)).isToggleOn() ? "1" : "0";
		}
		assertEquals("1100", onOff);
	}

	/**
	 * Scans today, then tomorrow, trying the times in the given ascending order, and returns the
	 * first that is not before now cut to the minute. At 18:20:45 with 17:00 19:00 21:00 it gives
	 * 19:00 today; at 21:30 it gives 17:00 tomorrow; at 08:30:40, 08:30 today still counts. It
	 * throws only when no times are given.
	 */
	private static String next(LocalDateTime now, String... times) {
		for (int day = 0; day < 2; day++) {
			for (String time : times) {
				LocalDateTime at = now.toLocalDate().plusDays(day).atTime(LocalTime.parse(time));
				if (!at.isBefore(now.withSecond(0).withNano(0))) {
					return format(at);
				}
			}
		}
		throw new AssertionError();
	}

	/**
	 * The seconds are zero here, so toString gives yyyy-MM-ddTHH:mm, and replacing T gives the
	 * stored form.
	 */
	private static String format(LocalDateTime at) {
		return at.toString().replace('T', ' ');
	}

	/**
	 * Finds the name anywhere in the window, then climbs parents to the first one that contains a
	 * settings button, which is that reminder's row.
	 */
	private static void edit(Activity manager, String name) {
		View row = textView(manager.getWindow().getDecorView(), name);
		ViewParent parent = row.getParent();
		while (((View) parent).findViewById(R.id.dcbtn_setting) == null) {
			parent = parent.getParent();
		}
		((View) parent).findViewById(R.id.dcbtn_setting).performClick();
	}

	private static void pickTime(FragmentActivity activity, int button, int hour, int minute) {
		activity.findViewById(button).performClick();
		View picker = dialog(activity, "time");
		// The left wheel index is the hour and the right one is the minute.
		wheel(picker, R.id.wheel_left).setCurrentItem(hour);
		wheel(picker, R.id.wheel_right).setCurrentItem(minute);
		picker.findViewById(R.id.btn_commit).performClick();
	}

	private static View dialog(FragmentActivity activity, String tag) {
		// The short run lets the dialog fragment's transaction finish before it is looked up by
		// tag.
		AppHost.run(100);
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		return dialog.getDialog().getWindow().getDecorView();
	}

	private static WheelView wheel(View parent, int id) {
		return (WheelView) parent.findViewById(id);
	}

	/**
	 * Depth-first search for the first TextView whose whole text equals text; returns null if none
	 * matches.
	 */
	private static TextView textView(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = textView(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static RemindBean find(String name) {
		RemindDbDao dao = new RemindDbDao(RuntimeEnvironment.getApplication());
		List<RemindBean> list = dao.findRemindByWhere("isDelete = 0 and rType = '1005'");
		dao.closeDb();
		// Checked on every call: exactly three non-deleted own reminders, so an extra or missing
		// save fails here.
		assertEquals(3, list.size());
		for (RemindBean remind : list) {
			if (name.equals(remind.getName())) {
				return remind;
			}
		}
		throw new AssertionError("not saved: " + name);
	}
}
