/*
 * Plain contact record holding a name, mobile number, sort key, letter fields and an id, filled
 * through constructors or setters with no logic of its own.
 */
package com.cytavel.app.bean;

import com.cytavel.app.bean.base.BaseBean;

public class ContactBean extends BaseBean {

	private String name;

	private String mobile;

	private String Sort;

	private String firstLetter;

	private String fullLetters;
	
	private String id;

	public ContactBean() {

	}

	/**
	 * Leaves firstLetter, fullLetters and id null; the no-argument constructor leaves every field
	 * null.
	 */
	public ContactBean(String name, String mobile, String sort) {
		super();
		this.name = name;
		this.mobile = mobile;
		Sort = sort;
	}

	/**
	 * Same as the three-argument form plus firstLetter; fullLetters and id are still set only
	 * through their setters.
	 */
	public ContactBean(String name, String mobile, String sort,
			String firstLetter) {
		super();
		this.name = name;
		this.mobile = mobile;
		Sort = sort;
		this.firstLetter = firstLetter;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getSort() {
		return Sort;
	}

	public void setSort(String sort) {
		Sort = sort;
	}

	public String getFirstLetter() {
		return firstLetter;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	public String getFullLetters() {
		return fullLetters;
	}

	public void setFullLetters(String fullLetters) {
		this.fullLetters = fullLetters;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
