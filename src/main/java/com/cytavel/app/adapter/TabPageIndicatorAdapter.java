/*
 * Serves fragments from a list to a ViewPager and takes each page's title from switchNames at the
 * same position, so the array needs at least as many entries as the list.
 */
package com.cytavel.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TabPageIndicatorAdapter extends FragmentPagerAdapter  {
	
	private List<Fragment>fragList;
	
	private String[] switchNames;
	
	/**
	 * Supplies a fixed two-entry title array, so titles exist only for the first two pages.
	 */
	@Deprecated
	public TabPageIndicatorAdapter(FragmentManager fm, List<Fragment> fragList) {
		this(fm, fragList, new String[]{ "我的提醒","提醒Ta" });
	}
	
	public TabPageIndicatorAdapter(FragmentManager fm, List<Fragment> fragList,String[] switchNames) {
		super(fm);
		this.fragList=fragList;
		this.switchNames = switchNames;
	}
	
	@Override
	public Fragment getItem(int position) {
		return fragList.get(position);
	}

	@Override
	public int getCount() {
		return fragList.size();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return switchNames[position];
	}

}
