/*
 * Walks the first-run guide from SplashActivity through the steps of WelcomeActivity to
 * MainActivity, then reads the saved, undeleted reminders with billstatus 1. The first test checks
 * the birthday and the alarm the guide saves, the birthday synced with the stub server, and that a
 * later start skips the guide. The second stops the server and checks that the birthday stays
 * unsynced while the guide still finishes. The third checks that the next button adds only the
 * suggestions shown. The @After method starts the server again, because the second test leaves it
 * stopped.
 */
package com.cytavel.app.ui;

import android.widget.CheckBox;

import com.cytavel.app.AppHost;
import com.cytavel.app.R;
import com.cytavel.app.activity.MainActivity;
import com.cytavel.app.activity.SplashActivity;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.ui.guide.WelcomeActivity;

import com.cytavel.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** First run: splash, the guide's three steps, then the main screen; a later start skips the guide. */
@RunWith(RobolectricTestRunner.class)
public class GuideJobTest {

	@Before
	public void setUp() throws Exception {
		AppHost.newProcess();
	}

	@After
	public void serverUp() {
		StubServer.start();
	}

	@Test
	public void guideSavesBirthdayAndAlarmThenOpensMain() {
		StubServer server = StubServer.start();
		// The skip button on the suggestions step, so only the guide's own birthday and alarm are
		// added.
		List<RemindBean> saved = walkGuide(R.id.btn_skip_remind);
		RemindBean birthday = find(saved, "1003");
		assertEquals("妈妈", birthday.getName());
		assertEquals(1, birthday.getIsSynch());
		assertNotNull(server.remind(Config.App.getUid(), birthday.getId()));
		RemindBean alarm = find(saved, "1005");
		assertEquals("起床闹钟", alarm.getName());
		// The alarm's days as walkGuide leaves them, after Tuesday is unchecked and Saturday
		// checked.
		assertEquals("1 3 4 5 6", alarm.getDate());
		// Once the guide is done the app no longer counts as a first start, so the launch below
		// must reach MainActivity directly.
		assertFalse(Config.App.isFirstStart());

		AppHost.launch(SplashActivity.class);
		assertNotNull(AppHost.runUntil(MainActivity.class, 5000));
	}

	@Test
	public void serverDownLeavesBirthdayUnsyncedAndGuideGoesOn() {
		// Started and at once stopped, so every request the guide makes fails.
		StubServer.start().stop();
		// 下一步 with no suggestions loaded
		RemindBean birthday = find(walkGuide(R.id.btn_next_remind), "1003");
		assertEquals(0, birthday.getIsSynch());
	}

	@Test
	public void nextAddsOnlyTheFiveSuggestionsShown() {
		StubServer.start();
		String names = "";
		for (RemindBean b : walkGuide(R.id.btn_next_remind)) {
			names += b.getName() + " ";
		}
		// the server's sixth suggestion is not shown
		assertTrue(names, names.contains("圣诞节") && !names.contains("中秋节"));
	}

	/**
	 * Takes the guide's three steps from the splash to the main screen, leaving the suggestions by
	 * remindButton; returns the saved reminders.
	 */
	private static List<RemindBean> walkGuide(int remindButton) {
		// The walk only makes sense on a first start; otherwise the splash would not open the
		// guide.
		assertTrue(Config.App.isFirstStart());
		AppHost.launch(SplashActivity.class);
		WelcomeActivity welcome = AppHost.runUntil(WelcomeActivity.class, 5000);
		assertNotNull(welcome);

		// The same button id sits in two containers, so each lookup is scoped to its parent to
		// press the right one.
		welcome.findViewById(R.id.sl_main).findViewById(R.id.btn_next_birthday).performClick();
		AppHost.run(300);
		welcome.findViewById(R.id.vg_content).findViewById(R.id.btn_next_birthday).performClick();
		// The longer wait lets the suggestions step load before its button is pressed.
		AppHost.run(1000);
		welcome.findViewById(remindButton).performClick();
		AppHost.run(300);
		((CheckBox) welcome.findViewById(R.id.cb_tuesday)).setChecked(false);
		((CheckBox) welcome.findViewById(R.id.cb_saturday)).setChecked(true);
		welcome.findViewById(R.id.btn_finish).performClick();
		assertNotNull(AppHost.runUntil(MainActivity.class, 5000));

		RemindDbDao dao = new RemindDbDao(RuntimeEnvironment.getApplication());
		List<RemindBean> saved = dao.findRemindByWhere("isDelete = 0 and billstatus = 1 ");
		dao.closeDb();
		return saved;
	}

	private static RemindBean find(List<RemindBean> list, String rType) {
		for (RemindBean b : list) {
			if (rType.equals(b.getRType())) {
				return b;
			}
		}
		// Fails with the count of saved reminders when no reminder of the type was saved.
		throw new AssertionError("no reminder of type " + rType + " in " + list.size());
	}
}
