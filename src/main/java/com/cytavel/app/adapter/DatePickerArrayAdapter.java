/*
 * Wheel adapter over a string array that colours the item at the starting index differently from
 * the others.
 */
package com.cytavel.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.ui.picker.wheelview.ArrayWheelAdapter;

public class DatePickerArrayAdapter extends ArrayWheelAdapter<String> {

	/**
	 * 选择器初始值
	 */
	private int value;

	/**
	 * 选择器当前值
	 */
	private int initItem;

	public DatePickerArrayAdapter(Context context, String[] items, int initItem) {
		super(context, items);
		this.context = context;
		this.value = initItem;
		this.initItem = initItem;
		setItemResource(R.layout.wheel_item, R.id.tv_wheel_item);
		setTextColor(context.getResources().getColor(R.color.text_gray_content));
	}

	@Override
	protected void configureTextView(TextView view) {
		super.configureTextView(view);
		if (initItem == value) {
			view.setTextColor(context.getResources().getColor(R.color.text_pink_deep));
		}
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// Each built item overwrites initItem, so configureTextView compares the index last passed
		// here with the starting index kept in value, and getInitItem returns that last index
		// rather than a chosen one.
		initItem = index;
		return super.getItem(index, cachedView, parent);
	}

	@Override
	public CharSequence getItemText(int index) {
		return super.getItemText(index);
	}

	public int getInitItem() {
		return initItem;
	}

}
