/*
 * A movie's name and poster, read from JSON; missing keys become empty strings.
 */
package com.cytavel.app.bean.today;

import org.json.JSONObject;

/**
 * 今日上映电影
 */
public class Movies {

	private String name;

	/**
	 * 海报
	 */
	private String icon;

	public Movies(JSONObject json) {
		name = json.optString("name");
		icon = json.optString("icon");
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}
}
