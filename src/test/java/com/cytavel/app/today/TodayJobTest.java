package com.cytavel.app.today;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RatingBar;

import com.cytavel.app.AppHost;
import com.cytavel.app.R;
import com.cytavel.app.activity.MainActivity;
import com.cytavel.app.app.Config;
import com.cytavel.app.util.StringUtils;
import com.cytavel.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The today page of MainActivity: the day's fortune, star birthdays, history and movies, day by day. */
@RunWith(RobolectricTestRunner.class)
public class TodayJobTest {

	private StubServer server;
	private JSONObject saved;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// each test is a new process: Config keeps the Application of the first one in a static
		Field context = Config.class.getDeclaredField("context");
		context.setAccessible(true);
		context.set(null, RuntimeEnvironment.getApplication());
		saved = new JSONObject(server.data().toString());
		// a device has an IMEI; the app sends it as uid when no one is logged in
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000051");
	}

	@After
	public void tearDown() throws Exception {
		server.data().put("today", saved.get("today"));
		server.data().put("content", saved.get("content"));
	}

	@Test
	public void showsTodayThenNextDay() throws Exception {
		LocalDate today = LocalDate.now();
		LocalDate tomorrow = today.plusDays(1);
		JSONObject data = server.data();
		JSONObject todayData = data.getJSONObject("today");
		// fortune of the default constellation (8, 处女座) today only
		todayData.getJSONObject("fortunes").put(today.toString(),
				new JSONObject().put("8", new JSONObject().put("summary", "处女座：今天宜整理").put("level", "4")));
		todayData.getJSONArray("historys")
				.put(new JSONObject().put("date", today.toString().substring(5)).put("year", "1901").put("title", "今天的旧事"))
				.put(new JSONObject().put("date", tomorrow.toString().substring(5)).put("year", "1902").put("title", "明天的旧事"));
		todayData.getJSONArray("starBirthdays")
				.put(new JSONObject().put("name", "今日寿星").put("icon", "star/s1.jpg").put("birthday", today.minusYears(30).toString()));
		data.getJSONObject("content").getJSONObject("1010").getJSONArray("data")
				.put(new JSONObject().put("id", "m9").put("name", "明日首映").put("icon", "movie/m9.jpg").put("tCode", "2")
						.put("repeat", "0").put("date", tomorrow.toString()).put("dateType", "1").put("time", "09:00"));

		MainActivity main = AppHost.launch(MainActivity.class);
		main.findViewById(R.id.rbtn_tab_today).performClick();
		waitForContent(main);
		String texts = AppHost.texts(main);
		assertTrue(texts, texts.contains(StringUtils.toLocalDate(today.toString())));
		assertTrue(texts, texts.contains("处女座：今天宜整理"));
		assertEquals(4f, ((RatingBar) main.findViewById(R.id.rbar_today_cons)).getRating(), 0f);
		assertTrue(texts, texts.contains("今日寿星\n30岁"));
		assertTrue(texts, texts.contains("1901\n今天的旧事"));
		assertFalse(texts, texts.contains("明天的旧事"));

		main.findViewById(R.id.tv_next).performClick();
		waitForContent(main);
		texts = AppHost.texts(main);
		assertTrue(texts, texts.contains(StringUtils.toLocalDate(tomorrow.toString())));
		assertTrue(texts, texts.contains("1902\n明天的旧事"));
		assertTrue(texts, texts.contains("明日首映"));
		assertFalse(texts, texts.contains("今天的旧事"));
		assertFalse(texts, texts.contains("处女座：今天宜整理"));
	}

	@Test
	public void stepsAcrossMonthEnd() {
		LocalDate today = LocalDate.now();
		MainActivity main = AppHost.launch(MainActivity.class);
		main.findViewById(R.id.rbtn_tab_today).performClick();
		AppHost.run(100);
		// back as many days as the day of the month: the last day of the month before
		for (int i = 0; i < today.getDayOfMonth(); i++) {
			main.findViewById(R.id.tv_prev).performClick();
			AppHost.run(20);
		}
		LocalDate lastOfMonthBefore = today.withDayOfMonth(1).minusDays(1);
		assertEquals(StringUtils.toLocalDate(lastOfMonthBefore.toString()), title(main));
		main.findViewById(R.id.tv_next).performClick();
		AppHost.run(20);
		assertEquals(StringUtils.toLocalDate(today.withDayOfMonth(1).toString()), title(main));
		waitForContent(main);
	}

	private static String title(MainActivity main) {
		return ((android.widget.TextView) main.findViewById(R.id.tv_today_and_festival)).getText().toString();
	}

	/** Runs until the shown day's data has loaded. */
	private static void waitForContent(MainActivity main) {
		for (int i = 0; i < 100; i++) {
			AppHost.run(50);
			if (main.findViewById(R.id.vg_content).getVisibility() == View.VISIBLE) {
				break;
			}
		}
		assertEquals(View.VISIBLE, main.findViewById(R.id.vg_content).getVisibility());
	}
}
