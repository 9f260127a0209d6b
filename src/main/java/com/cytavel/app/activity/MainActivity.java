package com.cytavel.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.viewpagerindicator.TabPageIndicator;
import com.cytavel.app.R;
import com.cytavel.app.adapter.TabPageIndicatorAdapter;
import com.cytavel.app.app.AppContext;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.fragment.FindCategoryFragment;
import com.cytavel.app.fragment.FindHotFragment;
import com.cytavel.app.fragment.FragmentCallback;
import com.cytavel.app.fragment.MyFragment;
import com.cytavel.app.fragment.TimelineFragment;
import com.cytavel.app.fragment.TodayFragment;
import com.cytavel.app.util.time.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 首页：底部四个标签，时间线、今天、发现（热门、分类）、我
 */
public class MainActivity extends FragmentActivity implements FragmentCallback {
	/**
	 * These are indexes into tabs. The find tab has no entry here because it lives in its own
	 * pager view.
	 */
	private static final int TAB_TIMELINE = 0;
	private static final int TAB_TODAY = 1;
	private static final int TAB_ME = 2;

	/**
	 * Timeline, today and me fragments; the first two are created on first selection and then
	 * hidden and shown, so each keeps its state while another tab is shown.
	 */
	private Fragment[] tabs = new Fragment[3];
	/**
	 * This is -1 until the first tab is shown, so the first showTab call hides nothing.
	 */
	private int currentTab = -1;
	/**
	 * The day TodayFragment shows (yyyy-MM-dd); the fragment has no getter for it.
	 */
	private String todayDate;

	private View vgMainContent;
	private View vgFind;
	private boolean isFindInit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tab fragments take their data in constructors and cannot be rebuilt by the system,
		// so saved fragments are not restored; the tabs are built anew.
		super.onCreate(null);
		setContentView(R.layout.main);
		vgMainContent = findViewById(R.id.vg_main_content);
		vgFind = findViewById(R.id.vg_find);
		todayDate = TimeUtils.getNowDate();

		RadioGroup rgTab = (RadioGroup) findViewById(R.id.rg_main_tab);
		rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbtn_tab_timeline:
					showTab(TAB_TIMELINE);
					break;
				case R.id.rbtn_tab_today:
					showTab(TAB_TODAY);
					break;
				case R.id.rbtn_tab_find:
					showFind();
					break;
				case R.id.rbtn_tab_me:
					showTab(TAB_ME);
					break;
				default:
					break;
				}
			}
		});
		// This runs after the listener is set, so the check fires it and the timeline tab is shown
		// at start.
		rgTab.check(R.id.rbtn_tab_timeline);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The me tab is rebuilt only once it has been built; before that, showTab builds it.
		if (tabs[TAB_ME] != null) {
			// MyFragment chooses its layout from the login state it was created with, and reads
			// the account (name, coins) and the message and reminder counts when it is created.
			replaceTab(TAB_ME, newTab(TAB_ME));
		}
	}

	/**
	 * Any index other than timeline and today yields the me fragment.
	 */
	private Fragment newTab(int tab) {
		switch (tab) {
		case TAB_TIMELINE:
			return new TimelineFragment(getTimelineReminds());
		case TAB_TODAY:
			return new TodayFragment(todayDate);
		default:
			return new MyFragment(Config.App.isLogin());
		}
	}

	/**
	 * The list SplashActivity or WelcomeActivity loaded; read here as they do when this screen was
	 * opened without them, e.g. from the pinned notification.
	 */
	private List<RemindBean> getTimelineReminds() {
		List<RemindBean> reminds = AppContext.getInstance().getTimelineRemindBean();
		if (reminds == null) {
			RemindDbDao dao = new RemindDbDao(this);
			// Falls back to the stored reminders with isDelete 0 and billstatus 1. A null result
			// becomes an empty list.
			reminds = dao.findRemindByWhere("isDelete = 0 and billstatus = 1 ");
			dao.closeDb();
			if (reminds == null) {
				reminds = new ArrayList<RemindBean>();
			}
		}
		return reminds;
	}

	private void showTab(int tab) {
		// The find pager sits outside the fragment container, so it is hidden by visibility alone.
		vgFind.setVisibility(View.GONE);
		vgMainContent.setVisibility(View.VISIBLE);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Nothing is hidden on the first call (-1) or when the tab already shown is selected
		// again.
		if (currentTab >= 0 && currentTab != tab) {
			ft.hide(tabs[currentTab]);
		}
		if (tabs[tab] == null || tab == TAB_ME) {
			// The me tab is made anew each time, so that it shows the counts as they are now.
			if (tabs[tab] != null) {
				ft.remove(tabs[tab]);
			}
			tabs[tab] = newTab(tab);
			ft.add(R.id.vg_main_content, tabs[tab]);
		} else {
			ft.show(tabs[tab]);
		}
		ft.commit();
		currentTab = tab;
	}

	/**
	 * Puts a new fragment in place of a tab's fragment, keeping it hidden unless that tab is shown.
	 */
	private void replaceTab(int tab, Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.remove(tabs[tab]);
		ft.add(R.id.vg_main_content, fragment);
		// Replacing the tab on show leaves the new fragment visible. Any other tab's fragment is
		// hidden so it does not overlap the one shown.
		if (currentTab != tab) {
			ft.hide(fragment);
		}
		ft.commit();
		tabs[tab] = fragment;
	}

	/**
	 * The find tab is a pager of the hot and the category fragments, built on first selection.
	 */
	private void showFind() {
		// currentTab is left as it is, so coming back to that tab shows its fragment without
		// hiding another.
		vgMainContent.setVisibility(View.GONE);
		vgFind.setVisibility(View.VISIBLE);
		// The pager and its two fragments are built once and kept for later selections.
		if (!isFindInit) {
			isFindInit = true;
			List<Fragment> list = new ArrayList<Fragment>();
			list.add(new FindHotFragment());
			list.add(new FindCategoryFragment());
			ViewPager vpFind = (ViewPager) findViewById(R.id.vp_find);
			vpFind.setAdapter(new TabPageIndicatorAdapter(getSupportFragmentManager(), list,
					getResources().getStringArray(R.array.main_find_tabs)));
			TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.tpi_find);
			indicator.setViewPager(vpFind);
		}
	}

	@Override
	public void onViewClick(Fragment fragment, View v, @Nullable Bundle args) {
		switch (v.getId()) {
		case R.id.tv_prev:
			showToday(-1);
			break;
		case R.id.tv_next:
			showToday(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows TodayFragment for the day before (-1) or after (1) the one shown.
	 */
	private void showToday(int days) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		try {
			Calendar calendar = Calendar.getInstance();
			// If todayDate does not parse, the day and the fragment stay as they are.
			calendar.setTime(format.parse(todayDate));
			// add rolls over months and years: the first of a month with -1 gives the last day of
			// the month before.
			calendar.add(Calendar.DAY_OF_MONTH, days);
			todayDate = format.format(calendar.getTime());
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// TodayFragment takes its day in its constructor, so a new fragment replaces the old one.
		replaceTab(TAB_TODAY, newTab(TAB_TODAY));
	}
}
