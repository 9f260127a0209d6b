/*
 * Builds the Integer array minValue..maxValue and passes it to the ArrayWheelAdapter constructor,
 * so the wheel shows those numbers in ascending order.
 */
package com.cytavel.app.ui.picker.wheelview;

import android.content.Context;

/**
 * 数字转轮适配器：依次显示minValue到maxValue（含两端）的整数。
 */
public class NumericWheelAdapter extends ArrayWheelAdapter<Integer> {

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context, range(minValue, maxValue));
	}

	private static Integer[] range(int minValue, int maxValue) {
		// The size is clamped at zero, so minValue above maxValue gives an empty wheel instead of
		// a negative array size; 1..12 gives 12 slots.
		Integer[] values = new Integer[Math.max(0, maxValue - minValue + 1)];
		for (int i = 0; i < values.length; i++) {
			values[i] = minValue + i;
		}
		return values;
	}
}
