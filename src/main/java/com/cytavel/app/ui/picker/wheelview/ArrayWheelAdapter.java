/*
 * Supplies a wheel's item views from an array, one line of text per element. getItem creates or
 * reuses a view, finds its TextView, sets the element's text and lets configureTextView style it;
 * an index out of range gives null, and an empty slot gives a blank view. Registered data set
 * observers are kept in a list.
 */
package com.cytavel.app.ui.picker.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 数组转轮适配器：每项显示为一行文字。
 * 未指定布局时由代码生成TextView；指定布局时，文字放在itemTextResourceId对应的TextView里
 * （未指定文字id时布局本身须是TextView）。每次取项都会调用configureTextView，子类可在此改样式。
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	/** 未指定布局：由代码生成TextView */
	private static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	/** 未指定文字id：布局的根即是TextView */
	private static final int NO_RESOURCE = 0;

	private static final int DEFAULT_TEXT_COLOR = 0xFF585858;
	/**
	 * In sp; applied only to generated TextViews.
	 */
	private static final int DEFAULT_TEXT_SIZE = 18;

	protected Context context;
	/**
	 * The caller's array is stored as given, not copied.
	 */
	private T[] items;

	private int textColor = DEFAULT_TEXT_COLOR;
	private int itemResourceId = TEXT_VIEW_ITEM_RESOURCE;
	private int itemTextResourceId = NO_RESOURCE;

	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An index below 0, or at or past the length, returns null instead of throwing.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// A recycled view is reused as it is, so it must come from the same item layout.
		if (convertView == null) {
			convertView = newView(parent);
		}
		TextView textView = getTextView(convertView);
		// If the layout lacks the expected TextView this is null, and the item is returned without
		// text or styling.
		if (textView != null) {
			CharSequence text = getItemText(index);
			// Guards subclasses whose getItemText can return null.
			textView.setText(text == null ? "" : text);
			configureTextView(textView);
		}
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = newView(parent);
		}
		TextView textView = getTextView(convertView);
		if (textView != null) {
			textView.setText("");
		}
		return convertView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	/**
	 * 第index项的文字
	 */
	protected CharSequence getItemText(int index) {
		if (index >= 0 && index < items.length) {
			T item = items[index];
			// A null element is not a CharSequence, so it shows as the text "null".
			return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
		}
		return null;
	}

	/**
	 * 设置每一项文字的样式；代码生成的项还设置字号、居中和单行
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		// Only generated TextViews get size, gravity, one line and padding; inflated layouts keep
		// their own styling, but the colour is set either way.
		if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
			view.setGravity(Gravity.CENTER);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
			view.setLines(1);
			view.setEllipsize(TextUtils.TruncateAt.END);
			// 8dp of vertical padding in pixels, e.g. 16 px at density 2.0.
			int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
			view.setPadding(0, padding, 0, padding);
		}
	}

	public void setTextColor(int color) {
		// Applies only to items built or bound after the call, since the colour is set in
		// configureTextView.
		this.textColor = color;
	}

	/**
	 * @param itemResourceId 每一项的布局
	 */
	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	/**
	 * @param itemTextResourceId 布局中显示文字的TextView的id
	 */
	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public void setItemResource(int itemResourceId, int itemTextResourceId) {
		setItemResource(itemResourceId);
		setItemTextResource(itemTextResourceId);
	}

	private View newView(ViewGroup parent) {
		if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
			TextView textView = new TextView(context);
			// 没有LayoutParams的TextView排版后再setText会出错
			textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return textView;
		}
		// attachToRoot is false, so the parent only supplies layout params and the caller adds the
		// view.
		return LayoutInflater.from(context).inflate(itemResourceId, parent, false);
	}

	private TextView getTextView(View view) {
		if (itemTextResourceId == NO_RESOURCE) {
			// Without a text id, the item's root view must itself be a TextView; otherwise this
			// returns null and the item stays blank.
			return view instanceof TextView ? (TextView) view : null;
		}
		// findViewById gives null when the layout lacks this id.
		return (TextView) view.findViewById(itemTextResourceId);
	}
}
