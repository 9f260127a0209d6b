/*
 * Robolectric tests that drive the app's subscription screens against a StubServer started before
 * each test, then check the results in three places: the list's StickyRemindAdapter, the local
 * remind database read through RemindDbDao, and the reminders the stub stores per uid. setUp
 * copies the server's data before any test edits it, and tearDown puts its "content" back, so a
 * date changed for one test does not reach the next. The helpers at the end build and save
 * RemindBean rows, run where-clause queries, and read the added and not-added ids out of a list
 * screen's adapter.
 */
package com.cytavel.app.subscribe;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.cytavel.app.AppHost;
import com.cytavel.app.R;
import com.cytavel.app.activity.CategoryRemindActivity;
import com.cytavel.app.activity.CommonAddRemindActivity;
import com.cytavel.app.activity.MainActivity;
import com.cytavel.app.activity.StarRemindActivity;
import com.cytavel.app.activity.TimePickerActivity;
import com.cytavel.app.adapter.StarAdapter;
import com.cytavel.app.activity.remind.DataDialogActivity;
import com.cytavel.app.activity.remind.FilmRemindActivity;
import com.cytavel.app.activity.remind.RemindDialogActivity;
import com.cytavel.app.activity.remind.RemindType;
import com.cytavel.app.activity.remind.StickyRemindAdapter;
import com.cytavel.app.activity.remind.TVRemindActivity;
import com.cytavel.app.activity.remind.YCHRemindActivity;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RDataBean;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.ui.picker.wheelview.WheelView;
import com.cytavel.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Subscribing to the server's content of a type: the type's list, adding an item, cancelling it. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeJobTest {

	private StubServer server;
	/**
	 * Snapshot of the stub's data, taken before the test runs.
	 */
	private JSONObject saved;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// Copied through its JSON text, so later puts into server.data() leave the snapshot as it
		// was.
		saved = new JSONObject(server.data().toString());
		AppHost.newProcess();
	}


	@After
	public void tearDown() throws Exception {
		// Only the "content" key is restored, which is the part opensMoviesAddsOneAndCancelsIt
		// changes; other keys stay as the test left them.
		server.data().put("content", saved.get("content"));
	}

	/** A star's row, recycled for a star not yet added, can be chosen. */
	@Test
	public void recycledStarRowTakesItsNewStarsState() {
		RDataBean added = new RDataBean();
		added.setIsAdd("1");
		RDataBean notAdded = new RDataBean();
		notAdded.setIsAdd("0");
		// The first star is already added and the second is not, so the two rows need different
		// states.
		StarAdapter stars = new StarAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(added, notAdded));
		// A fresh row is built for the added star, with no convertView.
		View row = stars.getView(0, null, null);
		// The same row is passed back as convertView for the star that is not added, as a ListView
		// does when it scrolls.
		stars.getView(1, row, null);
		// The radio button must be enabled again, so the disabled state from the added star must
		// not carry over to the recycled row.
		assertTrue(((RadioButton) row.findViewById(R.id.rbtn_add)).isEnabled());
	}

	@Test
	public void opensMoviesAddsOneAndCancelsIt() throws Exception {
		// the movie comes out in ten days
		JSONArray movies = server.data().getJSONObject("content").getJSONObject("1010").getJSONArray("data");
		// A date ten days ahead keeps m1 still to come; addedItemsComeFromRemindDb shows that a
		// past-dated reminder is not listed as added.
		movies.getJSONObject(0).put("date", LocalDate.now().plusDays(10).toString());
		MainActivity main = AppHost.launch(MainActivity.class);
		main.findViewById(R.id.rbtn_tab_find).performClick();
		AppHost.run(500);
		ListView categories = (ListView) main.findViewById(R.id.recycler_find_category);
		// The movie category's row is found by its label in category_name, so the test does not
		// depend on the order of the array.
		int movie = Arrays.asList(main.getResources().getStringArray(R.array.category_name)).indexOf("电影提醒");
		// A row is built from the adapter and clicked directly, so the test does not need the list
		// to lay out on screen.
		categories.getAdapter().getView(movie, null, categories).performClick();
		// Waits up to 5000 ms for the movie list to open; the result is null if it never does,
		// which the next assert catches.
		FilmRemindActivity film = AppHost.runUntil(FilmRemindActivity.class, 5000);
		assertNotNull(film);
		AppHost.run(1000);
		assertTrue(AppHost.texts(film).contains("星河彼岸"));

		// The add button of an item that is not yet added opens DataDialogActivity to choose a
		// time.
		addButton(film, "星河彼岸").performClick();
		DataDialogActivity dialog = AppHost.runUntil(DataDialogActivity.class, 5000);
		AppHost.find(dialog.getWindow().getDecorView(), "当天9点").performClick();
		AppHost.run(2000);
		// After the choice, all three stores must agree: the adapter, the local row with isDelete
		// 0, and the server row found under the local row's id.
		List<RemindBean> added = adapter(film).getReminds();
		assertEquals(1, added.size());
		assertEquals("m1", added.get(0).getDId());
		assertTrue(AppHost.texts(film).contains("已添加的提醒"));
		RemindBean local = reminds("dId = 'm1' and isDelete = 0").get(0);
		assertEquals("m1", server.remind(Config.App.getUid(), local.getId()).getString("dId"));
		// The new reminder must also appear on the main screen's timeline tab.
		main.findViewById(R.id.rbtn_tab_timeline).performClick();
		AppHost.run(500);
		assertTrue(AppHost.texts(main).contains("星河彼岸"));

		// On an item that is already added, the same button opens RemindDialogActivity instead of
		// the time dialog.
		addButton(film, "星河彼岸").performClick();
		RemindDialogActivity cancel = AppHost.runUntil(RemindDialogActivity.class, 5000);
		cancel.findViewById(R.id.btn_cancel_remind).performClick();
		AppHost.run(2000);
		assertTrue(adapter(film).getReminds().isEmpty());
		assertFalse(AppHost.texts(film).contains("已添加的提醒"));
		assertTrue(reminds("dId = 'm1' and isDelete = 0").isEmpty());
		// The server answers null for an id it no longer holds, so the cancel reached the server
		// as well as the local database.
		assertNull(server.remind(Config.App.getUid(), local.getId()));
		assertFalse(AppHost.texts(main).contains("星河彼岸"));

		// another time, 提前2天 19:30, from the time picker: its editor reopens on it and keeps it
		addButton(film, "星河彼岸").performClick();
		dialog = AppHost.runUntil(DataDialogActivity.class, 5000);
		// "其他时间" leads on to TimePickerActivity instead of a preset time.
		AppHost.find(dialog.getWindow().getDecorView(), "其他时间").performClick();
		TimePickerActivity picker = AppHost.runUntil(TimePickerActivity.class, 5000);
		((WheelView) picker.findViewById(R.id.wheel_day)).setCurrentItem(2);
		((WheelView) picker.findViewById(R.id.wheel_time)).setCurrentItem(39);
		AppHost.find(picker.getWindow().getDecorView(), "确定").performClick();
		// Robolectric does not return a finished activity's result to its caller by itself, so the
		// picker's result code and intent are handed to the dialog here.
		shadowOf(dialog).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		AppHost.run(2000);
		RemindBean other = reminds("dId = 'm1' and isDelete = 0").get(0);
		// Day item 2 and time item 39 must be stored as moveUpDay "2" and time "19:30".
		assertEquals("2 19:30", other.getMoveUpDay() + " " + other.getTime());
		// Editing the saved reminder must reopen the picker with its wheels at the stored items, 2
		// and 39.
		RemindType.setEditListener(film, other);
		picker = AppHost.runUntil(TimePickerActivity.class, 5000);
		assertEquals(2, ((WheelView) picker.findViewById(R.id.wheel_day)).getCurrentItem());
		assertEquals(39, ((WheelView) picker.findViewById(R.id.wheel_time)).getCurrentItem());
		AppHost.find(picker.getWindow().getDecorView(), "确定").performClick();
		AppHost.run(500);
		// Confirming without turning any wheel leaves the stored value unchanged.
		assertEquals("2", reminds("dId = 'm1' and isDelete = 0").get(0).getMoveUpDay());

		// opened with no reminder, it answers the choice and leaves the one edited before alone
		TimePickerActivity.startActivityForResult(film, 5);
		picker = AppHost.runUntil(TimePickerActivity.class, 5000);
		((WheelView) picker.findViewById(R.id.wheel_day)).setCurrentItem(1);
		AppHost.find(picker.getWindow().getDecorView(), "确定").performClick();
		AppHost.run(500);
		// A picker opened only for a result must still finish when it is confirmed.
		assertTrue(picker.isFinishing());
		// The day picked in that picker, item 1, must not be written over the reminder edited
		// before, which keeps "2".
		assertEquals("2", reminds("dId = 'm1' and isDelete = 0").get(0).getMoveUpDay());
	}

	@Test
	public void serverDownShowsTheCachedPageOfATypeSeenBefore() {
		MainActivity main = AppHost.launch(MainActivity.class);
		// The first visit loads type "1010" while the server is up, so the app has that page to
		// show later.
		FilmRemindActivity.start(main, "1010");
		FilmRemindActivity film = AppHost.runUntil(FilmRemindActivity.class, 5000);
		AppHost.run(1000);
		film.finish();
		// Stopping the stub makes every following request fail until the finally block starts it
		// again.
		server.stop();
		try {
			FilmRemindActivity.start(main, "1010");
			film = AppHost.runUntil(FilmRemindActivity.class, 5000);
			AppHost.run(1000);
			assertEquals("亲，网络不稳定！正在为您显示本地数据", ShadowToast.getTextOfLatestToast());
			// The cached page lists the five movies in this order, and none of them is added.
			assertEquals(Arrays.asList("m3", "m4", "m1", "m2", "m5"), dataIds(film));
			assertTrue(AppHost.texts(film).contains("星河彼岸"));

			// Type "1011" was never opened, so there is nothing cached for it: the toast differs
			// and the list stays empty.
			TVRemindActivity.start(main, "1011");
			TVRemindActivity tv = AppHost.runUntil(TVRemindActivity.class, 5000);
			AppHost.run(1000);
			assertEquals("亲，网络不稳定！请稍后重试", ShadowToast.getTextOfLatestToast());
			assertEquals(0, adapter(tv).getCount());
		} finally {
			// The server is restarted even when an assert fails, so tearDown and later tests find
			// one running.
			StubServer.start();
		}
	}

	@Test
	public void addedItemsComeFromRemindDb() {
		LocalDate soon = LocalDate.now().plusDays(5);
		// Only m2 meets every rule; m4 is deleted, m3 is dated yesterday, v1 belongs to type
		// "1011", and the category row has repeat "9".
		save(remind("1010", "m2", soon), 0);
		save(remind("1010", "m4", soon), 1);
		save(remind("1010", "m3", LocalDate.now().minusDays(1)), 0);
		save(remind("1011", "v1", soon), 0);
		RemindBean category = remind("1010", "t_1", null);
		category.setId("900001");
		category.setRepeat("9");
		save(category, 0);

		MainActivity main = AppHost.launch(MainActivity.class);
		FilmRemindActivity.start(main, "1010");
		FilmRemindActivity film = AppHost.runUntil(FilmRemindActivity.class, 5000);
		AppHost.run(1000);
		// added: the type's own, not deleted, still to come, not a category or star subscription
		assertEquals(Arrays.asList("m2"), addedIds(film));
		// m2 does not appear here because it is shown as added; the server's other items keep
		// their list order.
		assertEquals(Arrays.asList("m3", "m4", "m1", "m5"), dataIds(film));

		// a reminder saved while the list is shown joins it
		save(remind("1010", "m1", soon), 0);
		// Nothing is refreshed by hand; the list must pick up the new database row within this 500
		// ms.
		AppHost.run(500);
		assertEquals(Arrays.asList("m1", "m2"), addedIds(film));
		assertEquals(Arrays.asList("m3", "m4", "m5"), dataIds(film));

		// one added from the multi-choice bar at 当天18点, kept when the time picker is left; the bar
		// is ready again for the next choice
		int m5 = adapter(film).getReminds().size() + 2;
		// A long click starts the multi-choice bar; the list and row views are not used, so null
		// is passed for them.
		film.onItemLongClick(null, null, m5, m5);
		// Row 2 sets the time that is later read back as 18:00. Row 3 then opens the time picker,
		// which is closed without a choice, and the earlier time must survive that.
		pickInPopup(film.findViewById(R.id.tv_btn_remind_time), 2);
		pickInPopup(film.findViewById(R.id.tv_btn_remind_time), 3);
		AppHost.runUntil(TimePickerActivity.class, 5000).finish();
		Button add = (Button) film.findViewById(R.id.btn_add_remind);
		add.performClick();
		AppHost.run(2000);
		// The reminder added from the bar is stored with the preset time, not one from the
		// abandoned picker.
		assertEquals("18:00", reminds("dId = 'm5' and isDelete = 0").get(0).getTime());
		// With three added rows, position 3 is the first item not yet added, m3, and it starts a
		// new choice.
		int m3 = adapter(film).getReminds().size();
		film.onItemLongClick(null, null, m3, m3);
		// After an add, the bar's button must be back to its first label and clickable again.
		assertEquals("添加提醒", add.getText().toString());
		assertTrue(add.isClickable());
	}

	@Test
	public void concertCityPickedStaysShownWhenThePopupClosesWithoutAPick() {
		MainActivity main = AppHost.launch(MainActivity.class);
		YCHRemindActivity.start(main, "1013");
		YCHRemindActivity concerts = AppHost.runUntil(YCHRemindActivity.class, 5000);
		AppHost.run(1000);
		Button city = (Button) concerts.findViewById(R.id.btn_titlebar_middle);
		// Row 1 of the city popup is picked and its label is read from the title button.
		pickInPopup(city, 1);
		String picked = city.getText().toString();
		city.performClick();
		// Reopening the popup and dismissing it without a pick must leave the label as it was.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		assertEquals(picked, city.getText().toString());
	}

	/** Opens the popup list of the view and picks its row (the multi-choice bar's remind time, a title's filter). */
	private static void pickInPopup(View opener, int row) {
		// The click must show a popup, or getLatestPopupWindow returns an older one or none.
		opener.performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) pop.getContentView().findViewById(R.id.lv_pop)).performItemClick(null, row, row);
	}

	@Test
	public void commonAddRemindListsTheTypesItemsUnderTheirHeaders() {
		MainActivity main = AppHost.launch(MainActivity.class);
		CommonAddRemindActivity.start(main, "1010");
		CommonAddRemindActivity list = AppHost.runUntil(CommonAddRemindActivity.class, 5000);
		AppHost.run(1000);
		String texts = AppHost.texts(list);
		// The whole screen text is the failure message, so a missing header shows what was there
		// instead.
		assertTrue(texts, texts.contains("正在热映") && texts.contains("即将上映") && texts.contains("星河彼岸"));

		// the add popup's 按明星添加 opens the stars of the type
		list.findViewById(R.id.ibtn_titlebar_right).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The star button must close the popup before it opens the star list.
		pop.getContentView().findViewById(R.id.btn_star).performClick();
		assertFalse(pop.isShowing());
		assertNotNull(AppHost.runUntil(StarRemindActivity.class, 3000));
	}

	@Test
	public void anAnswerWithoutPicPreJoinsRelativeIconsToTheImageHost() throws Exception {
		// The answer holds only a data array with a relative icon path and no other key.
		JSONObject answer = new JSONObject().put("data", new JSONArray().put(new JSONObject().put("icon", "movie/m1.jpg")));
		// Both parsers must join the relative path to the same image host.
		assertEquals("https://images.example/movie/m1.jpg",
				RDataBean.getDataBean(RuntimeEnvironment.getApplication(), answer, "1010").get(0).getIcon());
		assertEquals("https://images.example/movie/m1.jpg",
				RDataBean.getRDataBean(RuntimeEnvironment.getApplication(), answer, "1010").get(0).getIcon());
	}

	@Test
	public void festivalFiltersEndTheirListOnce() {
		MainActivity main = AppHost.launch(MainActivity.class);
		CommonAddRemindActivity.start(main, "1004");
		CommonAddRemindActivity list = AppHost.runUntil(CommonAddRemindActivity.class, 5000);
		AppHost.run(1000);
		// Filters 1 and 2 each reload the list, one after the other.
		for (int filter : new int[] {1, 2}) {
			pickInPopup(list.findViewById(R.id.btn_titlebar_middle), filter);
			AppHost.run(1000);
		}
		// The footer that ends the list must be added once, not once for each reload.
		assertEquals(1, ((StickyListHeadersListView) list.findViewById(R.id.slhlv)).getFooterViewsCount());
	}

	@Test
	public void starSearchClearedWhenNoListLoadedStaysOpen() {
		MainActivity main = AppHost.launch(MainActivity.class);
		// the type has no stars: the first load fails
		StarRemindActivity.start(main, "1009", "搜索");
		StarRemindActivity stars = AppHost.runUntil(StarRemindActivity.class, 5000);
		AppHost.run(1000);
		EditText search = (EditText) stars.findViewById(R.id.et_search);
		// Typing and then clearing the search triggers a reload with an empty query, while no list
		// has loaded yet.
		search.setText("星");
		search.setText("");
		AppHost.run(1000);
		// That empty search must leave the screen open.
		assertFalse(stars.isFinishing());
	}

	@Test
	public void anUncheckedCategoryStaysUncheckedAfterARedraw() throws Exception {
		MainActivity main = AppHost.launch(MainActivity.class);
		CategoryRemindActivity.start(main, "1010", "按类别");
		CategoryRemindActivity cates = AppHost.runUntil(CategoryRemindActivity.class, 5000);
		AppHost.run(1000);
		GridView grid = (GridView) cates.findViewById(R.id.gv_category);
		// Checking category 0 and committing sends "t_1" to the server, which dIds reads back.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.cb).performClick();
		cates.commit(null);
		AppHost.run(1500);
		assertTrue(dIds().contains("t_1"));

		// category 1 comes back added; unchecked, then redrawn, it is not sent again
		CategoryRemindActivity.start(main, "1010", "按类别");
		cates = AppHost.runUntil(CategoryRemindActivity.class, 5000);
		AppHost.run(1000);
		grid = (GridView) cates.findViewById(R.id.gv_category);
		// Category 0 comes back checked; clicking it unchecks it. Building its row again then
		// stands in for a redraw, which must not check it again.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.cb).performClick();
		grid.getAdapter().getView(0, null, grid);
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.cb).performClick();
		cates.commit(null);
		AppHost.run(1500);
		// The commit sends "t_2" but no longer "t_1".
		assertFalse(dIds().contains("t_1"));
		assertTrue(dIds().contains("t_2"));
	}

	private List<String> dIds() throws Exception {
		List<String> ids = new ArrayList<String>();
		for (JSONObject remind : server.reminds(Config.App.getUid())) {
			// optString gives an empty string for a stored reminder that has no dId.
			ids.add(remind.optString("dId"));
		}
		return ids;
	}

	/** A movie or TV item made a reminder, as the app's lists make one. */
	private static RemindBean remind(String rType, String dId, LocalDate date) {
		RDataBean data = new RDataBean();
		data.setId(dId);
		data.setRType(rType);
		data.setName(dId);
		data.setIcon("https://images.example/" + dId + ".jpg");
		data.setRepeat("0");
		data.setDate(date == null ? null : date.toString());
		data.setDateType(1);
		RemindBean remind = new RemindBean(data);
		remind.setTime("09:00");
		return remind;
	}

	private static void save(RemindBean remind, int isDelete) {
		// isDelete is set on the bean before saving, so a row can be stored already marked as
		// deleted.
		remind.setIsDelete(isDelete);
		RemindDbDao dao = new RemindDbDao(RuntimeEnvironment.getApplication());
		// Each call opens its own DAO and closes it, so no database handle stays open between
		// steps.
		dao.saveToRemind(remind);
		dao.closeDb();
	}

	/**
	 * The argument is a raw SQL condition that goes to findRemindByWhere as it is written.
	 */
	private static List<RemindBean> reminds(String where) {
		RemindDbDao dao = new RemindDbDao(RuntimeEnvironment.getApplication());
		List<RemindBean> list = dao.findRemindByWhere(where);
		dao.closeDb();
		return list;
	}

	private static StickyRemindAdapter adapter(Activity list) {
		return (StickyRemindAdapter) ((StickyListHeadersListView) list.findViewById(R.id.slhlv)).getAdapter();
	}

	private static List<String> addedIds(Activity list) {
		List<String> ids = new ArrayList<String>();
		for (RemindBean remind : adapter(list).getReminds()) {
			ids.add(remind.getDId());
		}
		// The ids are sorted, so comparisons do not depend on the adapter's order for added
		// reminders.
		java.util.Collections.sort(ids);
		return ids;
	}

	/** The ids of the server's items shown as not added, in list order. */
	private static List<String> dataIds(Activity list) {
		StickyRemindAdapter adapter = adapter(list);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Added rows hold RemindBean items and are skipped; only the server's RDataBean items
			// are collected.
			if (adapter.getItem(i) instanceof RDataBean) {
				ids.add(((RDataBean) adapter.getItem(i)).getId());
			}
		}
		return ids;
	}

	private static View addButton(Activity activity, String name) {
		View row = AppHost.find(activity.getWindow().getDecorView(), name);
		// The view holding the name is walked up through its parents until one contains the add
		// button; the name must lie inside a row that has one.
		while (row.findViewById(R.id.ibtn_add_remind) == null) {
			row = (View) row.getParent();
		}
		return row.findViewById(R.id.ibtn_add_remind);
	}
}
