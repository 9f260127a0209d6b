/*
 * Holds four values for one entry, with afunIcon as an int and the rest as strings, all set once
 * by the constructor.
 */
package com.cytavel.app.activity.remind;

class PopAddRemindBean {
	public String afun;
	public String star;
	public String category;
	public int afunIcon;

	public PopAddRemindBean(String afun, String star, String category, int afunIcon) {
		this.afun = afun;
		this.star = star;
		this.category = category;
		this.afunIcon = afunIcon;
	}
}
