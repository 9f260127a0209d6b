/*
 * Starts a sticky-list remind screen for the given type, which is stored in the base class's
 * static field before launch, and sends no extra request parameters.
 */
package com.cytavel.app.activity.remind;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class DMRemindActivity extends AStickyListRemindActivity {

	public static void start(Context context, String remindType) {
		AStickyListRemindActivity.type = remindType;
		Intent intent = new Intent(context, DMRemindActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected Map<String, String> getRequestParams() {
		return new HashMap<String, String>();
	}

}
