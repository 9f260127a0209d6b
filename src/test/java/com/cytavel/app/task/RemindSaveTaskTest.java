/*
 * Tests that RemindSaveTask writes the reminder to the local remind table straight away, unsynced
 * and without an id, and that once the app has run it marks the row synced and stores an id the
 * stub server knows. The second test stops the server and checks three things: the festival row
 * stays unsynced, a push-type reminder is not saved at all and a toast is shown, and the server
 * holds neither reminder. setUp starts the stub server, calls AppHost.newProcess, then launches
 * the MainActivity that is passed to each task.
 */
package com.cytavel.app.task;


import com.cytavel.app.AppHost;
import com.cytavel.app.activity.MainActivity;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RDataBean;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** RemindSaveTask: a reminder is kept in remind.db first, then takes the id the server gives it. */
@RunWith(RobolectricTestRunner.class)
public class RemindSaveTaskTest {

	private StubServer server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		AppHost.newProcess();
		main = AppHost.launch(MainActivity.class);
	}


	@Test
	public void savesLocallyThenTakesTheServerId() throws Exception {
		// A one-element array, so the anonymous subclass can set the flag from inside
		// postRemindSuccess.
		final boolean[] posted = {false};
		new RemindSaveTask(festival("f7", "圣诞节"), main) {
			@Override
			protected void postRemindSuccess() {
				posted[0] = true;
			}
		}.execute();
		// Read before the app is let run, so this shows the local save happens before any server
		// reply is handled.
		RemindBean local = saved("f7").get(0);
		assertNull(local.getId());
		assertEquals(0, local.getIsSynch());

		AppHost.run(2000);
		assertTrue(posted[0]);
		local = saved("f7").get(0);
		assertEquals(1, local.getIsSynch());
		// The id now stored locally is the one under which the server keeps a remind whose dId is
		// f7, the id the festival was built with.
		assertEquals("f7", server.remind(Config.App.getUid(), local.getId()).getString("dId"));
	}

	@Test
	public void serverDownKeepsTheLocalReminderUnsyncedAndSavesNoPushOne() {
		// Stopped before the task runs, so its request fails; the finally block starts the server
		// again for what follows.
		server.stop();
		try {
			final boolean[] posted = {false};
			new RemindSaveTask(festival("f1", "元旦"), main) {
				@Override
				protected void postRemindSuccess() {
					posted[0] = true;
				}
			}.execute();
			AppHost.run(2000);
			assertFalse(posted[0]);
			List<RemindBean> local = saved("f1");
			assertEquals(1, local.size());
			assertNull(local.get(0).getId());
			assertEquals(0, local.get(0).getIsSynch());

			// a push reminder exists only with the server's id
			RDataBean car = new RDataBean();
			car.setId("1015");
			car.setRType("1015");
			car.setName("新车上市提醒");
			car.setRepeat("9");
			car.setIcon("1015.png");
			// Unlike the festival at 68, this reminder goes unsaved when the request fails, so no
			// row with dId 1015 may exist.
			new RemindSaveTask(new RemindBean(car), main) {
			}.execute();
			AppHost.run(2000);
			assertTrue(saved("1015").isEmpty());
			assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
		} finally {
			StubServer.start();
		}
		// Checks that neither failed request left a reminder with dId f1 or 1015 on the server.
		for (JSONObject remind : server.reminds(Config.App.getUid())) {
			assertFalse(remind.toString(), "f1".equals(remind.optString("dId")) || "1015".equals(remind.optString("dId")));
		}
	}

	/** A festival item as the server lists it, made a reminder as DataDialogActivity does. */
	private static RemindBean festival(String id, String name) {
		RDataBean data = new RDataBean();
		data.setId(id);
		data.setRType("1004");
		data.setName(name);
		data.setRepeat("4");
		data.setDate("12-25");
		data.setDateType(1);
		data.setIcon("https://images.example/festival/" + id + ".png");
		RemindBean remind = new RemindBean(data);
		remind.setTime("09:00");
		return remind;
	}

	private static List<RemindBean> saved(String dId) {
		RemindDbDao dao = new RemindDbDao(RuntimeEnvironment.getApplication());
		// The dId is put into the where clause as is, and only rows with isDelete 0 are kept.
		List<RemindBean> list = dao.findRemindByWhere("dId = '" + dId + "' and isDelete = 0");
		dao.closeDb();
		return list;
	}
}
