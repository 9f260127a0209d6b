/*
 * Adapter showing a list of Historys, one row each with the year and the event title. Rows use the
 * holder pattern: a view is inflated only when none is recycled, and its two TextViews are cached
 * in the tag.
 */
package com.cytavel.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.bean.today.Historys;

import java.util.List;

/**
 * 历史上的今天列表，每行显示年份和事件
 */
public class TodayHistoryListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Historys> historyList;

	public TodayHistoryListAdapter(Context context, List<Historys> historyList) {
		this.mContext = context;
		// The list is kept by reference and must not be null, since getCount calls size on it.
		this.historyList = historyList;
	}

	@Override
	public int getCount() {
		return historyList.size();
	}

	@Override
	public Object getItem(int position) {
		return historyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Historys history = historyList.get(position);
		HoldView holder;
		// A null convertView means no row can be reused, so one is inflated and its views cached.
		if (convertView == null) {
			holder = new HoldView();
			convertView = View.inflate(mContext, R.layout.today_history_item, null);
			holder.tvYear = (TextView) convertView.findViewById(R.id.tv_today_history_year);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_today_history_title);
			convertView.setTag(holder);
		} else {
			holder = (HoldView) convertView.getTag();
		}
		// getYear returns a String, so setText shows the text rather than treating it as a
		// resource id.
		holder.tvYear.setText(history.getYear());
		holder.tvTitle.setText(history.getTitle());
		return convertView;
	}

	private class HoldView {
		TextView tvYear; // 年份
		TextView tvTitle; // 事件
	}
}
