/*
 * A person's icon, name and age, read from JSON; each missing key becomes an empty string, and age
 * is kept as text.
 */
package com.cytavel.app.bean.today;

import org.json.JSONObject;

/**
 * 今日生日的明星
 */
public class StarBirthdays {

	/**
	 * 头像
	 */
	private String icon;

	private String name;

	/**
	 * 年龄
	 */
	private String age;

	public StarBirthdays(JSONObject json) {
		icon = json.optString("icon");
		name = json.optString("name");
		age = json.optString("age");
	}

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getAge() {
		return age;
	}
}
