/*
 * Checks that MySettingActivity writes its choices where Config reads them and that the app acts
 * on them; each test starts from a new process. The first test changes vibration, volume and ring,
 * restarts, then checks both Config and the reopened screen. The second switches the
 * notification-bar mode and reads the text of the pinned notification. The third shows that the
 * double-insurance toggle stays disabled until a user registers and logs in on a StubServer, then
 * toggles it and checks the server and the local config. choose opens a setting's choice dialog by
 * its fragment tag, save writes a reminder straight into the database, and pinnedText inflates the
 * pinned notification's views.
 */
package com.cytavel.app.my;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavel.app.AppHost;
import com.cytavel.app.R;
import com.cytavel.app.activity.MySettingActivity;
import com.cytavel.app.activity.dialog.SelectRingActivity;
import com.cytavel.app.activity.remind.RemindType;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.common.HttpEngine;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.timeline.TestReminds;
import com.cytavel.app.util.LocalPicType;
import com.cytavel.stub.StubServer;
import com.zcw.togglebutton.ToggleButton;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings are kept where Config reads them, and the app follows them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Notification id under which the pinned reminder is looked up through the NotificationManager
	 * shadow; null there means nothing is pinned.
	 */
	private static final int PINNED = 268440339;

	private Context app;

	@Before
	public void setUp() throws Exception {
		AppHost.newProcess();
		// Used for Config, the remind DAO and the notification service.
		app = RuntimeEnvironment.getApplication();
		// The device plays every ring it is given (the ring picker plays the one chosen).
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	@Test
	public void vibrationVolumeAndRingAreKeptAfterARestart() throws Exception {
		MySettingActivity settings = AppHost.launch(MySettingActivity.class);
		// Vibration is on in a new process, so the one click below turns it off.
		assertTrue(((ToggleButton) settings.findViewById(R.id.tbtn_vibrate)).isToggleOn());
		settings.findViewById(R.id.tbtn_vibrate).performClick();
		// Row 0 of the volume dialog; after the restart, Config must give 0.3 and the screen must
		// show 小.
		choose(settings, R.id.vg_volume, "volume_status", 0);
		settings.findViewById(R.id.vg_ring).performClick();
		SelectRingActivity rings = AppHost.runUntil(SelectRingActivity.class, 2000);
		// Row 3 of the ring list; Config then stores the ring as 0:3.
		shadowOf((ListView) rings.findViewById(R.id.lv)).performItemClick(3);
		// commit ends the picker with a result, which is handed to the settings screen by hand.
		// The ring label it sets is kept so it can be compared after the restart.
		rings.commit(null);
		shadowOf(settings).receiveResult(rings.getIntent(), shadowOf(rings).getResultCode(),
				shadowOf(rings).getResultIntent());
		String ring = ((TextView) settings.findViewById(R.id.tv_ring_status)).getText().toString();

		// The new process drops in-memory state, so every value below must come from storage.
		AppHost.newProcess();
		assertFalse(Config.App.isVibrate(app));
		assertEquals(0.3f, Config.App.getVolume(), 0.001f);
		assertEquals("0:3", Config.App.getGlobalRing());
		settings = AppHost.launch(MySettingActivity.class);
		assertFalse(((ToggleButton) settings.findViewById(R.id.tbtn_vibrate)).isToggleOn());
		assertEquals("小", ((TextView) settings.findViewById(R.id.tv_volume_status)).getText().toString());
		assertEquals(ring, ((TextView) settings.findViewById(R.id.tv_ring_status)).getText().toString());
	}

	@Test
	public void notificationBarShowsTheNextReminderTodaysOnlyOrNone() throws Exception {
		TestReminds.awayFromMidnight();
		// Only a reminder for tomorrow exists at first.
		save("明天开会", 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		MySettingActivity settings = AppHost.launch(MySettingActivity.class);
		// Mode 0 pins the next reminder whatever its day, so tomorrow's reminder is shown.
		choose(settings, R.id.vg_notify, "notification_bar", 0);
		assertEquals("0", Config.App.getNotificationBarStatus());
		assertTrue(pinnedText(nm).startsWith("明天开会"));

		// Mode 1 pins only today's reminders; with only tomorrow's saved, nothing is pinned.
		choose(settings, R.id.vg_notify, "notification_bar", 1);
		assertEquals("1", Config.App.getNotificationBarStatus());
		assertNull(shadowOf(nm).getNotification(PINNED));
		save("今天取快递", 0);
		// Mode 1 is chosen again after today's reminder is saved, and the pin then shows it.
		choose(settings, R.id.vg_notify, "notification_bar", 1);
		assertTrue(pinnedText(nm).startsWith("今天取快递"));

		// Mode 2 removes the pin and the row reads 不显示.
		choose(settings, R.id.vg_notify, "notification_bar", 2);
		assertEquals("2", Config.App.getNotificationBarStatus());
		assertNull(shadowOf(nm).getNotification(PINNED));
		assertEquals("不显示", ((TextView) settings.findViewById(R.id.tv_notify_status)).getText().toString());
	}

	@Test
	public void doubleInsuranceIsOnlyForALoggedInUserAndKeptOnTheServer() throws Exception {
		// Only this test starts the server.
		StubServer server = StubServer.start();
		MySettingActivity settings = AppHost.launch(MySettingActivity.class);
		ToggleButton toggle = (ToggleButton) settings.findViewById(R.id.tbtn_notify);
		// With no one logged in, the toggle is disabled, a click leaves it off, and no setting
		// reaches the server for the current uid.
		assertFalse(toggle.isEnabled());
		toggle.performClick();
		AppHost.run(1000);
		assertFalse(toggle.isToggleOn());
		assertTrue(server.settings(Config.App.getUid()).isEmpty());

		String mobile = "13800138010";
		// Registers through the stub with the code it issued for this mobile number, logs in, and
		// stores the returned uid and the login flag under Config.USER.
		HttpEngine.getIdentCode(mobile, "1", null, null);
		HttpEngine.register(mobile, server.lastIdentCode(mobile), "secret1", "小明", "北京", "1", "1990-01-01",
				Config.App.getUid(), "");
		JSONObject login = new JSONObject(HttpEngine.login(app, mobile, "secret1"));
		Config.saveConfig(app, Config.USER, "uid", login.getJSONObject("data").getString("uid"));
		Config.saveConfig(app, Config.USER, Config.Key.IS_LOGIN, true);
		// Relaunched so the screen sees the login; double insurance then starts on and enabled.
		settings = AppHost.launch(MySettingActivity.class);
		toggle = (ToggleButton) settings.findViewById(R.id.tbtn_notify);
		assertTrue(toggle.isEnabled());
		assertTrue(toggle.isToggleOn());
		// Turning it off shows the toast, stores "0" on the server and false locally.
		toggle.performClick();
		AppHost.run(1500);
		assertEquals("已关闭双保险", ShadowToast.getTextOfLatestToast());
		assertEquals("0", server.settings(Config.App.getUid()).get("double_insurance"));
		assertFalse(Config.getBooleanConfig(app, Config.USER, Config.Key.DOUBLE_INSURANCE));
		// the screen opened again shows the saved setting
		settings = AppHost.launch(MySettingActivity.class);
		toggle = (ToggleButton) settings.findViewById(R.id.tbtn_notify);
		assertFalse(toggle.isToggleOn());
		// Turning it back on stores "1" and true.
		toggle.performClick();
		AppHost.run(1500);
		assertEquals("1", server.settings(Config.App.getUid()).get("double_insurance"));
		assertTrue(Config.getBooleanConfig(app, Config.USER, Config.Key.DOUBLE_INSURANCE));
		assertTrue(toggle.isToggleOn());
	}

	/** Picks an item of one of the settings' choice dialogs. */
	private static void choose(MySettingActivity settings, int row, String tag, int position) {
		// The row's click shows a DialogFragment found by the given tag; the 300 ms runs let it
		// show and then let the choice take effect.
		settings.findViewById(row).performClick();
		AppHost.run(300);
		DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag(tag);
		shadowOf((ListView) dialog.getDialog().findViewById(R.id.lv)).performItemClick(position);
		AppHost.run(300);
	}

	/** A one-time reminder at 23:59 of today plus the days. */
	private void save(String name, int days) {
		// days 0 gives today and 1 gives tomorrow.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		RemindBean remind = new RemindBean();
		remind.setName(name);
		// With a one-time repeat, the date alone decides which day the reminder falls on.
		remind.setRepeat(RemindBean.Repeat.ONCE);
		remind.setDate(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
		remind.setTime("23:59");
		remind.setRType(RemindType.OTHER.getCode());
		remind.setIcon(LocalPicType.getName(R.drawable.ic_alarm));
		RemindDbDao dao = new RemindDbDao(app);
		assertTrue(dao.saveToRemind(remind, false));
		dao.closeDb();
	}

	/**
	 * Applies the RemoteViews into a spare FrameLayout to get real views and reads tv_content. It
	 * throws if nothing is pinned under PINNED.
	 */
	private String pinnedText(NotificationManager nm) {
		return ((TextView) shadowOf(nm).getNotification(PINNED).contentView.apply(app, new FrameLayout(app))
				.findViewById(R.id.tv_content)).getText().toString();
	}
}
