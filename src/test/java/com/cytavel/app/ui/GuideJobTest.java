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

	@Test
	public void guideSavesBirthdayAndAlarmThenOpensMain() {
		assertTrue(Config.App.isFirstStart());
		AppHost.launch(SplashActivity.class);
		WelcomeActivity welcome = AppHost.runUntil(WelcomeActivity.class, 5000);
		assertNotNull(welcome);

		welcome.findViewById(R.id.sl_main).findViewById(R.id.btn_next_birthday).performClick();
		AppHost.run(300);
		welcome.findViewById(R.id.vg_content).findViewById(R.id.btn_next_birthday).performClick();
		AppHost.run(1000);
		welcome.findViewById(R.id.btn_skip_remind).performClick();
		AppHost.run(300);
		((CheckBox) welcome.findViewById(R.id.cb_tuesday)).setChecked(false);
		((CheckBox) welcome.findViewById(R.id.cb_saturday)).setChecked(true);
		welcome.findViewById(R.id.btn_finish).performClick();
		assertNotNull(AppHost.runUntil(MainActivity.class, 5000));

		RemindDbDao dao = new RemindDbDao(RuntimeEnvironment.getApplication());
		List<RemindBean> saved = dao.findRemindByWhere("isDelete = 0 and billstatus = 1 ");
		dao.closeDb();
		RemindBean birthday = find(saved, "1003");
		assertEquals("妈妈", birthday.getName());
		RemindBean alarm = find(saved, "1005");
		assertEquals("起床闹钟", alarm.getName());
		assertEquals("1 3 4 5 6", alarm.getDate());
		assertFalse(Config.App.isFirstStart());

		AppHost.launch(SplashActivity.class);
		assertNotNull(AppHost.runUntil(MainActivity.class, 5000));
	}

	private static RemindBean find(List<RemindBean> list, String rType) {
		for (RemindBean b : list) {
			if (rType.equals(b.getRType())) {
				return b;
			}
		}
		throw new AssertionError("no reminder of type " + rType + " in " + list.size());
	}
}
