/*
 * One entry of a server data array, read from JSON; every missing key becomes an empty string.
 */
package com.cytavel.app.bean.remind;

import org.json.JSONObject;

/**
 * 服务器返回的 data 中的一条数据
 */
public class Data {

	/**
	 * 服务器id
	 */
	private String id;

	/**
	 * 本地提醒的 dId
	 */
	private String dId;

	private String name;

	private String icon;

	private String content;

	/**
	 * 生日类型 1：公历 2：农历
	 */
	private String type;

	private String birthday;

	public Data(JSONObject json) {
		id = json.optString("id");
		// Matched against a local reminder's dId by PostResultBean.setRemindsId to attach the
		// server id.
		dId = json.optString("dId");
		name = json.optString("name");
		icon = json.optString("icon");
		content = json.optString("content");
		type = json.optString("type");
		birthday = json.optString("birthday");
	}

	public String getId() {
		return id;
	}

	public String getDId() {
		return dId;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getContent() {
		return content;
	}

	public String getType() {
		return type;
	}

	public String getBirthday() {
		return birthday;
	}
}
