/*
 * Saves one push reminder and eight one-off reminders due 0 to 91 days from today, launches
 * MainActivity, and checks both the order of the timeline and the group title each reminder falls
 * under. The boundaries tested are 0, 1, 2, 3 to 7, 8 to 90 and 91 days, and the push reminder
 * comes last in a group of its own.
 */
package com.cytavel.app.timeline;

import com.cytavel.app.AppHost;
import com.cytavel.app.activity.MainActivity;
import com.cytavel.app.bean.RemindBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static com.cytavel.app.timeline.TestReminds.once;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Which group of the timeline a reminder falls in, by the days until it. */
@RunWith(RobolectricTestRunner.class)
public class TimelineGroupTest {

	@Before
	public void setUp() throws Exception {
		AppHost.newProcess();
	}

	@Test
	public void groupsByDaysUntilTheReminder() throws Exception {
		// The one-off reminders fall at 23:59 of a day counted from today, so the day must not
		// change while the test runs.
		TestReminds.awayFromMidnight();
		RemindBean push = new RemindBean();
		push.setId("700001");
		push.setName("新片上映");
		push.setRType("1001");
		push.setRepeat("9");
		push.setWayType(1);
		push.setIcon("ic_custom");
		// Saved in nearly the reverse of the expected order, so the key order asserted below comes
		// from the timeline's sorting and not from the order of saving.
		TestReminds.save(push, once("第91天", 91), once("第90天", 90), once("第8天", 8), once("第7天", 7),
				once("第3天", 3), once("第2天", 2), once("第1天", 1), once("第0天", 0));

		MainActivity main = AppHost.launch(MainActivity.class);
		AppHost.run(500);
		Map<String, String> groups = TestReminds.groups(main);
		assertEquals(Arrays.asList("第0天", "第1天", "第2天", "第3天", "第7天", "第8天", "第90天", "第91天",
				"新片上映"), new ArrayList<String>(groups.keySet()));
		// The titles for today and tomorrow carry more text after these words, so only their start
		// is checked.
		assertTrue(groups.get("第0天"), groups.get("第0天").startsWith("今天 "));
		assertTrue(groups.get("第1天"), groups.get("第1天").startsWith("明天"));
		assertEquals("后天", groups.get("第2天"));
		assertEquals("一周内", groups.get("第3天"));
		assertEquals("一周内", groups.get("第7天"));
		assertEquals("三个月内", groups.get("第8天"));
		assertEquals("三个月内", groups.get("第90天"));
		assertEquals("三个月后", groups.get("第91天"));
		assertEquals("推送提醒", groups.get("新片上映"));
	}
}
