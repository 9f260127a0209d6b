package com.cytavel.app;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as a device would: the main looper and the clock advance together,
 * background tasks run on their own threads, and each activity or service that the app starts is
 * created in turn.
 */
public final class AppHost {

	/**
	 * Grows for the whole JVM, so no two tests share a device id.
	 */
	private static int phones;

	private AppHost() {
	}

	/**
	 * The app keeps its Application in static fields, as a process does on a device; Robolectric
	 * makes a new Application for each test in the same class loader, so each test points them at it.
	 */
	public static void newProcess() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Each test is a new phone with its own IMEI, the uid of a user who has not logged in, so the
		// server stand-in (one per JVM) holds nothing of it yet.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId(String.format("8612345678%05d", ++phones));
		// Each of these classes keeps the Application in a static field named context.
		String[] holders = {"com.cytavel.app.app.Config", "com.cytavel.app.app.AppConfig",
				"com.cytavel.app.bean.RingBean", "com.cytavel.app.common.RingEngine",
				"com.cytavel.app.common.TimePickManager"};
		for (String holder : holders) {
			Field f = Class.forName(holder).getDeclaredField("context");
			f.setAccessible(true);
			f.set(null, app);
		}
		// Singletons made on first use, holding an earlier Application or an earlier run's state.
		String[][] singletons = {{"com.cytavel.app.app.Config", "config"},
				{"com.cytavel.app.common.UIEngine", "uiEngine"},
				{"com.cytavel.app.common.RemindWindowManager", "remindWindowManager"},
				{"com.cytavel.app.common.notification.RemindNotificationManager", "mNotificationManager"},
				{"com.cytavel.app.bean.RemindTaskBean", "remindTask"},
				{"com.cytavel.app.activity.remind.RemindHelper", "helper"}};
		for (String[] singleton : singletons) {
			Field f = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
			f.setAccessible(true);
			// Null so the next use creates a fresh instance against the new Application.
			f.set(null, null);
		}
	}

	/** Lets the app run for about the given time, starting what it asks to start. */
	public static Activity run(long millis) {
		Activity last = null;
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Advances the looper's clock 20ms, then sleeps 20ms of real time so background
			// threads keep pace.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// At most one service and one activity are started per step.
			Activity a = startNext();
			if (a != null) {
				last = a;
			}
		}
		// The last activity started, or null if none was.
		return last;
	}

	/** Runs until the app starts an activity of the given class, or the time is up. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T runUntil(Class<T> cls, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Only the last activity of each 50ms slice is checked; a wanted one followed by
			// another in the same slice is missed.
			Activity a = run(50);
			if (cls.isInstance(a)) {
				return (T) a;
			}
		}
		return null;
	}

	public static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		// Runs tasks posted during setup, so the returned activity has its first frame's work
		// done.
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	private static Activity startNext() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadow = shadowOf(app);
		Intent service = shadow.getNextStartedService();
		// Intents without a component are dropped, not started.
		if (service != null && service.getComponent() != null) {
			startService(service);
		}
		Intent intent = shadow.getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return launch(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void startService(Intent intent) {
		try {
			Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Service.class);
			// flags 0, startId 1.
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts that the screen shows, one a line. */
	public static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// Skips INVISIBLE and GONE views with all their children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				sb.append(t.toString().trim()).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/** The shown text view under v whose trimmed text is text, or null. */
	public static View find(View v, String text) {
		// Trimmed exact match; isShown also needs every ancestor visible. First match in
		// depth-first order.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim()) && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Writes a PNG of the activity's window. */
	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// At least 1 because createBitmap rejects zero sizes before layout.
		int w = Math.max(root.getWidth(), 1);
		int h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
