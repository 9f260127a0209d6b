/*
 * Wheel adapter for the numbers from minValue to maxValue that labels each one as a year or a day,
 * in Gregorian or lunar text, and colours the item at the starting index differently.
 */
package com.cytavel.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.ui.picker.wheelview.NumericWheelAdapter;
import com.cytavel.app.util.Lunar;

public class DateNumericAdapter extends NumericWheelAdapter {

	// Index of current item
	int currentItem;
	// Index of item to be highlighted
	int highlightItem;
	int minValue;

	private Context context;

	private boolean isLunar;

	@Override
	protected void configureTextView(TextView view) {
		super.configureTextView(view);
		if (currentItem == highlightItem) {
			view.setTextColor(context.getResources().getColor(R.color.text_pink_deep));
		}
	}

	/**
	 * Constructor
	 */
	public DateNumericAdapter(Context context, int minValue, int maxValue, int current, boolean isLunar) {
		super(context, minValue, maxValue);
		this.context = context;
		this.highlightItem = current;
		this.minValue = minValue;
		this.isLunar = isLunar;
		setItemResource(R.layout.wheel_item, R.id.tv_wheel_item);
		setTextColor(context.getResources().getColor(R.color.text_gray_content));
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// Recorded before delegating; configureTextView compares the last index recorded here with
		// highlightItem to decide on the highlight colour.
		currentItem = index;
		return super.getItem(index, cachedView, parent);
	}

	@Override
	public CharSequence getItemText(int index) {
		String itemText = "";
		if (index >= 0 && index < getItemsCount()) {
			// Values above 1900 are treated as years and the rest as days: with minValue 2000,
			// index 5 gives 2005 and a year label; with minValue 1, index 0 gives day 1. An index
			// outside the item count gives an empty string.
			int value = minValue + index;
			if (value > 1900) {
				itemText = isLunar ? Lunar.getHansYear(value) : Integer.toString(value) + "年";
			} else {
				itemText = isLunar ? Lunar.getLunarDayString(value) : Integer.toString(value) + "日";
			}
		}
		return itemText;
	}
}
