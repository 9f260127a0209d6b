package com.cytavel.app.remind;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cytavel.app.AppHost;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.stub.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** What the reminder job tests share: the device, the server, result delivery and look-ups. */
final class Screens {

	private Screens() {
	}

	/**
	 * A device with that IMEI (the app's uid when nobody is signed in: each test takes its own, as
	 * the server keeps what it holds for the whole run), and the server. The app keeps its
	 * Application in static fields, as a process does; Robolectric makes a new Application for each
	 * test in the same class loader, so they are pointed at it, and singletons made on first use
	 * are dropped.
	 */
	static StubServer device(String imei) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
		for (String holder : new String[] {"com.cytavel.app.app.Config", "com.cytavel.app.app.AppConfig",
				"com.cytavel.app.bean.RingBean", "com.cytavel.app.common.RingEngine",
				"com.cytavel.app.common.TimePickManager"}) {
			Field f = Class.forName(holder).getDeclaredField("context");
			f.setAccessible(true);
			f.set(null, app);
		}
		String[][] singletons = {{"com.cytavel.app.app.Config", "config"},
				{"com.cytavel.app.common.UIEngine", "uiEngine"},
				{"com.cytavel.app.common.RemindWindowManager", "remindWindowManager"},
				{"com.cytavel.app.common.notification.RemindNotificationManager", "mNotificationManager"},
				{"com.cytavel.app.bean.RemindTaskBean", "remindTask"}};
		for (String[] singleton : singletons) {
			Field f = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		return StubServer.start();
	}

	/** Hands the result of a finished screen to the screen that started it for a result. */
	static void deliverResult(Activity caller, Activity finished) {
		ShadowActivity shadow = shadowOf(finished);
		shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		AppHost.run(200);
	}

	/** Lets the app run until the condition holds (the machine may be slow), at most 10 s. */
	static void await(BooleanSupplier condition) {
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
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
	}

	/** The position of the row that shows the text, as the list's adapter builds it, or -1. */
	static int position(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (withText(list.getAdapter().getView(i, null, list), text) != null) {
				return i;
			}
		}
		return -1;
	}

	/** The view under root that shows the text, or null. */
	static View withText(View root, String text) {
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
		List<RemindBean> list = dao.findRemindByWhere(where + " and isDelete = 0");
		dao.closeDb();
		return list;
	}
}
