package com.cytavel.app.activity.remind;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * 彩票开奖提醒: the lottery list of the server data, like the other list screens of a type.
 */
public class CPRemindActivity extends AStickyListRemindActivity {

	public static void start(Context context, String remindType) {
		// Like the sibling lists, the type goes through the static field of the base class.
		AStickyListRemindActivity.type = remindType;
		Intent intent = new Intent(context, CPRemindActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected Map<String, String> getRequestParams() {
		// A new, mutable map: the lottery list sends no parameters of its own.
		return new HashMap<String, String>();
	}

}
