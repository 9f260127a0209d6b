/*
 * A single Robolectric test takes reminders through a full trip with the stub server. Three
 * unsynced rows are saved, and an app start through SplashActivity uploads them. A local deletion
 * is then carried to the server on the next start. Finally the database and preferences are wiped,
 * and the same uid downloads the two remaining reminders back onto the timeline. start() stands
 * for each app launch and waits for MainActivity plus one more second.
 */
package com.cytavel.app.sync;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cytavel.app.AppHost;
import com.cytavel.app.activity.MainActivity;
import com.cytavel.app.activity.SplashActivity;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.timeline.TestReminds;
import com.cytavel.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.cytavel.app.timeline.TestReminds.birthday;
import static com.cytavel.app.timeline.TestReminds.once;
import static com.cytavel.app.timeline.TestReminds.rows;
import static com.cytavel.app.timeline.TestReminds.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reminders not yet synced reach the server when the app starts, a deletion follows them, and a
 * fresh install of the same uid gets them back on its timeline.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobTest {

	/**
	 * The uid is also set as the device id, and the server stores its reminders under it.
	 */
	private static final String UID = "860000000000141";

	@Before
	public void setUp() throws Exception {
		AppHost.newProcess();
		TestReminds.setDeviceId(UID);
	}

	@Test
	public void remindersRoundTripThroughTheServer() throws Exception {
		TestReminds.awayFromMidnight();
		Config.App.guideFinish();
		final StubServer server = StubServer.start();
		// made on this phone, not synced yet
		TestReminds.save(once("买菜", 0), once("开会", 7), birthday("妈妈", 30));
		// All three rows start unsynced, so the first launch has three rows to upload.
		assertEquals(3, rows("isSynch = 0").size());

		start();
		// The upload is done once no row is left with isSynch 0.
		waitFor("the upload", () -> rows("isSynch = 0").isEmpty());
		List<String> ids = new ArrayList<String>();
		for (JSONObject remind : server.reminds(UID)) {
			ids.add(remind.getString("id") + " " + remind.getString("name"));
		}
		List<String> local = new ArrayList<String>();
		for (RemindBean remind : rows(null)) {
			local.add(remind.getId() + " " + remind.getName());
		}
		assertEquals(3, ids.size());
		// Server and device must hold the same ids with the same names, in the same order.
		assertEquals(ids, local);

		RemindDbDao dao = new RemindDbDao(RuntimeEnvironment.getApplication());
		dao.updateRemindStausForDelete(rows("name = '开会'").get(0));
		dao.closeDb();
		// The deletion only reaches the server on a launch, so the app is started again after
		// marking the row.
		start();
		waitFor("the deletion", () -> server.reminds(UID).size() == 2 && rows(null).size() == 2);

		// a fresh install on the same device
		AppHost.newProcess();
		TestReminds.setDeviceId(UID);
		Context app = RuntimeEnvironment.getApplication();
		// Removing the database and clearing both preference files makes this launch look like a
		// fresh install with the same device id.
		app.deleteDatabase("remind.db");
		app.getSharedPreferences(Config.APP_CONFIG, Context.MODE_PRIVATE).edit().clear().commit();
		app.getSharedPreferences(Config.USER, Context.MODE_PRIVATE).edit().clear().commit();
		// Clearing the preferences also cleared the finished guide, so it is marked finished again
		// before launch.
		Config.App.guideFinish();
		MainActivity main = start();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the download", () -> {
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				// The count in the ticker must be 2, the reminders left after the deletion.
				if ("小助手为您成功同步2条提醒".equals(String.valueOf(n.tickerText))) {
					return true;
				}
			}
			return false;
		});
		Map<String, String> groups = TestReminds.groups(main);
		// 开会 was deleted on the server, so only the other two groups come back.
		assertEquals("[买菜, 妈妈生日]", groups.keySet().toString());
		assertTrue(groups.get("买菜").startsWith("今天 "));
		// the downloaded reminders go to the app's own timeline only
		int sent = 0;
		// Every broadcast that carries a "data" extra must be limited to the app's own package.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (intent.hasExtra("data")) {
				assertEquals(app.getPackageName(), intent.getPackage());
				sent++;
			}
		}
		// At least one such broadcast must exist, or the check above would pass on nothing.
		assertTrue(sent > 0);
	}

	private static MainActivity start() {
		AppHost.launch(SplashActivity.class);
		MainActivity main = AppHost.runUntil(MainActivity.class, 5000);
		AppHost.run(1000);
		return main;
	}
}
