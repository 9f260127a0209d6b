package com.cytavel.app.remind;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cytavel.app.AppHost;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.timeline.TestReminds;
import com.cytavel.stub.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** What the reminder job tests share: the device, the server, result delivery and look-ups. */
final class Screens {

	private Screens() {
	}

	/**
	 * A new process on a device with that IMEI (the app's uid when nobody is signed in: each test
	 * takes its own, as the server keeps what it holds for the whole run), and the server.
	 */
	static StubServer device(String imei) throws Exception {
		AppHost.newProcess();
		TestReminds.setDeviceId(imei);
		return StubServer.start();
	}

	/** Hands the result of a finished screen to the screen that started it for a result. */
	static void deliverResult(Activity caller, Activity finished) {
		ShadowActivity shadow = shadowOf(finished);
		shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		// receiveResult calls the caller's onActivityResult; the run lets what that starts finish
		// before the test goes on.
		AppHost.run(200);
	}

	/** Lets the app run until the condition holds (the machine may be slow), at most 10 s. */
	static void await(BooleanSupplier condition) {
		// The deadline is wall time, checked between rounds of 100, so it can be passed by up to
		// one round; a condition that already holds returns without running the app.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			AppHost.run(100);
		}
	}

	/** Lets the app run until the screen closes itself. */
	static void awaitFinish(Activity activity) {
		await(activity::isFinishing);
	}

	/** Clicks the row of an AdapterView that shows the text. */
	static void clickItem(AdapterView<?> list, String text) {
		int i = position(list, text);
		if (i < 0) {
			throw new AssertionError("no row " + text);
		}
		// The row is built fresh rather than taken from the screen, so the click reaches the
		// list's item listener with the adapter's own id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
	}

	/** The position of the row that shows the text, as the list's adapter builds it, or -1. */
	static int position(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every row is built anew with no recycled view. The first match wins, so with two
			// rows of the same text the lower position is returned.
			if (withText(list.getAdapter().getView(i, null, list), text) != null) {
				return i;
			}
		}
		return -1;
	}

	/** The view under root that shows the text, or null. */
	static View withText(View root, String text) {
		// Only the whole text matches, not a part of it.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = withText(g.getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** The reminders of remind.db that are not deleted and match the where clause. */
	static List<RemindBean> local(String where) {
		RemindDbDao dao = new RemindDbDao(RuntimeEnvironment.getApplication());
		// where is joined with " and ", so it has to be a full condition by itself.
		List<RemindBean> list = dao.findRemindByWhere(where + " and isDelete = 0");
		dao.closeDb();
		return list;
	}
}
