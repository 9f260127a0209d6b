package com.cytavel.app.activity.remind;

import android.app.Activity;
import android.content.Intent;

import com.cytavel.app.app.Config;
import com.cytavel.app.common.IntentHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Picks the birthday blessing SMS template and the signature for AddBirthdayRemindSelf; the
 * templates offered depend on the relation to the person.
 */
public class BirthdaySmsMouldActivity extends ABaseMouldActivity {

	/**
	 * Static, so it keeps the relation of the last startForResult call until the next one.
	 */
	private static String relation;

	/**
	 * isSign and sign carry the current signature choice; templeCode is the template already
	 * chosen and is sent as "templetCode".
	 */
	public static void startForResult(Activity context, String relation, String isSign, String sign, String templeCode) {
		// The relation goes through a static field and is read back in getRequestParams, like the
		// weather template screen does with its city.
		BirthdaySmsMouldActivity.relation = relation;
		Intent intent = new Intent(context, BirthdaySmsMouldActivity.class);
		intent.putExtra("isSign", isSign);
		intent.putExtra("sign", sign);
		intent.putExtra("templetCode", templeCode);
		// Request code 3 is the one AddBirthdayRemindSelf reads the template back with.
		context.startActivityForResult(intent, IntentHelper.REQUEST_CODE_MOULD);
	}

	@Override
	protected Map<String, String> getRequestParams() {
		Map<String, String> params = new HashMap<String, String>();
		// The uid goes with the relation, so templates are asked for per user and relation.
		params.put("uid", Config.App.getUid());
		params.put("relation", relation);
		return params;
	}

	@Override
	protected String setUri() {
		return "https://j.reminders.example/app/birthdaySmsMould.json";
	}

}
