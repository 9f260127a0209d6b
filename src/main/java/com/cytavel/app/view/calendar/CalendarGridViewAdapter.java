/*
 * Feeds a month grid. Each CalendarItem becomes a cell showing its day of the month and its lunar
 * text, with a mark when getShowMark is TRUE. Cell colors follow a fixed order: days outside the
 * current month are gray, today is pink with white text whatever the selection, and the selected
 * day is light pink. A tap on a cell stores its date as the selection, redraws the grid and passes
 * the date to the listener.
 */
package com.cytavel.app.view.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytavel.app.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 月历格子：日期和农历，有提醒的日子带标记。今天的样式优先于选中的样式；
 * 点击格子即选中该天并通知OnDaySelectListener。
 */
public class CalendarGridViewAdapter extends BaseAdapter {

	public interface OnDaySelectListener {
		void onDaySelectListener(Calendar date);
	}

	private Context context;
	private List<CalendarItem> datas = new ArrayList<CalendarItem>();
	/**
	 * Compared only by year and day of year. It may be null, in which case no cell shows as
	 * selected.
	 */
	private Calendar selectedDate;
	private OnDaySelectListener onDaySelectListener;

	public CalendarGridViewAdapter(Context context) {
		this.context = context;
	}

	public void setDatas(List<CalendarItem> datas) {
		// The list is kept as given. Neither this setter nor setSelectedDate calls
		// notifyDataSetChanged, so the caller must do that for the grid to redraw.
		this.datas = datas;
	}

	public void setSelectedDate(Calendar calendar) {
		this.selectedDate = calendar;
	}

	public Calendar getSelecterDate() {
		return selectedDate;
	}

	public void setOnDaySelectListener(OnDaySelectListener onDaySelectListener) {
		this.onDaySelectListener = onDaySelectListener;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.widget_common_calendar_item, parent, false);
			holder = new ViewHolder();
			holder.tvDay = (TextView) convertView.findViewById(R.id.tv_calendar_day);
			holder.tvLunar = (TextView) convertView.findViewById(R.id.tv_calendar_lunar);
			holder.vMark = convertView.findViewById(R.id.view_calendar_mark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CalendarItem item = datas.get(position);
		holder.tvDay.setText(String.valueOf(item.calendar.get(Calendar.DAY_OF_MONTH)));
		holder.tvLunar.setText(item.lunar);
		// Boolean.TRUE.equals treats a null flag as no mark. INVISIBLE keeps the mark's space, so
		// the cells line up.
		holder.vMark.setVisibility(Boolean.TRUE.equals(item.getShowMark()) ? View.VISIBLE : View.INVISIBLE);

		// 非本月的日子用灰色
		int textColor = item.monthPos == CalendarItem.MONTH_CURRENT ? Color.BLACK : Color.GRAY;
		int background = context.getResources().getColor(R.color.white);
		if (item.isToday) {
			textColor = Color.WHITE;
			background = context.getResources().getColor(R.color.bg_pink);
		} else if (isSameDay(item.calendar, selectedDate)) {
			background = context.getResources().getColor(R.color.bg_light_pink);
		}
		holder.tvDay.setTextColor(textColor);
		holder.tvLunar.setTextColor(textColor);
		convertView.setBackgroundColor(background);

		// A new listener is set on each bind because a recycled cell must act on the item it now
		// shows, which is the captured final item.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedDate = item.calendar;
				notifyDataSetChanged();
				if (onDaySelectListener != null) {
					onDaySelectListener.onDaySelectListener(item.calendar);
				}
			}
		});
		return convertView;
	}

	/**
	 * Year plus day of year matches two Calendars on the same day whatever their times; a null on
	 * either side never matches.
	 */
	private static boolean isSameDay(Calendar c1, Calendar c2) {
		return c1 != null && c2 != null
				&& c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	private static class ViewHolder {
		TextView tvDay;
		TextView tvLunar;
		View vMark;
	}
}
