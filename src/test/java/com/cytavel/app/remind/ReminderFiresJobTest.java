/*
 * Follows a reminder from save to ring under Robolectric, with shadowed alarms, notifications and
 * media. Saving a daily reminder pins a notification and schedules the service's own wake-up.
 * Moving the main looper forward brings up the ring screen: one button snoozes it through an
 * RTC_WAKEUP alarm, the other closes it, leaving a history row and the next day's time. A second
 * test feeds the push service JSON to add, change and delete a reminder and to post a message. A
 * third test checks the notification's sound and vibration defaults. setUp starts a new process
 * and the stub server, marks the guide done, and makes every created MediaPlayer playable and
 * tracked.
 */
package com.cytavel.app.remind;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavel.app.AppHost;
import com.cytavel.app.R;
import com.cytavel.app.activity.MainActivity;
import com.cytavel.app.activity.MessageDialogActivity;
import com.cytavel.app.activity.MyMessageActivity;
import com.cytavel.app.activity.MyMessageDetailActivity;
import com.cytavel.app.activity.RemindActivity;
import com.cytavel.app.activity.remind.RemindType;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.RemindHistoryBean;
import com.cytavel.app.bean.RemindShowBean;
import com.cytavel.app.common.notification.RemindNotificationManager;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.service.PushRemindService;
import com.cytavel.app.util.LocalPicType;
import com.cytavel.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A reminder fires: alarm service, alarm screen with ring and snooze, history, pinned bar; pushes. */
@RunWith(RobolectricTestRunner.class)
public class ReminderFiresJobTest {
	private Context app;
	private RemindDbDao dao;
	/**
	 * Every MediaPlayer the app creates, in creation order, so the last one is the ring just
	 * started.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void setUp() throws Exception {
		AppHost.newProcess();
		StubServer.start();
		Config.App.guideFinish();
		app = RuntimeEnvironment.getApplication();
		dao = new RemindDbDao(app);
		// The device plays every ring it is given.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Alarms fire by themselves as the clock passes them; the setting is static, so tearDown
		// turns it off again.
		ShadowAlarmManager.setAutoSchedule(true);
	}

	@After
	public void tearDown() {
		ShadowAlarmManager.setAutoSchedule(false);
		dao.closeDb();
	}

	@Test
	public void dailyReminderRingsOnTimeSnoozesAndMovesToTomorrow() throws Exception {
		Calendar due = Calendar.getInstance();
		// Two minutes ahead, so the service's first wake-up comes before the due minute.
		due.add(Calendar.MINUTE, 2);
		String dueTs = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(due.getTime());
		RemindBean remind = new RemindBean();
		remind.setName("喝水");
		remind.setContent("该喝水了");
		remind.setRepeat(RemindBean.Repeat.EVERY_DAY);
		remind.setTime(dueTs.substring(11));
		remind.setRType(RemindType.OTHER.getCode());
		remind.setIcon(LocalPicType.getName(R.drawable.ic_alarm));
		assertTrue(dao.saveToRemind(remind));
		// Saving opens MessageDialogActivity within 3 s; the test only needs it to have opened.
		assertNotNull(AppHost.runUntil(MessageDialogActivity.class, 3000));

		// The pinned notification names the next reminder and opens the main screen.
		Notification pinned = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(268440339);
		// The notification's RemoteViews are inflated into a throwaway parent to read the text it
		// shows.
		TextView content = (TextView) pinned.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.tv_content);
		assertTrue(content.getText().toString(), content.getText().toString().startsWith("喝水"));
		assertEquals("com.cytavel.app.activity.MainActivity",
				shadowOf(pinned.contentIntent).getSavedIntent().getComponent().getClassName());

		// The service wakes itself before the reminder is due; nothing shows until the clock gets there.
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The wake-up is in elapsed-realtime terms, so it is measured against SystemClock; due is
		// under 2 minutes away, hence the broad range.
		long wait = shadowOf(am).peekNextScheduledAlarm().getTriggerAtMs() - SystemClock.elapsedRealtime();
		assertTrue("" + wait, wait > 20000 && wait < 150000);
		// Runs to one second short of the wake-up, when no ring screen may show; one more second
		// brings it up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait - 1000));
		assertNull(AppHost.runUntil(RemindActivity.class, 500));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		RemindActivity screen = AppHost.runUntil(RemindActivity.class, 3000);
		assertNotNull(screen);
		assertEquals("喝水", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		// The time, without the date when that is today.
		assertTrue(dueTs.endsWith(((TextView) screen.findViewById(R.id.tv_time)).getText().toString()));
		// The newest player is the ring, and it must be playing.
		assertTrue(players.get(players.size() - 1).isPlaying());
		// The app is opened while it rings: the timeline recomputes every reminder.
		AppHost.launch(MainActivity.class);

		// Snooze: the screen comes back, ringing, after a minute.
		screen.findViewById(R.id.btn_left).performClick();
		// btn_left is the snooze: a toast, the screen closes, and a wall-clock RTC_WAKEUP alarm is
		// set.
		assertEquals("1分钟后再次提醒", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		ShadowAlarmManager.ScheduledAlarm snooze = null;
		// Keeps the last scheduled RTC_WAKEUP alarm as the snooze.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			if (alarm.getType() == AlarmManager.RTC_WAKEUP) {
				snooze = alarm;
			}
		}
		long snoozeIn = snooze.getTriggerAtMs() - System.currentTimeMillis();
		// Within 5 s of one minute, measured against the wall clock.
		assertTrue("" + snoozeIn, snoozeIn > 55000 && snoozeIn <= 60000);
		// Fired by hand, so the clock need not be moved a full minute.
		shadowOf(am).fireAlarm(snooze);
		screen = AppHost.runUntil(RemindActivity.class, 3000);
		assertEquals("喝水", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(players.get(players.size() - 1).isPlaying());
		// btn_right closes the ring screen for good.
		screen.findViewById(R.id.btn_right).performClick();
		assertTrue(screen.isFinishing());

		List<RemindHistoryBean> history = dao.findRemindHistoryByWhere(" 1=1 ");
		// The snooze writes no history: one row in all, for the due minute, marked on time.
		assertEquals(1, history.size());
		assertEquals(dueTs, history.get(0).getTs());
		assertEquals("已准时提醒", history.get(0).getDefer());
		// The next time is the due minute plus one day.
		Calendar tomorrow = (Calendar) due.clone();
		tomorrow.add(Calendar.DATE, 1);
		RemindBean saved = dao.findRemindByWhere(" 1=1 ").get(0);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(tomorrow.getTime()), saved.getNextRTs());
	}

	@Test
	public void pushesAddChangeAndDeleteRemindersAndAMessageOpensFromItsNotification() throws Exception {
		// Type 2 adds a reminder: the local row is found by dId, takes mId as its id, and gets a
		// nextRTs on day 15 at 09:00.
		push(new JSONObject().put("type", "2").put("mId", "9001").put("dId", "D9001")
				.put("rType", RemindType.OTHER.getCode()).put("name", "交房租").put("repeat", RemindBean.Repeat.EVERY_MONTH)
				.put("date", "15").put("time", "09:00").put("icon", LocalPicType.getName(R.drawable.ic_alarm))
				.put("barTitle", "新提醒").put("barContent", "已为你添加：交房租"));
		RemindBean added = dao.findRemindByWhere(" dId = 'D9001' ").get(0);
		assertEquals("9001", added.getId());
		assertEquals("09:00", added.getTime());
		assertTrue(added.getNextRTs().endsWith("-15 09:00"));

		// Type 3 changes the row found by dId: both the day and the time move.
		push(new JSONObject().put("type", "3").put("dId", "D9001").put("rType", RemindType.OTHER.getCode())
				.put("date", "20").put("time", "10:30").put("barTitle", "提醒已更新").put("barContent", "交房租改到20日"));
		RemindBean changed = dao.findRemindByWhere(" dId = 'D9001' ").get(0);
		assertEquals("10:30", changed.getTime());
		assertTrue(changed.getNextRTs().endsWith("-20 10:30"));

		// Type 4 deletes: no row with that dId comes back afterwards.
		push(new JSONObject().put("type", "4").put("dId", "D9001").put("rType", RemindType.OTHER.getCode())
				.put("barTitle", "提醒已删除").put("barContent", "交房租已删除"));
		assertTrue(dao.findRemindByWhere(" dId = 'D9001' ").isEmpty());

		// Type 5 is a message: replaying its notification's tap intent opens the detail, with the
		// title and body on separate lines.
		push(new JSONObject().put("type", "5").put("id", "M1").put("rType", RemindType.OTHER.getCode())
				.put("barTitle", "系统消息").put("barContent", "云提醒新版本上线了"));
		List<Notification> notifications = shadowOf((NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// The newest notification is the message's.
		Intent tap = shadowOf(notifications.get(notifications.size() - 1).contentIntent).getSavedIntent();
		MyMessageDetailActivity detail = AppHost.launch(MyMessageDetailActivity.class, tap);
		assertTrue(AppHost.texts(detail).contains("系统消息\n云提醒新版本上线了"));

		// The message is also listed, and its first row opens the same detail.
		MyMessageActivity messages = AppHost.launch(MyMessageActivity.class);
		assertTrue(AppHost.texts(messages).contains("系统消息"));
		shadowOf((ListView) messages.findViewById(R.id.lv_message)).performItemClick(0);
		detail = AppHost.runUntil(MyMessageDetailActivity.class, 2000);
		assertTrue(AppHost.texts(detail).contains("云提醒新版本上线了"));
	}

	@Test
	public void aNotificationSoundsItsOwnRingOrTheDefaultAndVibratesAsSet() {
		RemindNotificationManager rnm = RemindNotificationManager.getInstance(app);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		RemindShowBean bean = new RemindShowBean();
		bean.setName("喝水");
		// With no ring of its own and vibration left at its default, the notification uses both
		// the default sound and the default vibration.
		rnm.showCustomNotification(bean, null);
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE,
				shadowOf(nm).getNotification(rnm.getCurrentNotificationId()).defaults);
		// vibration switched off, then a reminder with its own ring
		Config.getDefaultSharedPreferences(app).edit().putBoolean(Config.Key.IS_VIBRATION, false).commit();
		// A ring of its own replaces the default sound, and with vibration off, neither default
		// flag is set.
		bean.setSound("0:1");
		rnm.showCustomNotification(bean, null);
		assertEquals(0, shadowOf(nm).getNotification(rnm.getCurrentNotificationId()).defaults);
	}

	/** What the push SDK did on a device: starts the service with the pushed JSON. */
	private void push(JSONObject json) {
		// The JSON goes in as the "push" string extra; 500 ms lets the service handle it before
		// remind.db is read.
		app.startService(new Intent(app, PushRemindService.class).putExtra("push", json.toString()));
		AppHost.run(500);
	}
}
