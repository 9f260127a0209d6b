/*
 * Plain holder for a category's icon id, name and description, all set by setters after
 * construction.
 */
package com.cytavel.app.bean;

/**
 * 提醒分类：图标、名称、描述
 */
public class CategoryBean {

	private int iconId;

	private String name;

	private String desc;

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
