package com.cytavel.app.timeline;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytavel.app.AppHost;
import com.cytavel.app.R;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.fragment.TimelineStickyFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.robolectric.Shadows.shadowOf;

/** Reminders as the app saves them, and lookups on the screens that show them. */
public final class TestReminds {

	private TestReminds() {
	}

	/**
	 * The reminders are made relative to today and fall at 23:59: a test that starts in the last
	 * quarter of an hour of the day waits for the next day.
	 */
	public static void awayFromMidnight() throws InterruptedException {
		Calendar now = Calendar.getInstance();
		// From 23:45 on, sleeps until 00:00:01 of the next day; e.g. at 23:50:00.400 it sleeps
		// 601000 ms, the milliseconds being kept on both sides.
		if (now.get(Calendar.HOUR_OF_DAY) == 23 && now.get(Calendar.MINUTE) >= 45) {
			Calendar next = (Calendar) now.clone();
			next.add(Calendar.DATE, 1);
			next.set(Calendar.HOUR_OF_DAY, 0);
			next.set(Calendar.MINUTE, 0);
			next.set(Calendar.SECOND, 1);
			Thread.sleep(next.getTimeInMillis() - now.getTimeInMillis());
		}
	}

	/** The device id the app takes as uid when no one is logged in. */
	public static void setDeviceId(String id) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
	}

	/** yyyy-MM-dd of today plus the days. */
	public static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
	}

	/** A one-off reminder of my own, at 23:59 of today plus the days. */
	public static RemindBean once(String name, int days) {
		RemindBean remind = new RemindBean();
		remind.setName(name);
		remind.setContent(name + "的备注");
		remind.setRepeat("0");
		remind.setDate(day(days));
		remind.setTime("23:59");
		remind.setIcon("ic_custom");
		remind.setRType("1005");
		return remind;
	}

	/** A solar birthday, every year on the month and day of today plus the days. */
	public static RemindBean birthday(String name, int days) {
		RemindBean remind = new RemindBean();
		remind.setName(name);
		// Drops the year: "2026-03-14" becomes "03-14".
		remind.setDate(day(days).substring(5));
		remind.setDateType(1);
		remind.setRelation("2");
		remind.setIcon("ic_mama_head");
		remind.setRType("1003");
		remind.setRepeat("4");
		remind.setTime("09:00");
		return remind;
	}

	/** Saves each reminder as an editor does, one after another (their dId is the time of saving). */
	public static void save(RemindBean... reminds) throws InterruptedException {
		RemindDbDao dao = new RemindDbDao(RuntimeEnvironment.getApplication());
		for (RemindBean remind : reminds) {
			// Saved as unsynced (false), as a local edit is.
			dao.saveToRemind(remind, false);
			// Two ms apart, so no two reminders saved here share a dId.
			Thread.sleep(2);
		}
		dao.closeDb();
	}

	/** The rows of the remind table that match (all when where is null). */
	public static List<RemindBean> rows(String where) {
		RemindDbDao dao = new RemindDbDao(RuntimeEnvironment.getApplication());
		List<RemindBean> rows = dao.findRemindByWhere(where);
		dao.closeDb();
		return rows;
	}

	/** Lets the app run until done holds, for at most 20 s. */
	public static void waitFor(String what, Done done) throws Exception {
		// The condition is checked before the first step, so one that already holds returns at
		// once; otherwise the app runs in 100 ms steps.
		long end = System.currentTimeMillis() + 20000;
		while (!done.done()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no end of " + what);
			}
			AppHost.run(100);
		}
	}

	public interface Done {
		boolean done() throws Exception;
	}

	/** The title of the group each reminder of the timeline falls in, by the name it shows. */
	public static Map<String, String> groups(Activity main) {
		StickyListHeadersListView list = (StickyListHeadersListView) main.findViewById(R.id.slhlv);
		StickyListHeadersAdapter adapter = list.getAdapter();
		// Keeps the timeline's order; a second item with the same full name overwrites the first
		// one's title in place.
		Map<String, String> groups = new LinkedHashMap<String, String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			TimelineStickyFragment.RemindBeanEx item = (TimelineStickyFragment.RemindBeanEx) adapter.getItem(i);
			groups.put(item.remind.getFullName(), item.title);
		}
		return groups;
	}

	/** The texts of the dialogs being shown, one a line. */
	public static String dialogTexts() {
		StringBuilder sb = new StringBuilder();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				sb.append(texts(dialog.getWindow().getDecorView()));
			}
		}
		return sb.toString();
	}

	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// A view that is not visible hides its whole subtree, children included.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Empty TextViews add no line, so lines can be matched between newlines.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** Taps the text in the dialog being shown that shows it. */
	public static void clickInDialog(String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Taps in the first showing dialog that holds the text.
			if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null) {
				click(dialog.getWindow().getDecorView(), text);
				return;
			}
		}
		throw new AssertionError("no dialog shows " + text);
	}

	/** Taps the shown text: the nearest view around it that takes the tap. */
	public static void click(View root, String text) {
		View v = find(root, text);
		// Climbs the parents until one has a click listener; past the root the parent is not a
		// View and the climb ends.
		while (v != null && !v.hasOnClickListeners()) {
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		if (v == null) {
			throw new AssertionError("nothing to tap shows " + text);
		}
		v.performClick();
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The whole text must match; the first match in depth-first order wins.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
