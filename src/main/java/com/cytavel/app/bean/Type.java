/*
 * Reminder category bean built either by its constructors or from a server array by getTypes. Each
 * parsed entry is tagged with the remind type passed in, because the array entries themselves do
 * not carry it.
 */
package com.cytavel.app.bean;

import com.cytavel.app.bean.base.BaseBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提醒的分类（保存在 movie_type 表）
 */
public class Type extends BaseBean {

	/**
	 * 分类名称
	 */
	private String name;

	/**
	 * 分类代码
	 */
	private String code;

	/**
	 * 排序
	 */
	private String soft;

	/**
	 * 所属提醒类型 rType
	 */
	private String type;

	public Type() {
	}

	public Type(String name, String code, String soft, String type) {
		this.name = name;
		this.code = code;
		this.soft = soft;
		this.type = type;
	}

	/**
	 * 解析服务器返回的分类列表
	 * @param array 分类数组
	 * @param rType 提醒类型
	 */
	public static List<Type> getTypes(JSONArray array, String rType) {
		// Always returns a list, never null; a null array gives an empty one.
		List<Type> types = new ArrayList<Type>();
		if (array == null) {
			return types;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			// Entries that are not objects are skipped, and missing keys become empty strings.
			// Example: [{"name":"A","code":"1"}, 5] with rType "x" gives one Type with soft "" and
			// type "x".
			if (item != null) {
				types.add(new Type(item.optString("name"), item.optString("code"),
						item.optString("soft"), rType));
			}
		}
		return types;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSoft() {
		return soft;
	}

	public void setType(String type) {
		this.type = type;
	}
}
