/*
 * Opens the TV-series remind screen. start stores the type code in AFunRemindActivity's static
 * field before launching, and the popup bean supplies the labels and icon for the add popup.
 */
package com.cytavel.app.activity.remind;

import android.content.Context;
import android.content.Intent;

import com.cytavel.app.R;

public class TVRemindActivity extends AFunRemindActivity {

	public static void start(Context mContext, String type) {
		AFunRemindActivity.type = type;
		Intent intent = new Intent(mContext, TVRemindActivity.class);
		mContext.startActivity(intent);
	}
	
	@Override
	protected PopAddRemindBean getPopAddRemindBean() {
		return new PopAddRemindBean("电视剧", "按明星", "按类别", R.drawable.ic_pop_tv);
	}
}
