/*
 * Opens a mould screen for weather SMS whose result comes back under
 * IntentHelper.REQUEST_CODE_MOULD. The sign and template extras travel in the Intent. City and
 * weather type sit in static fields that getRequestParams reads when the base activity builds its
 * request to the setUri address.
 */
package com.cytavel.app.activity.remind;

import android.app.Activity;
import android.content.Intent;

import com.cytavel.app.app.Config;
import com.cytavel.app.common.IntentHelper;

import java.util.HashMap;
import java.util.Map;

public class WeatherSmsMouldActivity extends ABaseMouldActivity {

	private static String city;
	private static String weatherType;
	
	public static void startForResult(Activity act, String city, String weatherType, String isSign, String sign, String templetCode) {
		// City and weather type go through static fields and are read back in getRequestParams; a later
		// call overwrites them.
		WeatherSmsMouldActivity.city = city;
		WeatherSmsMouldActivity.weatherType = weatherType;
		Intent intent = new Intent(act, WeatherSmsMouldActivity.class);
		intent.putExtra("isSign", isSign);
		intent.putExtra("sign", sign);
		intent.putExtra("templetCode", templetCode);
		act.startActivityForResult(intent, IntentHelper.REQUEST_CODE_MOULD);
	}

	@Override
	protected Map<String, String> getRequestParams() {
		// A new map is built on each call, with the user id from Config and the last stored city
		// and weather type. HashMap accepts null values, so a null city is still put in the map.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Config.App.getUid());
		params.put("city", city);
		params.put("weatherType", weatherType);
		return params;
	}

	@Override
	protected String setUri() {
		return "https://j.reminders.example/app/weatherSmsMould.json";
	}

}
