/*
 * Plain holder of two string fields, both null until their setters are called.
 */
package com.cytavel.app.bean;

/**
 * 星座运势，由 JSONUtils.toBean 按字段名调用 setXxx(String) 填充
 */
public class FortuneBean {

	/**
	 * 运势概述
	 */
	private String summary;

	/**
	 * 运势等级（星级）
	 */
	private String level;

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
