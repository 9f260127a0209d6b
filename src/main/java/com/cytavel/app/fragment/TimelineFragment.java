/*
 * Hosts a two-page ViewPager whose first page is TimelineStickyFragment and second
 * TimelineCalendarFragment, both given the same reminder list, and keeps two title-bar radio
 * buttons in step with it. The list comes from the constructor or, failing that, from the
 * parcelable list stored under "data" in the arguments. Clicking a button selects its page, and
 * selecting a page by swiping checks the matching button.
 */
package com.cytavel.app.fragment;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.cytavel.app.R;
import com.cytavel.app.adapter.TabPageIndicatorAdapter;
import com.cytavel.app.bean.RemindBean;

import java.util.ArrayList;
import java.util.List;

public class TimelineFragment extends Fragment {
	
	private ViewPager vPagerMain;
	private RadioButton rBtnLeft;
	private RadioButton rBtnRight;
	
	/**
	 * Can stay null when neither the constructor nor the arguments supply a list; the child
	 * fragments then receive null.
	 */
	private List<RemindBean> timelineReminds;
	public TimelineFragment() {
	}
	
	@SuppressLint("ValidFragment")
	public TimelineFragment(List<RemindBean> reminds) {
		timelineReminds = reminds;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are read only when no list came through the constructor, as when the
		// no-argument constructor is used.
		if(timelineReminds==null){
			Bundle bundle = getArguments();
			if(bundle!=null){
				timelineReminds = bundle.getParcelableArrayList("data");
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.timeline_fragment, container,
				false);
		initView(rootView);
		return rootView;
	}

	private void initView(View rootView) {
		
		vPagerMain = (ViewPager) rootView.findViewById(R.id.vpager_main);
		
		rBtnLeft = (RadioButton) rootView.findViewById(R.id.rbtn_titlebar_left);
		rBtnRight = (RadioButton) rootView.findViewById(R.id.rbtn_titlebar_right);
		
		rBtnLeft.setText(R.string.timeline);
		rBtnRight.setText(R.string.calendar);
		
		// Indexes 0 and 1 match the order in which pages are added to the adapter in
		// onViewCreated.
		rBtnLeft.setOnClickListener(new SwitchClickListener(0));
		rBtnRight.setOnClickListener(new SwitchClickListener(1));
		
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		// New child fragments are built each time the view is created and are handed to the child
		// fragment manager through the adapter.
		Fragment tlTimelineFragment = new TimelineStickyFragment(timelineReminds);
		Fragment	tlCalendarFragment = new TimelineCalendarFragment(timelineReminds);
		fragmentList.add(tlTimelineFragment);
		fragmentList.add(tlCalendarFragment);
		TabPageIndicatorAdapter pagerAdapter = new TabPageIndicatorAdapter(
				getChildFragmentManager(), fragmentList, new String[]{ getString(R.string.timeline), getString(R.string.calendar) });
		vPagerMain.setAdapter(pagerAdapter);
		vPagerMain.setCurrentItem(0);
		// Set after setCurrentItem(0), so that first selection does not reach the listener.
		vPagerMain.setOnPageChangeListener(new TimelinePageChangeListener());
	}
	

	private ServiceConnection syncConection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			
		}
	};

	private class TimelinePageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Any position other than 0 checks the right button; with two pages that means page 1.
			if (position == 0) {
				rBtnLeft.setChecked(true);
			} else {
				rBtnRight.setChecked(true);
			}
			
		}
	}

	private class SwitchClickListener implements View.OnClickListener {
		private int index;

		public SwitchClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			vPagerMain.setCurrentItem(index);
			// No branch does anything; paging is done by the setCurrentItem call above with the
			// index given at construction.
			switch (v.getId()) {
			case R.id.rbtn_titlebar_left:
				break;
			case R.id.rbtn_titlebar_right:
				break;
			default:
				break;
			}
		}
	}
	
}
