/*
 * Shows reminder strings as list rows, one TextView per string. Each row layout is inflated once
 * and its TextView is cached in a holder stored as the view tag, so recycled rows skip the lookup.
 * An empty list gets one placeholder string before display, both in the constructor and whenever
 * setRemindContents swaps the list.
 */
package com.cytavel.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.util.ArrayUtils;

import java.util.List;

public class TimeLineCalendarRemindItemAdapter extends BaseAdapter {
	private Context context;
	private List<String> remindContents;
	
	public TimeLineCalendarRemindItemAdapter(Context context, List<String> remindContents) {
		this.remindContents = remindContents;
		addOneData();
		this.context = context;
	}
	
	public void setRemindContents(List<String> remindContents) {
		this.remindContents = remindContents;
		addOneData();
		notifyDataSetChanged();
	}
	
	/**
	 * The placeholder is added into the caller's own list, so the caller sees it too, and a list
	 * that rejects add would throw here.
	 */
	private void addOneData() {
		if (ArrayUtils.isEmpty(remindContents)) {
			remindContents.add("暂无数据");
		}
	}
	
	@Override
	public int getCount() {
		return remindContents.size();
	}

	@Override
	public Object getItem(int position) {
		return remindContents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String remindContent = remindContents.get(position);
		HoldView holdView;
		// A new row is inflated and gets its holder. A recycled row brings its holder back through
		// the tag.
		if (convertView == null) {
			holdView = new HoldView();
			convertView = View.inflate(context, R.layout.timeline_calendar_remind_item, null);
			
			holdView.tvContent = (TextView)convertView.findViewById(R.id.tv_content);
			
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView)convertView.getTag();
		}
		// The text is set on every bind, so a reused row never keeps an earlier string.
		holdView.tvContent.setText(remindContent);
		return convertView;
	}

	private class HoldView {
		TextView tvContent;
	}
}
