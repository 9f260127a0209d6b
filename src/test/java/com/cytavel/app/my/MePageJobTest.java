package com.cytavel.app.my;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cytavel.app.AppHost;
import com.cytavel.app.R;
import com.cytavel.app.activity.AboutActivity;
import com.cytavel.app.activity.FeedbackActiviy;
import com.cytavel.app.activity.HistoryRemindManagerActivity;
import com.cytavel.app.activity.LoginActivity;
import com.cytavel.app.activity.MainActivity;
import com.cytavel.app.activity.MyCoinActivity;
import com.cytavel.app.activity.MyMessageActivity;
import com.cytavel.app.activity.MySettingActivity;
import com.cytavel.app.activity.RemindManagerActivity;
import com.cytavel.app.activity.my.HelpActivity;
import com.cytavel.app.activity.remind.RemindType;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.service.PushRemindService;
import com.cytavel.app.util.LocalPicType;
import com.cytavel.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me page: its rows open their screens; settings, about and feedback. */
@RunWith(RobolectricTestRunner.class)
public class MePageJobTest {

	@Before
	public void setUp() throws Exception {
		AppHost.newProcess();
		// Marked before any screen is launched in this test.
		Config.App.guideFinish();
	}

	@Test
	public void meRowsOpenTheirScreensAndSettingsAboutAndFeedbackWork() throws Exception {
		StubServer server = StubServer.start();
		Context app = RuntimeEnvironment.getApplication();
		RemindBean remind = new RemindBean();
		remind.setName("交房租");
		remind.setRepeat(RemindBean.Repeat.EVERY_MONTH);
		remind.setDate("15");
		remind.setTime("09:00");
		remind.setRType(RemindType.OTHER.getCode());
		remind.setIcon(LocalPicType.getName(R.drawable.ic_alarm));
		RemindDbDao dao = new RemindDbDao(app);
		dao.saveToRemind(remind);
		dao.closeDb();
		// Gives the saved reminder time to reach the reminder service before the notification bar
		// is checked.
		AppHost.run(1000);
		// The reminder service pins the next reminder in the notification bar.
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(268440339));
		MainActivity main = AppHost.launch(MainActivity.class);
		((RadioButton) main.findViewById(R.id.rbtn_tab_me)).setChecked(true);
		AppHost.run(300);
		// Nothing has been pushed yet, so no count is shown.
		assertEquals(View.GONE, main.findViewById(R.id.tv_news_count).getVisibility());
		((RadioButton) main.findViewById(R.id.rbtn_tab_timeline)).setChecked(true);
		// Two messages pushed while another tab is shown: the me page counts them until 我的消息
		// is opened.
		for (String id : new String[] {"M1", "M2"}) {
			// Two pushes with distinct ids. The count checked below is 2.
			app.startService(new Intent(app, PushRemindService.class).putExtra("push", new JSONObject().put("type", "5")
					.put("id", id).put("barTitle", "系统消息").put("barContent", "新版本上线了").toString()));
			AppHost.run(300);
		}
		((RadioButton) main.findViewById(R.id.rbtn_tab_me)).setChecked(true);
		AppHost.run(300);
		// No user is logged in, so the not-logged-in row is the one shown. It opens LoginActivity.
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_data_unlogin).getVisibility());
		// Counts the one monthly reminder saved above.
		assertEquals("(1个)", ((TextView) main.findViewById(R.id.tv_remind_count)).getText().toString());
		assertEquals("2", ((TextView) main.findViewById(R.id.tv_news_count)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_news_count).getVisibility());
		open(main, R.id.layout_data_unlogin, LoginActivity.class);
		open(main, R.id.layout_manager, RemindManagerActivity.class);
		open(main, R.id.layout_history, HistoryRemindManagerActivity.class);
		open(main, R.id.layout_help, HelpActivity.class);
		// 我的消息 is opened before the count is checked, and opening it clears the count.
		open(main, R.id.layout_message, MyMessageActivity.class);
		assertEquals(View.GONE, main.findViewById(R.id.tv_news_count).getVisibility());
		Activity coin = open(main, R.id.layout_coin, MyCoinActivity.class);
		// A new user starts with 0 coins.
		assertTrue(AppHost.texts(coin).contains("你有0云币,每次提醒Ta一次扣除1云币"));
		MySettingActivity settings = open(main, R.id.layout_setting, MySettingActivity.class);

		// Notification bar hidden: the pinned notification goes.
		settings.findViewById(R.id.vg_notify).performClick();
		AppHost.run(300);
		DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("notification_bar");
		// Item 2 of the notification bar dialog is 不显示.
		shadowOf((ListView) dialog.getDialog().findViewById(R.id.lv)).performItemClick(2);
		AppHost.run(300);
		assertEquals("不显示", ((TextView) settings.findViewById(R.id.tv_notify_status)).getText().toString());
		// Hiding the bar removes the notification pinned earlier.
		assertNull(shadowOf(nm).getNotification(268440339));

		AboutActivity about = open(settings, R.id.layout_about, AboutActivity.class);
		assertEquals("版本 1.3.1", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

		settings.feedback(null);
		FeedbackActiviy feedback = AppHost.runUntil(FeedbackActiviy.class, 2000);
		// An empty send is tried first. The server count is taken only after it, so only the
		// filled send is counted below.
		feedback.send(null);
		AppHost.run(500);
		assertEquals("不打算写点东西吗？", ((TextView) feedback.findViewById(R.id.tv_feedback)).getHint().toString());
		int before = server.feedbacks().size();
		((EditText) feedback.findViewById(R.id.tv_feedback)).setText("希望能按农历重复");
		((EditText) feedback.findViewById(R.id.et_contact)).setText("13800138000");
		feedback.send(null);
		AppHost.run(1500);
		assertEquals("谢谢你的反馈", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
		// Exactly one new feedback, stored at index before.
		assertEquals(before + 1, server.feedbacks().size());
		assertEquals("希望能按农历重复", server.feedbacks().get(before).optString("content"));
		// The feedback carries the app's uid even though no user is logged in.
		assertEquals(Config.App.getUid(), server.feedbacks().get(before).optString("uid"));
	}

	/**
	 * Clicks the row on from and waits up to 3 seconds for the screen. A failure names the missing
	 * screen.
	 */
	private static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
		from.findViewById(row).performClick();
		T opened = AppHost.runUntil(screen, 3000);
		assertNotNull(screen.getSimpleName(), opened);
		return opened;
	}
}
