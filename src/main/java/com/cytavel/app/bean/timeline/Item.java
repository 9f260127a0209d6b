/*
 * Base class for timeline entries. Each subclass builds its own row in newView, usually through
 * getViewFromXml. Every entry starts enabled.
 */
package com.cytavel.app.bean.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cytavel.app.view.timeline.ItemView;

/**
 * 时间线列表中的一项，由子类创建自己的视图
 */
public abstract class Item {

	/**
	 * 是否可点击
	 */
	public boolean enabled = true;

	/**
	 * 标题
	 */
	public String title;

	/**
	 * 创建该项的视图
	 */
	public abstract ItemView newView(Context context, ViewGroup parent);

	/**
	 * 从布局文件创建视图，布局的根视图必须实现 ItemView
	 */
	protected ItemView getViewFromXml(Context context, int layoutId, ViewGroup parent) {
		// attachToRoot is false, so the parent supplies layout params without adding the view; a
		// root that is not an ItemView throws ClassCastException here.
		return (ItemView) LayoutInflater.from(context).inflate(layoutId, parent, false);
	}
}
