/*
 * Adapter for a ListView of plain strings. Each row shows the string and an arrow that is visible
 * only while hasNext is true. updateListView swaps in a new list and flag together and redraws.
 * The two-argument constructor defaults hasNext to true.
 */
package com.cytavel.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytavel.app.R;

import java.util.List;

/**
 * 省份/城市选择列表
 */
public class SelectAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, not copied; the caller's later changes show after the next
	 * notifyDataSetChanged.
	 */
	private List<String> list;
	/**
	 * 点击后是否进入下一级（省份列表进入城市列表），是则在行尾显示箭头
	 */
	private boolean hasNext;

	public SelectAdapter(Context context, List<String> list) {
		this(context, list, true);
	}

	public SelectAdapter(Context context, List<String> list, boolean hasNext) {
		this.context = context;
		this.list = list;
		this.hasNext = hasNext;
	}

	/**
	 * 更新列表（搜索结果）
	 */
	public void updateListView(List<String> list, boolean hasNext) {
		this.list = list;
		this.hasNext = hasNext;
		// Makes the ListView query getCount and getView again, so the new rows and arrow state
		// appear.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is its position, so ids change when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView hold;
		// Inflates a row only when no recycled view is offered, and caches its child views in the
		// tag so findViewById runs once per row view.
		if (convertView == null) {
			hold = new HoldView();
			convertView = View.inflate(context, R.layout.select_item, null);
			hold.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			hold.tvArrow = convertView.findViewById(R.id.tv_arrow);
			convertView.setTag(hold);
		} else {
			hold = (HoldView) convertView.getTag();
		}
		hold.tvName.setText(list.get(position));
		// Set on every bind because a recycled row keeps the visibility from its earlier use.
		hold.tvArrow.setVisibility(hasNext ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private class HoldView {
		TextView tvName;
		View tvArrow;
	}
}
