package com.cytavel.app.view.calendar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.util.UIDataUtil;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class MyCalendarCardView extends CalendarCardView {
	private List<RemindBean> beans;
	/**
	 * The cells of the month last asked for; a marking of another month comes too late and is
	 * dropped.
	 */
	private List<CalendarItem> markedItems;
	/**
	 * Only messages with what == 1 are handled.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1 && msg.obj == markedItems) {
				mCalendarCard.notifyDataChanged(
						(List<CalendarItem>) msg.obj, false, false);
			}
		};
	};



	public MyCalendarCardView(Context context) {
		super(context);
	}

	public MyCalendarCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}



	@Override
	public void calendarDataChanged() {
		// Marking reminders is done off the calling thread; each call starts a new thread, and
		// results arrive asynchronously, in any order.
		new Thread(getRunnable()).start();
	}

	public void setRemindData(List<RemindBean> beans) {
		this.beans = beans;
	}
	
	public Runnable getRunnable() {
		// The cells are taken on the calling thread, as the month buttons change the month there.
		final List<CalendarItem> monthItems = markedItems = getCalendarItems();
		return new Runnable() {
			public void run() {
				List<CalendarItem> items = monthItems;
				List<String> days = new ArrayList<String>();
				String format = "yyyy-MM-dd";
				// Day strings are derived from the first cell plus the index, so cells must be
				// consecutive days starting at items.get(0); an empty list throws here.
				DateTime theFirstDay = new DateTime(items.get(0).calendar);
				days.add(theFirstDay.toString(format));
				for (int i = 1; i < items.size(); i++) {
					DateTime dt = theFirstDay.plusDays(i);
					days.add(dt.toString(format));
				}
				items = UIDataUtil.setCalendarItemHasRemind(beans, days, items);

				// Runs on a worker thread; the result is passed back through the handler so
				// notifyDataChanged runs on the handler's thread.
				Message msg = handler.obtainMessage(1, items);
				msg.sendToTarget();
			}
		};
	}

}
