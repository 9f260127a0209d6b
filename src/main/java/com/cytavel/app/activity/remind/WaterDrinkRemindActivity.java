/*
 * Sets up the shared water-and-pills remind screen for drinking water. It supplies the title, the
 * ic_water icon name that RemindType.OTHER matches to route edits back here, and the time choices
 * from the water_times array resource.
 */
package com.cytavel.app.activity.remind;

import android.app.Activity;

import com.cytavel.app.R;
import com.cytavel.app.activity.base.AWaterAndPillsActivity;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.util.LocalPicType;

public class WaterDrinkRemindActivity extends AWaterAndPillsActivity {

	/**
	 * Passes a null remind, which opens the screen for a new entry.
	 */
	public static void start(Activity context) {
		start(context, null);
	}

	public static void start(Activity context, RemindBean remind) {
		start(context, WaterDrinkRemindActivity.class, remind);
	}

	@Override
	protected String setTitleText() {
		return getString(R.string.drink_water);
	}

	@Override
	protected String getIcon() {
		return LocalPicType.getName(R.drawable.ic_water);
	}

	@Override
	protected String[] initData() {
		return getStringArray(R.array.water_times);
	}
	

}
