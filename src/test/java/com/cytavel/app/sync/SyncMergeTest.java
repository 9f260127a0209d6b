/*
 * Robolectric tests of how one SyncService round merges the server's reminders with the device's
 * rows. The main test sets up a mixed state: four reminders uploaded by hand as if from another
 * phone, then local rows that are synced, unsynced, new and deleted. It runs one round with the
 * stub stopped and checks that nothing changes. It then runs a second round with the stub up and
 * checks the merged rows and the one notification. The helpers post an upload, start the service,
 * and reduce server JSON or local beans to sorted names.
 */
package com.cytavel.app.sync;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.cytavel.app.AppHost;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.common.HttpEngine;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.service.SyncService;
import com.cytavel.app.timeline.TestReminds;
import com.cytavel.app.util.BeanUtils;
import com.cytavel.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.cytavel.app.timeline.TestReminds.birthday;
import static com.cytavel.app.timeline.TestReminds.once;
import static com.cytavel.app.timeline.TestReminds.rows;
import static com.cytavel.app.timeline.TestReminds.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** How a sync round merges the server's reminders with the device's. */
@RunWith(RobolectricTestRunner.class)
public class SyncMergeTest {

	/**
	 * A uid of its own keeps these server reminders apart from SyncJobTest's.
	 */
	private static final String UID = "860000000000142";

	@Before
	public void setUp() throws Exception {
		AppHost.newProcess();
		TestReminds.setDeviceId(UID);
	}

	/**
	 * Restarts the stub after each test, since the main test stops it partway through.
	 */
	@After
	public void serverUp() {
		StubServer.start();
	}

	@Test
	public void roundKeepsRowsTheDeviceHasAndDropsItsDeletions() throws Exception {
		StubServer server = StubServer.start();
		RemindBean shopping = once("买菜", 0);
		RemindBean meeting = once("开会", 7);
		RemindBean mother = birthday("妈妈", 30);
		RemindBean dentist = once("看牙", 3);
		// Each bean gets a fixed dId, which identifies the reminder in the upload and on both
		// sides.
		shopping.setDId("1450000000001");
		meeting.setDId("1450000000002");
		mother.setDId("1450000000003");
		dentist.setDId("1450000000004");
		// sent from another phone of the same uid
		JSONArray sent = new JSONObject(HttpEngine.post("https://api.appserver.example/app/uploadData.json",
				upload(UID, shopping, meeting, mother, dentist))).getJSONArray("data");
		// on this phone: 买菜 and 看牙 came down before, 妈妈 went up but the app did not get to mark it
		// synced, 取快递 and 扔垃圾 are new; then 看牙 and 扔垃圾 are deleted
		shopping.setId(sent.getJSONObject(0).getString("id"));
		// 买菜 and 看牙 take the ids the server gave at indexes 0 and 3, matching their upload order,
		// and are marked synced as if they had come down before.
		shopping.setIsSynch(1);
		dentist.setId(sent.getJSONObject(3).getString("id"));
		dentist.setIsSynch(1);
		// 妈妈 is saved unsynced and without a server id, so the server already has it while the
		// device will send it again.
		TestReminds.save(shopping, mother, dentist, once("取快递", 1), once("扔垃圾", 2));
		RemindDbDao dao = new RemindDbDao(RuntimeEnvironment.getApplication());
		dao.updateRemindStausForDelete(rows("name = '看牙'").get(0));
		dao.updateRemindStausForDelete(rows("name = '扔垃圾'").get(0));
		dao.closeDb();

		// the server cannot be reached: the rows stay as they are, the deleted ones marked
		server.stop();
		// The service must stop itself after the failed round, which is the signal to go on.
		final SyncService failed = sync();
		waitFor("the failed upload", () -> shadowOf(failed).isStoppedBySelf());
		// The four unsynced rows are the two new ones, 妈妈 and 看牙; a synced row that is later
		// deleted is counted among them.
		assertEquals("[取快递, 妈妈, 扔垃圾, 看牙]", names(rows("isSynch = 0"), false).toString());
		assertEquals("[扔垃圾, 看牙]", names(rows("isDelete = 1"), false).toString());
		// The server still holds the four uploaded reminders, untouched by the failed round.
		assertEquals("[买菜, 妈妈, 开会, 看牙]", names(server.reminds(UID), false).toString());

		server = StubServer.start();
		sync();
		waitFor("the download", () -> !notifications().isEmpty());
		// Exactly one reminder is new to this device, 开会, which was on the server only.
		assertEquals("[小助手为您成功同步1条提醒]", notifications().toString());
		// 看牙 and 扔垃圾 are gone, and 妈妈 is kept once, with no second copy.
		assertEquals("[买菜, 取快递, 妈妈, 开会]", names(rows(null), false).toString());
		// Each synced row must carry the same server id as the server's reminder with its name.
		assertEquals(names(server.reminds(UID), true), names(rows("isSynch = 1"), true));
	}

	@Test
	public void aServerReminderKeepsItsVolume() throws Exception {
		// A volume of 0.5 in the server's JSON must reach the bean; the delta is 0, so it must
		// match exactly.
		assertEquals(0.5f, BeanUtils.getBean("{\"name\": \"开会\", \"volume\": 0.5}", RemindBean.class).getVolume(), 0f);
	}

	private static SyncService sync() {
		// Creates the service and starts one command with flags 0 and start id 1, then returns the
		// instance so the caller can watch it stop.
		return Robolectric.buildService(SyncService.class).create().startCommand(0, 1).get();
	}

	/**
	 * The request fields are uid and the reminders as a JSON array string; no server id is sent,
	 * so the server assigns one to each.
	 */
	private static Map<String, String> upload(String uid, RemindBean... reminds) throws Exception {
		JSONArray data = new JSONArray();
		for (RemindBean remind : reminds) {
			data.put(new JSONObject().put("rType", remind.getRType()).put("name", remind.getName())
					.put("dId", remind.getDId()).put("repeat", remind.getRepeat()).put("date", remind.getDate())
					.put("dateType", remind.getDateType()).put("time", remind.getTime()).put("icon", remind.getIcon()));
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("data", data.toString());
		return params;
	}

	/** The tickers of the sync notifications posted. */
	private static List<String> notifications() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> tickers = new ArrayList<String>();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// Only tickers starting with 小助手 count, so other notifications are ignored.
			if (String.valueOf(n.tickerText).startsWith("小助手")) {
				tickers.add(String.valueOf(n.tickerText));
			}
		}
		return tickers;
	}

	/** The names, each with its server id when withId, sorted. */
	private static List<String> names(List<?> reminds, boolean withId) throws Exception {
		List<String> names = new ArrayList<String>();
		for (Object remind : reminds) {
			String name;
			String id;
			// Server reminders arrive as JSONObject and local rows as RemindBean, and both are
			// reduced to the same "name id" text, so the two sides can be compared.
			if (remind instanceof JSONObject) {
				name = ((JSONObject) remind).getString("name");
				id = ((JSONObject) remind).getString("id");
			} else {
				name = ((RemindBean) remind).getName();
				id = ((RemindBean) remind).getId();
			}
			names.add(withId ? name + " " + id : name);
		}
		// Sorting removes any difference in order between the server list and the database list.
		Collections.sort(names);
		return names;
	}

}
