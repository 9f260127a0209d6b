/*
 * Builds a 42-cell month grid around a selected date and renders each cell with its day number,
 * lunar day, and a style for today, the selected date, days of the shown month, or spill-over
 * days. flush stores the selected date and its year-month prefix, rebuilds the cells through
 * initCalendarLayout, then notifies the view. nextMonth and lastMonth shift the selected date by
 * one month and go through flush. initCalendarLayout also collects every cell's yyyy-MM-dd and
 * gets from UIDataUtil the ones with reminders, which getView checks to show a marker.
 */
package com.cytavel.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.bean.LunarCalendar;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.util.UIDataUtil;
import com.cytavel.app.util.time.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Month grid of 42 cells; each cell string is "day.lunarDay.yyyy-MM-dd", split on dots by getView
 * and getData.
 */
public class TimelineCalendarAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Fixed at 42 cells (6 weeks), enough for a 31-day month that starts on a Saturday.
	 */
	private String[] thisMonthAllDays = new String[42];
    private LunarCalendar lc = new LunarCalendar();
    private String sysYearMonth = "";// eg：2015-01
    private String sysDate = "";// eg:2015-01-01 方便比较
    /**
     * Captured once when the adapter is created and not refreshed by flush.
     */
    private String today = TimeUtils.getToday();
    
    private List<RemindBean> beans;
    /**
     * Dates among the 42 cells that have reminders, recomputed on each flush. getView reads it, so
     * it relies on the constructor having run flush.
     */
    private List<String> thisMonthAllRemindDays;
	public TimelineCalendarAdapter(Context context, List<RemindBean> beans, String currentDate) {
		this.context = context;
		this.beans = beans;
		flush(currentDate);
	}
	
	/**
	 * currentDate must be yyyy-MM-dd, since the first seven characters become the month prefix,
	 * e.g. "2015-03-18" gives "2015-03". The date is returned so nextMonth and lastMonth can hand
	 * the new date back to the caller.
	 */
	public String flush(String currentDate) {
    	sysDate = currentDate;
        sysYearMonth = currentDate.substring(0, 7);
        initCalendarLayout();
        notifyDataSetChanged();
        return currentDate;
	}
	
	/**
	 * The shifted date becomes the new selected date, so the highlight moves with it.
	 */
	public String nextMonth() {
		return flush(TimeUtils.getDateByChangeMonth(sysDate, 1));
	}
	
	public String lastMonth() {
		return flush(TimeUtils.getDateByChangeMonth(sysDate, -1));
	}
	
	@Override
	public int getCount() {
		return thisMonthAllDays.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the cell; getData gives the cell's date.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String dayNumber = thisMonthAllDays[position];
		// The dot is escaped because split takes a regex. An empty lunar day still leaves three
		// parts, e.g. "18..2015-03-18" gives "18", "" and "2015-03-18", which is why the lunar
		// span below is guarded.
		String[] dayNumberSplit = dayNumber.split("\\.");
		String day = dayNumberSplit[0];
		String lunarDay = dayNumberSplit[1];
		String date = dayNumberSplit[2];

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.timeline_calendar_item, null);
		}

		TextView textView = (TextView) convertView.findViewById(R.id.tvtext);
		// The tag holds this cell's yyyy-MM-dd date.
		convertView.setTag(date);
		// Span offsets count from the day text. For day "18", the bold and enlarged span covers 0
		// to 2, and the lunar span starts at 3, past the newline.
		SpannableString sp = new SpannableString(day + "\n" + lunarDay);
		sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),0, day.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//粗体
		sp.setSpan(new RelativeSizeSpan(1.2f), 0, day.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//日期变大
		if (StringUtils.notEmpty(lunarDay)) {
			sp.setSpan(new RelativeSizeSpan( 0.75f), day.length() + 1, day.length()+1 + lunarDay.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //农历变小
		}
		textView.setText(sp);
		
		// Branch order sets precedence: today, then the selected date, then days of the shown
		// month in black, and days of other months in grey.
		if (today.equals(date)) {
			setToday(convertView, textView);
		} else if (sysDate.equals(date)) {
			setSelect(convertView, date);
		} else if (date.startsWith(sysYearMonth)) {
			textView.setTextColor(Color.BLACK);
			setUnSelect(convertView);
		} else {
			textView.setTextColor(Color.GRAY);
			setUnSelect(convertView);
		}
		
		// Set on every bind, so a recycled view drops a marker set for an earlier cell.
		convertView.findViewById(R.id.tvimg).setVisibility(thisMonthAllRemindDays.contains(date) ? View.VISIBLE : View.GONE);
		
		return convertView;
	}

	/**
	 * Compares only the yyyy-MM prefix of the selected date.
	 */
	public boolean isThisMonth(String date) {
		return date.startsWith(sysYearMonth);
	}

	public String getData(int position) {
		return thisMonthAllDays[position].split("\\.")[2];
	}	
	
	/**
	 * The last view given the selected background. It is reset to white before another view is
	 * highlighted.
	 */
	private View oldConvertView;
	public void setSelect(View convertView, String date) {
		if (oldConvertView != null) {
			setUnSelect(oldConvertView);
		}
		// When the date is today, the pink background from setToday is kept and the view is not
		// remembered as selected.
		if (!date.equals(today)) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.bg_light_pink));
			oldConvertView = convertView;
		}
	}
	
	private void setToday(View convertView, TextView textView) {
		convertView.setBackgroundColor(context.getResources().getColor(R.color.bg_pink));
		textView.setTextColor(Color.WHITE);
	}
	
	private void setUnSelect(View convertView) {
		convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
	}
	
	/**
	 * Fills all 42 cells: previous-month tail, current month, then next-month days counting from
	 * 1.
	 */
	public void initCalendarLayout() {  
		List<String> thisMonthAllDaysTemp = new ArrayList<String>();
        // Year and month come from the selected date, so any day within a month builds the same
        // grid.
        int nowYear = Integer.parseInt(sysDate.split("-")[0]);
        int toNowMonth = Integer.parseInt(sysDate.split("-")[1]);
        // 判断上一个月
        int onMonth;// 上一个月的月份
        int onMonthYear;
        // January looks back to December of the previous year, and December below looks ahead to
        // January of the next year.
        if (toNowMonth == 1) {
            onMonth = 12;
            onMonthYear=nowYear-1;
        } else {
            onMonth = toNowMonth - 1;
            onMonthYear=nowYear;
        }
        
        //判断下一个月
        int nextMonth;
        int nextMonthYear;
        if (toNowMonth == 12) {
            nextMonth = 1;
            nextMonthYear=nowYear+1;
        } else {
            nextMonth = toNowMonth + 1;
            nextMonthYear=nowYear;
        }
        
        int day = TimeUtils.getDaysOfMonth(nowYear, toNowMonth);
        // Used as the number of leading cells filled from the previous month.
        int startDay = TimeUtils.getWeekdayOfMonth(nowYear, toNowMonth);// 本月起始星期值
         
        int onMonthDay = TimeUtils.getDaysOfMonth(onMonthYear, onMonth);
        int nextMonthDayCount=1;//-----------------------下一月从本月结束之后的星期数-----------------------------
        // Example: if startDay is 3, the previous month has 28 days and this month has 31, cells 0
        // to 2 get 26, 27 and 28 from (28 - 3) + i + 1, cells 3 to 33 get 1 to 31, and cells 34 to
        // 41 get next-month days 1 to 8.
        for (int i = 0; i < thisMonthAllDays.length; i++) {
        		//----------------------若第一个元素的星期数大于1,则从上个月底部几天的初始值开始--------------------------
        		if (i < startDay) {
                    // 上个月
                    thisMonthAllDays[i] = getDayNumber(thisMonthAllDaysTemp, onMonthYear, onMonth, ((onMonthDay - startDay) + i + 1));
                } else if (i < day + startDay) {//-------------------------开始当月日数------1号开始累加------------------------------
                    // 当月
                	thisMonthAllDays[i] = getDayNumber(thisMonthAllDaysTemp, nowYear, toNowMonth, (i - startDay + 1));
                } else { 
               		//--------------------补满月后下一月的底部--------------------
                	thisMonthAllDays[i] = getDayNumber(thisMonthAllDaysTemp, nextMonthYear, nextMonth, nextMonthDayCount);
                    nextMonthDayCount++;
                }
              //----------------------------数组填满为止------------------------------
        }
        
        
        
        // The temp list holds all 42 dates in grid order, spill-over days included, so markers can
        // appear on grey cells too.
        thisMonthAllRemindDays = UIDataUtil.getRemindDataByDays(beans, thisMonthAllDaysTemp);
    } 

	/**
	 * Appends the zero-padded date to the given list and returns the cell string with an unpadded
	 * day, e.g. (2015, 3, 5) adds "2015-03-05" and returns "5.", the lunar text, ".2015-03-05".
	 */
	private String getDayNumber(List<String> thisMonthAllDays, int nowYear, int nowMonth, int day) {
		String lunarDay = lc.getLunarDate(nowYear, nowMonth, day, false);
		String nowMonthString = nowMonth < 10 ? "0" + nowMonth : nowMonth + "";
		String dayString = day < 10 ? "0" + day : day + "";
		String dayNumber = nowYear + "-" + nowMonthString + "-" + dayString;
		thisMonthAllDays.add(dayNumber);
		return day + "." + lunarDay + "." + dayNumber;
	}  

}
