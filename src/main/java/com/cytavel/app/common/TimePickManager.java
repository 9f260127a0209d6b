/*
 * Shows time and date picker dialogs that open at the current moment, through one shared instance.
 * Every getInstance call replaces that instance's FragmentManager with the one passed in. Callers
 * get the instance and then call a show method with a listener and a fragment tag. The picker
 * reports the user's choice to that listener.
 */
package com.cytavel.app.common;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.cytavel.app.app.AppContext;
import com.cytavel.app.fragment.DatePickerFragment;
import com.cytavel.app.ui.picker.TimePickerFragment;

import java.util.Calendar;

public class TimePickManager {
	/**
	 * Taken anew each time a picker is shown, so it opens at the current time.
	 */
	private static Calendar calendar = Calendar.getInstance() ;
	private static Context context = AppContext.getInstance();
	private static TimePickManager manager = null;
	
	private FragmentManager fm;
	
	private TimePickManager(FragmentManager fm){
		this.fm = fm ;
	}
	
	/**
	 * The pickers are shown in the FragmentManager of the latest call.
	 */
	public static TimePickManager getInstance(FragmentManager fm){
		if(manager == null){
			manager = new TimePickManager(fm);
		}
		manager.fm = fm;
		return manager ;
	}
	
	/**
	 * Passes the hour in 24-hour form and the minute from a fresh Calendar. The tag names the
	 * dialog fragment inside the FragmentManager.
	 */
	public void showNowTimePickFragment(TimePickerFragment.OnTimeSetListener callback , String tag){
		calendar = Calendar.getInstance();
		TimePickerFragment picker = new TimePickerFragment(calendar.get(Calendar.HOUR_OF_DAY) , calendar.get(Calendar.MINUTE));
		picker.setOnTimeSetListener(callback);
		picker.show(fm , tag);
	}
	
	/**
	 * Calendar.MONTH counts from zero, so January reaches the picker as 0.
	 */
	public void showNowDatePickFragment(DatePickerFragment.OnDateSetListener callback , String tag){
		calendar = Calendar.getInstance();
		DatePickerFragment picker = new DatePickerFragment(
				calendar.get(Calendar.YEAR) , calendar.get(Calendar.MONTH) , calendar.get(Calendar.DAY_OF_MONTH));
		picker.setOnDateSetListener(callback);
		picker.show(fm , tag);
	}
}
