/*
 * A year and the event from that year, read from JSON; missing keys become empty strings.
 */
package com.cytavel.app.bean.today;

import org.json.JSONObject;

/**
 * 历史上的今天
 */
public class Historys {

	/**
	 * 年份
	 */
	private String year;

	/**
	 * 事件
	 */
	private String title;

	public Historys(JSONObject json) {
		year = json.optString("year");
		title = json.optString("title");
	}

	public String getYear() {
		return year;
	}

	public String getTitle() {
		return title;
	}
}
