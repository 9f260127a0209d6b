/*
 * Link entry for a detail page, read from JSON; any missing key becomes an empty string.
 */
package com.cytavel.app.bean;

import org.json.JSONObject;

/**
 * 详情页中的链接（预告片、购票、影评等）
 */
public class Urls {

	private String name;

	private String description;

	private String url;

	/**
	 * 链接类型 1：预告片 2：购票 3：豆瓣影评 4：喜欢
	 */
	private String iType;

	public Urls(JSONObject json) {
		name = json.optString("name");
		description = json.optString("description");
		url = json.optString("url");
		// Kept as a string, so it is compared with "1" to "4" as text, not as numbers.
		iType = json.optString("iType");
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public String getIType() {
		return iType;
	}
}
