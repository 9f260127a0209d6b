/*
 * Immutable pair of a question and its answer, fixed in the constructor.
 */
package com.cytavel.app.bean;

/**
 * 帮助条目：问题与解答
 */
public class HelpBean {

	private String title;

	private String detail;

	public HelpBean(String title, String detail) {
		this.title = title;
		this.detail = detail;
	}

	public String getTitle() {
		return title;
	}

	public String getDetail() {
		return detail;
	}
}
