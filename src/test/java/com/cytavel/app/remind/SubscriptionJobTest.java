/*
 * Walks the subscription screens under Robolectric against the stub server. Weather, job, QQ Zone
 * and traffic subscriptions are filled in from the main screen and sent. The test then checks the
 * form the server kept under "_form", the local rows and the timeline. Further tests cover each
 * form's refusal when its key field is empty, the mobile check for a Ta copy, and the city file
 * behind the pickers. Screens.device gives each test its own uid, so form and serverId see only
 * that test's subscriptions.
 */
package com.cytavel.app.remind;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toolbar;

import com.cytavel.app.AppHost;
import com.cytavel.app.R;
import com.cytavel.app.activity.MainActivity;
import com.cytavel.app.activity.SelectCityActivity;
import com.cytavel.app.activity.SelectProvinceActivity;
import com.cytavel.app.activity.WeatherRemindActivity;
import com.cytavel.app.activity.remind.AddJobRemindActivity;
import com.cytavel.app.activity.remind.AddQQZoneRemindActivity;
import com.cytavel.app.activity.remind.AddTrafficRemindActivity;
import com.cytavel.app.activity.remind.HotJobActivity;
import com.cytavel.app.activity.remind.RemindType;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.fragment.DatePickerFragment;
import com.cytavel.app.util.CityUtils;
import com.cytavel.app.timeline.TestReminds;
import com.cytavel.app.view.AddressBookEditText;
import com.cytavel.app.view.DoubleTextView;
import com.cytavel.app.view.TipsEditText;
import com.cytavel.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Subscriptions that the server fills in: weather, job postings, QQ Zone and traffic violations. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionJobTest {

	/**
	 * Set by each test; form and serverId read it.
	 */
	private StubServer server;

	@Test
	public void subscribeToWeatherJobsQqZoneAndCar() throws Exception {
		TestReminds.awayFromMidnight();
		server = Screens.device("860000000001101");
		MainActivity main = AppHost.launch(MainActivity.class);

		RemindType.setOnClickListener(main, "天气提醒");
		WeatherRemindActivity weather = AppHost.runUntil(WeatherRemindActivity.class, 3000);
		// Picking a city goes through two screens: the province list starts the city list.
		weather.findViewById(R.id.dtv_city).performClick();
		SelectProvinceActivity province = AppHost.runUntil(SelectProvinceActivity.class, 3000);
		Screens.clickItem((ListView) province.findViewById(R.id.lv_province), "河北");
		SelectCityActivity city = AppHost.runUntil(SelectCityActivity.class, 3000);
		Screens.clickItem((ListView) city.findViewById(R.id.lv_city), "保定");
		// Results are handed back by hand, innermost first: city to province, then province to
		// weather, which then holds the city picked.
		Screens.deliverResult(province, city);
		Screens.deliverResult(weather, province);
		// Hour and minute are passed as separate strings.
		weather.onTimeSet("07", "00");
		weather.commit(null);
		Screens.awaitFinish(weather);

		RemindType.setOnClickListener(main, "招聘提醒");
		AddJobRemindActivity job = AppHost.runUntil(AddJobRemindActivity.class, 3000);
		job.findViewById(R.id.btn_hot_job).performClick();
		final HotJobActivity hot = AppHost.runUntil(HotJobActivity.class, 3000);
		// The hot-job grid fills after the app talks to the server, so the test waits until the
		// wanted cell shows.
		Screens.await(() -> Screens.position((GridView) hot.findViewById(R.id.gv_hot_job), "Java工程师") >= 0);
		Screens.clickItem((GridView) hot.findViewById(R.id.gv_hot_job), "Java工程师");
		hot.commit(null);
		Screens.deliverResult(job, hot);
		((EditText) job.findViewById(R.id.et_job_name)).append(" Android开发");
		// The job field now holds the hot job picked plus the text appended.
		job.commit(null);
		Screens.awaitFinish(job);

		RemindType.setOnClickListener(main, "QQ空间更新提醒");
		AddQQZoneRemindActivity qq = AppHost.runUntil(AddQQZoneRemindActivity.class, 3000);
		((EditText) qq.findViewById(R.id.et_qq_number)).setText("10001");
		qq.commit(null);
		Screens.awaitFinish(qq);

		RemindType.setOnClickListener(main, "交通违章提醒");
		AddTrafficRemindActivity car = AppHost.runUntil(AddTrafficRemindActivity.class, 3000);
		((EditText) car.findViewById(R.id.et_name)).setText("我的车");
		((EditText) car.findViewById(R.id.et_car_number)).setText("冀F12345");
		((TipsEditText) car.findViewById(R.id.et_full_vin)).setText("LSVAM4187C2184847");
		((TipsEditText) car.findViewById(R.id.tet_engine_number)).setText("C21848");
		// Focusing the inspection date field brings up a DatePickerFragment; 300 ms lets it be
		// added before datePicker looks it up.
		car.findViewById(R.id.et_car_check).findViewById(R.id.et_left).requestFocus();
		AppHost.run(300);
		// Committing the picker at its preset value puts today's date into the form, checked below
		// as ts.
		datePicker(car).commit();
		saveByMenu(car);
		Screens.awaitFinish(car);

		// Today in the same pattern the car form's ts is checked against.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
		JSONObject weatherForm = form("1001");
		assertEquals("保定", weatherForm.optString("city"));
		assertEquals("07:00", weatherForm.optString("time"));
		assertEquals("Java工程师 Android开发", form("1006").optString("job"));
		// The job subscription also carries the city picked on the weather screen.
		assertEquals("保定", form("1006").optString("city"));
		assertEquals("10001", form("1012").optString("qq"));
		JSONObject carForm = form("1007");
		assertEquals("冀F12345", carForm.optString("hphm"));
		assertEquals("LSVAM4187C2184847", carForm.optString("classno"));
		assertEquals("C21848", carForm.optString("engineno"));
		assertEquals(today, carForm.optString("ts"));

		ListView timeline = ((StickyListHeadersListView) main.findViewById(R.id.slhlv)).getWrappedList();
		// Each subscription has exactly one local row, with the server's id, marked as push, and
		// shown by name on the main timeline.
		for (String rType : new String[] {"1001", "1006", "1012", "1007"}) {
			List<RemindBean> saved = Screens.local("rType = " + rType);
			assertEquals(1, saved.size());
			RemindBean remind = saved.get(0);
			assertEquals(serverId(rType), remind.getId());
			assertTrue(remind.isPush());
			assertTrue(remind.getName(), Screens.position(timeline, remind.getName()) >= 0);
		}
		// The car row takes its name from the name field, not from the plate.
		assertEquals("我的车", Screens.local("rType = 1007").get(0).getName());

		RemindType.setEditListener(main, Screens.local("rType = 1001").get(0));
		final WeatherRemindActivity edit = AppHost.runUntil(WeatherRemindActivity.class, 3000);
		// the city shows the user's own before the saved subscription arrives; the time only comes with it
		Screens.await(() -> "07:00".equals(((DoubleTextView) edit.findViewById(R.id.det_time)).getRightText()));
		assertEquals("保定", ((DoubleTextView) edit.findViewById(R.id.dtv_city)).getRightText());

		// an edited QQ Zone subscription keeps its row
		RemindType.setEditListener(main, Screens.local("rType = 1012").get(0));
		AddQQZoneRemindActivity qqEdit = AppHost.runUntil(AddQQZoneRemindActivity.class, 3000);
		((EditText) qqEdit.findViewById(R.id.et_qq_number)).setText("10001");
		qqEdit.commit(null);
		Screens.awaitFinish(qqEdit);
		// After the edited QQ Zone form is submitted again, there is still a single local row.
		assertEquals(1, Screens.local("rType = 1012").size());
	}

	@Test
	public void formsRefuseWhatIsMissing() throws Exception {
		server = Screens.device("860000000001102");
		WeatherRemindActivity weather = AppHost.launch(WeatherRemindActivity.class);
		// Each form is submitted empty and refused, with its own toast, by the check on its key
		// field.
		weather.commit(null);
		AppHost.run(300);
		assertEquals("您还没有选城市呢！", ShadowToast.getTextOfLatestToast());

		AddJobRemindActivity job = AppHost.launch(AddJobRemindActivity.class);
		job.commit(null);
		AppHost.run(300);
		assertEquals("职位不能为空", ShadowToast.getTextOfLatestToast());

		AddTrafficRemindActivity car = AppHost.launch(AddTrafficRemindActivity.class);
		saveByMenu(car);
		AppHost.run(300);
		assertEquals("车牌号不能为空", ShadowToast.getTextOfLatestToast());

		AddQQZoneRemindActivity qq = AppHost.launch(AddQQZoneRemindActivity.class);
		qq.commit(null);
		AppHost.run(300);
		assertEquals("QQ号不能为空", ShadowToast.getTextOfLatestToast());
		// None of the refused forms reached the server.
		assertTrue(server.reminds(Config.App.getUid()).isEmpty());

		// for Ta, the mobile is checked: a wrong one is refused, a right one is sent
		((EditText) qq.findViewById(R.id.et_qq_number)).setText("10002");
		((CheckBox) qq.findViewById(R.id.cb_remind_ta)).setChecked(true);
		AddressBookEditText mobile = (AddressBookEditText) qq.findViewById(R.id.abet_ta_mobile);
		// A seven-digit mobile is refused and the form stays open; the full number is then
		// accepted.
		mobile.setText("1380013");
		qq.commit(null);
		AppHost.run(300);
		assertEquals("要提醒人的手机号格式不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(qq.isFinishing());
		mobile.setText("13800138000");
		qq.commit(null);
		Screens.awaitFinish(qq);
		// The Ta mobile goes into the sent form, and the local row is marked isTa 1.
		assertEquals("13800138000", form("1012").optString("taMobile"));
		assertEquals(1, Screens.local("rType = 1012").get(0).getIsTa());
	}

	@Test
	public void citiesComeFromTheCityFile() throws Exception {
		Screens.device("860000000001103");
		// CityUtils reads the file named by SelectProvinceActivity.FILENAME; the first province it
		// lists is 北京.
		CityUtils cities = new CityUtils(RuntimeEnvironment.getApplication(), SelectProvinceActivity.FILENAME);
		List<String> provinces = cities.getProvinces();
		assertEquals("北京", provinces.get(0));
		assertTrue(provinces.contains("河北"));
		assertTrue(cities.getCitys("河北").contains("保定"));
		// an exact name comes before names that only contain the text; spellings are searched too
		assertEquals("保定", cities.search("保定").get(0));
		assertEquals("保定", cities.search("baoding").get(0));
		assertEquals("北京", CityUtils.getSimpleName("北京"));

		// searching on the province screen answers with the city found
		SelectProvinceActivity province = AppHost.launch(SelectProvinceActivity.class);
		((EditText) province.findViewById(R.id.et_search)).setText("bd");
		// Typing "bd" turns the province list into search results, so the row clicked is a city.
		Screens.clickItem((ListView) province.findViewById(R.id.lv_province), "保定");
		// Result code 10 and the "city" extra go back to the caller, and the choice is also stored
		// in Config.App.
		assertEquals(10, shadowOf(province).getResultCode());
		Intent result = shadowOf(province).getResultIntent();
		assertEquals("保定", result.getStringExtra("city"));
		assertEquals("保定", Config.App.getCity());
	}

	/** What the server keeps of the subscription of the type, as it was sent. */
	private JSONObject form(String rType) {
		// The server keeps the submitted form under "_form" on each reminder; the first reminder
		// of the type is used.
		for (JSONObject remind : server.reminds(Config.App.getUid())) {
			if (rType.equals(remind.optString("rType"))) {
				return remind.optJSONObject("_form");
			}
		}
		throw new AssertionError("the server holds no subscription " + rType);
	}

	/**
	 * The server id of the first reminder of the type, or null, which then fails the equality
	 * check in the caller.
	 */
	private String serverId(String rType) {
		for (JSONObject remind : server.reminds(Config.App.getUid())) {
			if (rType.equals(remind.optString("rType"))) {
				return remind.optString("id");
			}
		}
		return null;
	}

	private static DatePickerFragment datePicker(AddTrafficRemindActivity car) {
		// The picker is a support fragment on the car screen; if none is found, the test fails
		// here.
		for (Fragment f : car.getSupportFragmentManager().getFragments()) {
			if (f instanceof DatePickerFragment) {
				return (DatePickerFragment) f;
			}
		}
		throw new AssertionError("no date picker shown");
	}

	/** The toolbar's save item, as the user taps it. */
	private static void saveByMenu(AddTrafficRemindActivity car) {
		((Toolbar) car.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
	}
}
