/*
 * Today's horoscope summary and level, read from JSON; missing keys become empty strings.
 */
package com.cytavel.app.bean.today;

import org.json.JSONObject;

/**
 * 今日星座运势
 */
public class Fortune {

	/**
	 * 运势概述
	 */
	private String summary;

	/**
	 * 运势等级（星级）
	 */
	private String level;

	public Fortune(JSONObject json) {
		summary = json.optString("summary");
		level = json.optString("level");
	}

	public String getSummary() {
		return summary;
	}

	public String getLevel() {
		return level;
	}
}
