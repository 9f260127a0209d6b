/*
 * Loads reminder and reminder-history rows through RemindDbDao and turns them into display data:
 * sort keys, titles, summary strings and calendar marks. History rows and general reminders get an
 * integer yyyyMMdd sort key, while birthdays are formatted by formatBirthdayData and then ordered
 * by soft, which buckets day-distance strings through getDay. The calendar and day-lookup methods
 * all call isRemindInDay to decide whether a reminder falls on a date, and skip dates before
 * today. getHomeContent builds the one-line summary shown beside each match. getBirthdays uses the
 * caller's DAO and leaves it open, while getRemindHistory and getBdReminds close their own in
 * finally.
 */
package com.cytavel.app.util;

import android.content.Context;
import android.util.Log;

import com.cytavel.app.R;
import com.cytavel.app.activity.remind.RemindType;
import com.cytavel.app.app.AppContext;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.RemindHistoryBean;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.util.time.BirthdayDateUtil;
import com.cytavel.app.util.time.TimeUtils;
import com.cytavel.app.view.calendar.CalendarItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UIDataUtil {

	
	/**
	 * 查询数据，一次200条，排序日期降序
	 * @param context
	 * @return
	 */
	public static List<RemindHistoryBean> getRemindHistory(Context context) {
		List<RemindHistoryBean> list = null;
		RemindDbDao dbDao = new RemindDbDao(context);
		try {
			// The where text is appended as a raw SQL tail, so it sets both the order (newest ts
			// first) and the 200-row cap.
			String where = " 1=1 order by ts desc limit 200 ";
			list = dbDao.findRemindHistoryByWhere(where);
			if (list == null) {
				list = new ArrayList<RemindHistoryBean>();
			}
			
			//达到最大则删除旧数据
			if (list.size() == 200) {
				dbDao.deleteOldRemindHistory(list.get(list.size()-1).getAutoPk());
			}
			
			//设置显示顺序
			for (RemindHistoryBean item : list) {
				// The first ten characters of rTs are read as yyyy-MM-dd, so "yyyy-MM-dd hh:mm"
				// becomes the integer yyyyMMdd; a shorter or non-numeric value throws, and the
				// catch replaces the whole result with an empty list.
				String showDay = item.getRTs().substring(0, 10)
						.replace("-", "");
				item.setSort(Integer.valueOf(showDay));
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = new ArrayList<RemindHistoryBean>();
		}finally{
			if(dbDao!=null){
				dbDao.closeDb();
			}
		}
		
		return list;
	}
	
	/**
	 * 通过值返回kEY
	 * 
	 * 
	 * return key
	 */
	public static String getKey(int keysId, int valuesId, String value) {
		// Each entry of the values array is mapped to the key at the same index, so a repeated
		// value keeps the later key, and an unknown value returns null.
		AppContext ac = AppContext.getInstance();
		String[] values = ac.getResources().getStringArray(valuesId);
		String[] keys = ac.getResources().getStringArray(keysId);
		if (values.length != keys.length) {
			throw new IllegalArgumentException(keysId + "and" + valuesId
					+ "length not equal");
		}
		// 初始化map
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keys.length; i++) {
			map.put(values[i], keys[i]);
		}
		return map.get(value);
	}

	public static String getValue(int keysId, int valuesId, String key) {
		// Swapping the two resource ids reuses the reverse lookup to map a key to its value.
		return getKey(valuesId, keysId, key);
	}

	/**
	 * 提醒的数据，已经根据显示规则排序
	 * 
	 * @return
	 */
	public static List<RemindBean> getBdReminds(Context context) {
		List<RemindBean> bdRemindList;
		RemindDbDao dbDao = new RemindDbDao(context);
		try {
			// 查询正式提醒相关条数
			String where = " isDelete=0 order by addedDate desc, time desc limit 200 ";
			bdRemindList = dbDao.findRemindByWhere(where);
			if (bdRemindList == null) {
				bdRemindList = new ArrayList<RemindBean>();
			}
			
			//设置显示顺序
			for (RemindBean item : bdRemindList) {
				// A single unparsable added date makes Integer.valueOf throw, and the catch then
				// returns an empty list instead of the other rows.
				String showDay = item.getShortAddedDate().replace("-", "");
				item.setSort(Integer.valueOf(showDay));
			}
		} catch (Exception e) {
			e.printStackTrace();
			bdRemindList = new ArrayList<RemindBean>();
		}finally{
			if(dbDao!=null){
				dbDao.closeDb();
			}
		}
		return bdRemindList;
	}

	/**
	 * 获得生日提醒数据，并改为适合界面显示的格式，并且进行排序</br>
	 * @param dbDao
	 * @return
	 */
	public static List<RemindBean> getBirthdays(RemindDbDao dbDao) {
		List<RemindBean> bdRemindList;
		try {
			
			String where = " isDelete = 0 and rType = '"
					+ RemindType.BIRTHDAY.getCode() + "'";
			where += " order by nextTs ";

			// The nextTs order from the query is replaced by soft later, where nextTs only breaks
			// ties.
			bdRemindList = dbDao.findRemindByWhere(where);
			if (bdRemindList == null) {
				bdRemindList = new ArrayList<RemindBean>();// 避免没有数据时,优化转UI层的处理
			}
			//逐个改为规定的数据格式
			bdRemindList = formatBirthdayData(bdRemindList);
		} catch (Exception e) {
			// Errors are swallowed without logging, and the DAO is not closed here because the
			// caller owns it.
			bdRemindList = new ArrayList<RemindBean>();
		}

		return bdRemindList;
	}

	/**
	 * 格式化生日相关数据，使界面方便展示
	 */
	public static List<RemindBean> formatBirthdayData(List<RemindBean> remindBeans) {
		String[] relationsKey = AppContext.getInstance().getResources()
				.getStringArray(R.array.relations_key);
		String[] relationsValue = AppContext.getInstance().getResources()
				.getStringArray(R.array.relations);
		for (RemindBean remindBean : remindBeans) {
			boolean isSolar = false;
			// Only dateType 1 counts as solar; every other value is formatted as lunar.
			if (remindBean.getDateType() == 1) {
				isSolar = true;
			}
			// Stays at MAX_VALUE for beans without a date, so they get sort 1 and no dateBettween.
			int days = Integer.MAX_VALUE;//用于排序的字段
			String bdDate = remindBean.getDate();
			String title;
			String content;

			if (StringUtils.isEmpty(bdDate)) {
				title = "未设置生日";
				content = "";
			} else {
				title = BirthdayDateUtil.formatBirthday(
						remindBean.getDate(), isSolar, true);
				int age = BirthdayDateUtil.getAge(bdDate, isSolar);
				// 年龄为0的情况下，直接显示日期
				if (age != 0) {
					title += " " + age + "岁 "
							+ BirthdayDateUtil.getConstellation(bdDate, isSolar)
							+ "座";
				}
				
				// The interval is stored as a string through getDateBetweenStrByInt, and soft
				// reads it back through getDay, so both must use the same format.
				days = BirthdayDateUtil.getInterval(bdDate, isSolar);
				remindBean.setDateBettween(TimeUtils.getDateBetweenStrByInt(days));
				content = RemindBean.getResourceByKey(relationsValue, relationsKey,
						remindBean.getRelation()) + " " + getBirthdayRemindMemo(remindBean.getMoveUpDay());
			}

			remindBean.setTitle(title);
			remindBean.setContent(content);
			// For example 89 days gives sort 0 and 90 gives 1.
			remindBean.setSort(days < 90 ? 0 : 1);//90天内的排序值为0，其余为1
		}

		// Sorts in place and returns the same list object.
		soft(remindBeans);
		return remindBeans;
	}

	/**
	 * 将数据进行排序
	 * @param bdRemindList
	 */
	public static void soft(List<RemindBean> bdRemindList) {
		Collections.sort(bdRemindList, new Comparator<RemindBean>() {
			public int compare(RemindBean lhs, RemindBean rhs) {
				// All getDay results lie between 0 and MAX_VALUE, so the subtraction below cannot
				// overflow; equal buckets fall back to a string comparison of nextTs when both are
				// present.
				int dateBettween0 = getDay(lhs.getDateBettween());
				int dateBettween1 = getDay(rhs.getDateBettween());
				if(dateBettween0 == dateBettween1 
						&& !StringUtils.isEmpty(lhs.getNextTs()) 
						&& !StringUtils.isEmpty(rhs.getNextTs())){
					return lhs.getNextTs().compareTo(rhs.getNextTs());
				}
				return dateBettween0 - dateBettween1;
			}
		});
	}

	private static int getDay(String dateBettween) {
		int day;
		// Buckets: empty goes last (MAX_VALUE), 今/明/后 map to 0/1/2, numbers up to 7 map to 7, 8 to
		// 90 map to 90, and larger numbers map to MAX_VALUE-1. For example "5" gives 7, "30" gives
		// 90 and "120" gives MAX_VALUE-1; any other text throws NumberFormatException out of the
		// sort.
		if(StringUtils.isEmpty(dateBettween)){
			day = Integer.MAX_VALUE;
		}else  if(dateBettween.equals("今")){
			day = 0;
		}else if(dateBettween.equals("明")){
			day = 1;
		}else if(dateBettween.equals("后")){
			day = 2;
		}else{
			int parsedDay = Integer.parseInt(dateBettween);
			if(parsedDay > 7){
				if(parsedDay <= 90){//90天内统一归为一档
					day = 90;
				}else{
					day = Integer.MAX_VALUE - 1;
				}
			}else{
				// 7天内统一归为一档
				day = 7;
			}
		}
		
		return day;
	}
	
	/**
	 * 返回生日界面的提醒时间描述
	 * @param moveUpDay
	 * @return
	 */
	private static String getBirthdayRemindMemo(String moveUpDay){
		String memo = "";
		
		if(!StringUtils.isEmpty(moveUpDay)){
			
			// moveUpDay holds space-separated day offsets; "0 3" gives "生日当天等2次提醒", and "3" gives
			// "提醒3天" followed by "提醒".
			String[] moveUpDays = moveUpDay.split(" ");
					
			if(Arrays.asList(moveUpDays).contains("0")){//包含0，则当天生日提醒
				memo = "生日当天";
			}else{
				memo = "提醒" + moveUpDays[0] + "天";
			}
			if(moveUpDays.length > 1){
				memo += "等" + moveUpDays.length + "次提醒";
			}else{
				memo += "提醒";
			}
			
		}
		return memo;
	}

	/**
	 * 查询正式提醒相关条数
	 * @param context
	 * @return
	 */
	public static int getBdRemindCount(Context context) {
		int itemCount = 0;
		try {
			// Returns 0 on any failure; if selectCount throws, closeDb is skipped.
			RemindDbDao dbDao = new RemindDbDao(context);
			String where =  " isDelete=0 ";
			itemCount = dbDao.selectCount("remind", where);
			dbDao.closeDb();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return itemCount;
	}

	/**
	 * 从一堆数据中找出指定日期的提醒内容
	 * @param bdRemindList
	 * @param nowDay
	 * @return
	 */
	public static List<String> getRemindDataByDay(List<RemindBean> bdRemindList, String nowDay){
		List<String> returnList = new ArrayList<String>();
		String currentDate = TimeUtils.getToday();
		// The string comparison gives date order only when nowDay and today share the same
		// zero-padded format; past days yield an empty list.
		if(nowDay.compareTo(currentDate) < 0 || bdRemindList == null)
			return returnList;
		for(RemindBean item : bdRemindList){
			if(isRemindInDay(item, nowDay))
				returnList.add(item.getFullName() + " " + getHomeContent(item));
		}
		return returnList;
	}

	/**
	 * 批量查询
	 * @param bdRemindList
	 * @param shortDays
	 * @return
	 */
	public static List<String> getRemindDataByDays(List<RemindBean> bdRemindList, List<String> shortDays){
		String currentDate = TimeUtils.getToday();
		List<String> returnList = new ArrayList<String>();
		if(bdRemindList == null)
			return returnList;
		// Each future or current day is added once, in shortDays order, because the inner break
		// stops at the first matching reminder.
		for(String nowDay : shortDays){
			if(nowDay.compareTo(currentDate) < 0){
				continue;
			}
			for(RemindBean item : bdRemindList){
				
				if(isRemindInDay(item, nowDay)){
					returnList.add(nowDay);
					break;
				}
			}
		}
		return returnList;
	}

	/**
	 * 日历，批量标记日期
	 * @param bdRemindList
	 * @param dayList
	 * @param calendarItems
	 */
	public static List<CalendarItem> setCalendarItemHasRemind(
			List<RemindBean> bdRemindList, List<String> dayList,
			List<CalendarItem> calendarItems) {
		String currentDate = TimeUtils.getToday();
		if (bdRemindList == null)
			return calendarItems;
		// dayList and calendarItems are paired by index, so calendarItems must be at least as long
		// as dayList; the passed items are marked and returned.
		for (int i = 0; i < dayList.size(); i++) {
			String nowDay = dayList.get(i);
			if (nowDay.compareTo(currentDate) < 0) {
				continue;
			}
			for (RemindBean item : bdRemindList) {

				if (isRemindInDay(item, nowDay)) {
					calendarItems.get(i).setShowMark(true);
					break;
				}
			}
		}
		return calendarItems;
	}
	
	private static boolean isRemindInDay(RemindBean item, String nowDay) {
		try {
			String repeat = item.getRepeat();
			
			if(StringUtils.isEmpty(repeat) || StringUtils.isEmpty(item.getDate()))
				return false;
			
			//重复类型为9或提醒方式为1的不在日历中显示
			if(repeat.equals(RemindBean.Repeat.PUSH) || item.getWayType() == 1){
					return false;
			}

			String day = nowDay;
			if (repeat.equals(RemindBean.Repeat.EVERY_DAY)) {
				return true;
			}
			// 农历提醒按农历日期比较
			if(item.getDateType() == 2){
				day = TimeUtils.getLunarDate(nowDay);
			}
			
			final String remindDate = item.getDate();
			
			if (repeat.equals(RemindBean.Repeat.ONCE) && day.equals(remindDate)) {
				return true;
			}
			// 每月比日（dd），每年比月日（MM-dd），日期带不带年份都一样
			if (repeat.equals(RemindBean.Repeat.EVERY_MONTH) || repeat.equals(RemindBean.Repeat.EVERY_YEAR)) {
				// A monthly reminder compares the last two characters (dd) and a yearly one the
				// last five (MM-dd); for example yearly "05-17" matches "yyyy-05-17". Math.max
				// keeps short dates from breaking substring.
				int n = repeat.equals(RemindBean.Repeat.EVERY_MONTH) ? 2 : 5;
				if (day.endsWith(remindDate.substring(Math.max(0, remindDate.length() - n))))
					return true;
			}
			// remindDate here holds several dates, and the reminder matches if the text contains
			// the day.
			if ((repeat.equals(RemindBean.Repeat.EVERY_YEAR_DIF_DATA) && (remindDate.contains(day)))) {
				return true;
			}
			// Computed before the weekly check for every remaining repeat type; any exception from
			// it is caught and gives false.
			String weekStr = TimeUtils.getWeekInt(day) + "";
			if ((repeat.equals(RemindBean.Repeat.EVERY_WEEK)
					&& (remindDate.contains(weekStr)))) {
				return true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 主要用于首页上格式化提醒的内容
	 * @param remindBean 
	 * @return
	 */
	public static String getHomeContent(RemindBean remindBean) {
		String homeContent = "";
		try {
			int wayType = remindBean.getWayType();
			// Only wayType 2 gets the full summary; lottery reminders show their stored content,
			// and everything else gets a fixed label.
			if (wayType == 2) {
				String rTypeCode = remindBean.getRType();
				String moveUpDay = remindBean.getMoveUpDay();
				String moveUpTime = remindBean.getMoveUpTime();
				String date = remindBean.getDate();
				String time = remindBean.getTime();
				int dateType = remindBean.getDateType();
				String repeat = remindBean.getRepeat();
				
				// A day part of "-00" marks an unspecified day.
				if(!StringUtils.isEmpty(date) && date.endsWith("-00")){
					homeContent = FormatDateUtils.formatUnCompleteDate(date) + " 第一时间更新具体日期";
				}else if(RemindBean.Repeat.LOOP.equals(repeat)){
					// date has one space-separated entry per day of the cycle and time has one
					// shift per day, where "0" is rest; 4 entries with time "1 1 0 0" give
					// "4天一轮，2天上班".
					int totalDays = date.split(" ").length;
					int restDays = 0;
					String[] shiftTimes = time.split(" ");
					for (String shiftTime : shiftTimes) {
						if("0".equals(shiftTime)){
							restDays++;
						}
					}
					homeContent = totalDays + "天一轮，"+ (totalDays-restDays) +"天上班";
				}else{
					switch (rTypeCode) {
					case "1003":// 生日
						if (StringUtils.isEmpty(date)) {
							homeContent = "未设置生日";
							return homeContent;
						}
						// 将数据变换
						if (dateType == 2) {// 是农历
							homeContent += "农历"
									+ BirthdayDateUtil.formatBirthday(date, false,
											false);
						} else {
							homeContent += BirthdayDateUtil.formatBirthday(date, true, false);
						}
						// 当前年龄
						int age = BirthdayDateUtil.getAge(date,
								dateType == 1);
						if (age != 0) {
							homeContent += " " + age + "岁生日";
						}
						break;
					case "1004":
						homeContent += remindBean.getContent();
						break;
					default:
						homeContent += FormatDateUtils.formatDate(repeat, date,
								dateType == 1);
						break;
					}
					
					// With offset "0", the times are appended joined by 、, with a leading space
					// except for daily and weekly repeats; a single nonzero offset adds "提前N天提醒",
					// and several offsets add nothing.
					if("0".equals(moveUpDay)){
						homeContent += ( !repeat.equals(RemindBean.Repeat.EVERY_DAY)
								&& !repeat.equals(RemindBean.Repeat.EVERY_WEEK) ? " " : "")
								+ time.trim().replace(" ", "、");
					}else if(!StringUtils.isEmpty(moveUpDay)
							&& !moveUpDay.contains(" ")){
						homeContent += " 提前" + moveUpDay + "天提醒";
					}
					
					// A lead time that is empty, "0" or negative adds nothing.
					if (!StringUtils.isEmpty(moveUpTime)
							&& !"0".equals(moveUpTime) 
							&& !moveUpTime.startsWith("-")) {
						homeContent += " 提前"
								+ FormatDateUtils.formatMoveUpTime(moveUpTime)
								+ "提醒";
					}
					
				}
			} else if (RemindType.CAIPIAO.getCode().equals(
					remindBean.getRType())) {
				homeContent += remindBean.getContent();
			} else {
				// 网络同步的提醒
				homeContent = "网络同步提醒";
			}
		} catch (Exception e) {
			// On any exception the bean is logged and an empty summary is returned.
			e.printStackTrace();
			Log.d("", remindBean.toString());
			homeContent = "";
		}
		
		return homeContent;
	}
	
}
