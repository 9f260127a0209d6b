/*
 * Drives the find tab of MainActivity end to end against a StubServer and a new app process, both
 * set up before the test. The test saves a city and checks that the hot list shows that city's
 * items and not another city's. It then edits the server's data so one item's detail offers a
 * link, opens that detail and follows the link. Last, it adds two items through the plus button
 * and the remind-time dialog. The add helper climbs from a row's text to the view that holds the
 * add button. assertSaved checks each added item both in the local remind database and in the
 * server's copy.
 */
package com.cytavel.app.find;

import android.view.View;
import android.widget.ListView;

import com.cytavel.app.AppHost;
import com.cytavel.app.R;
import com.cytavel.app.activity.MainActivity;
import com.cytavel.app.activity.remind.DataDialogActivity;
import com.cytavel.app.activity.remind.NotAddedRemindDetailActivity;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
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
import static org.robolectric.Shadows.shadowOf;

/** The find page of MainActivity: the hot reminders of the city, an item's detail, adding it; the categories. */
@RunWith(RobolectricTestRunner.class)
public class FindJobTest {

	/**
	 * Started again before each test; the test edits its data in place and reads the saved
	 * reminders back from it.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		AppHost.newProcess();
	}

	@Test
	public void hotItemOfTheCityOpensAndIsAddedToTheTimeline() throws Exception {
		// The city is saved before the activity launches, and the assertions below expect the 北京
		// items to show and the 上海站 item not to.
		Config.App.saveCity("北京");
		MainActivity main = AppHost.launch(MainActivity.class);
		main.findViewById(R.id.rbtn_tab_find).performClick();
		AppHost.run(2000);
		String texts = AppHost.texts(main);
		assertTrue(texts, texts.contains("林夕夜「远方」巡回演唱会 北京站"));
		assertTrue(texts, texts.contains("圣诞节"));
		assertFalse(texts, texts.contains("上海站"));
		ListView categories = (ListView) main.findViewById(R.id.recycler_find_category);
		// Sixteen category rows are expected for the stub's data.
		assertEquals(16, categories.getAdapter().getCount());

		// the item opens its detail, read from the server, with a secure link
		JSONObject christmas = server.data().getJSONObject("content").getJSONObject("1004").getJSONArray("data")
				.getJSONObject(7).getJSONObject("detail");
		// The detail is read from the server when it opens, so this edit must come before the
		// click. It gives item 7 of category 1004 exactly one link, named 购票.
		christmas.put("urls", new JSONArray().put(new JSONObject().put("name", "购票").put("url", "https://remindapp.example/f7")));
		View row = AppHost.find(main.findViewById(R.id.vp_find), "圣诞节");
		// Climbs from the matched text to the row that is a direct child of the hot ListView,
		// because performItemClick needs that row and its position.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView hot = (ListView) row.getParent();
		hot.performItemClick(row, hot.getPositionForView(row), 0);
		// Waits up to 5000 ms of run time for the detail screen; null means it never started.
		NotAddedRemindDetailActivity detail = AppHost.runUntil(NotAddedRemindDetailActivity.class, 5000);
		assertNotNull(detail);
		AppHost.run(1000);
		assertTrue(AppHost.texts(detail), AppHost.texts(detail).contains("圣诞快乐！"));
		((ListView) detail.findViewById(R.id.lvsv_remind)).performItemClick(null, 0, 0);
		// Clicking row 0 of the detail's list, the link, must start an activity whose data is
		// exactly the https link set above.
		assertEquals("https://remindapp.example/f7", shadowOf(detail).getNextStartedActivity().getDataString());
		// Empties the links again, so the item has no links for the rest of the test.
		christmas.put("urls", new JSONArray());
		detail.finish();

		// "+" and a remind time add each item
		add(main, "林夕夜「远方」巡回演唱会 北京站", "当天9点");
		add(main, "圣诞节", "当天18点");
		// y1 and f7 are the dId values of the two items; 当天9点 must be saved as 09:00 and 当天18点 as
		// 18:00.
		assertSaved("y1", "09:00");
		assertSaved("f7", "18:00");

		// The timeline tab must then list the added 圣诞节 item.
		main.findViewById(R.id.rbtn_tab_timeline).performClick();
		AppHost.run(1000);
		assertTrue(AppHost.texts(main), AppHost.texts(main).contains("圣诞节"));
	}

	/**
	 * Finds the row by its visible name inside the find pager, clicks its add button and then
	 * picks the time option by its text in DataDialogActivity. The dialog finishing within 2000 ms
	 * of run time counts as the choice being taken.
	 */
	private static void add(MainActivity main, String name, String time) {
		View row = AppHost.find(main.findViewById(R.id.vp_find), name);
		while (row.findViewById(R.id.ibtn_add_remind) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.ibtn_add_remind).performClick();
		DataDialogActivity dialog = AppHost.runUntil(DataDialogActivity.class, 5000);
		assertNotNull(dialog);
		AppHost.find(dialog.getWindow().getDecorView(), time).performClick();
		AppHost.run(2000);
		assertTrue(dialog.isFinishing());
	}

	/** In remind.db once, with the server's id, at the chosen time. */
	private void assertSaved(String dId, String time) throws Exception {
		RemindDbDao dao = new RemindDbDao(RuntimeEnvironment.getApplication());
		// Only rows not marked deleted count, so exactly one live row per dId is required; adding
		// the same item twice would give a size of 2.
		List<RemindBean> saved = dao.findRemindByWhere("dId = '" + dId + "' and isDelete = 0");
		dao.closeDb();
		assertEquals(1, saved.size());
		assertEquals(time, saved.get(0).getTime());
		// The local row's id is its key on the server under the current uid, so the server's copy
		// must carry the same dId and time.
		JSONObject onServer = server.remind(Config.App.getUid(), saved.get(0).getId());
		assertEquals(dId, onServer.getString("dId"));
		assertEquals(time, onServer.getString("time"));
	}
}
