/*
 * SMS template read from JSON; every missing key becomes an empty string.
 */
package com.cytavel.app.bean.remind;

import org.json.JSONObject;

/**
 * 短信模板
 */
public class Sms {

	/**
	 * 模板代码
	 */
	private String code;

	/**
	 * 模板名称
	 */
	private String name;

	/**
	 * 模板内容
	 */
	private String content;

	/**
	 * 点赞数
	 */
	private String likeCount;

	public Sms(JSONObject json) {
		code = json.optString("code");
		name = json.optString("name");
		content = json.optString("content");
		// Kept as text, so it is "" rather than 0 when the server leaves it out.
		likeCount = json.optString("likeCount");
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getLikeCount() {
		return likeCount;
	}
}
