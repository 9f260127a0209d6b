/*
 * Base fragment for the timeline screens that turns a list of RemindBean reminders into
 * display-ready data and hands it to subclasses through abstract hooks. On create it builds a
 * RemindDbDao, shows weather from the local cache, runs handleHomeData on the list given to the
 * constructor, then requests fresh weather over the network and starts SyncService on a new
 * thread. handleHomeData recomputes each reminder's next time and collects the still-pending ones;
 * handleBdRemind fills home content and day distance and calls initRemindDatas or
 * updateRemindDatas; then history rows and pending reminders are written and RemindService is
 * started. The dao is shared by these steps and closed in onDestroy.
 */
package com.cytavel.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.RemindHistoryBean;
import com.cytavel.app.common.AsyncClient;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.service.RemindService;
import com.cytavel.app.service.SyncService;
import com.cytavel.app.task.UpdateVersionTask;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.util.UIDataUtil;
import com.cytavel.app.util.time.CalendarUtil;
import com.cytavel.app.util.time.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用以时间线内所有界面对云提醒数据的统一处理
 */
public abstract class TimelineDataHandle extends Fragment {
	
	/**
	 * Replaced by handleHomeData on every call, so it holds the last list handled; a null argument
	 * there becomes an empty list.
	 */
	protected List<RemindBean> bdRemindList;			// 外界传递进来的百度云提醒（可当做服务器提醒列表看待）
	
	/**
	 * Created in onCreate, so handleHomeData must not run before onCreate; closed in onDestroy.
	 */
	protected RemindDbDao dao;							// 用以缓存未提醒的提醒任务
	/**
	 * Set in onAttach, which runs before onCreate, so the dao, config reads and service starts all
	 * have a context.
	 */
	protected Context context;
	
	@SuppressLint("ValidFragment")
	public TimelineDataHandle(List<RemindBean> reminds) {
		this.bdRemindList = reminds;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede init, because handleHomeData writes through dao.
		dao = new RemindDbDao(context);
		init(Config.App.getCity());
	}

	private void init(String localCity) {
		// 先用本地缓存的天气初始化
		String[] weathers = getWeather(null, localCity);
		// Passing null to getWeather above forces the cached path, so something shows before the
		// network reply; the String overload below performs the request, and its success calls
		// updateWeather, not initWeather.
		initWeather(weathers);
		
		/* 初始化界面时，
		 * 1 利用传递进来的列表数据计算出下次提醒时间
		 * 2 刷新界面
		 * 3 对未提醒的提醒任务进行缓存，并将其传递到服务
		 */
		handleHomeData(bdRemindList, true);
		
		// 从网络获取天气
		initWeather(localCity);
		
		// 在新线程中启动同步服务
		new Thread(){
			public void run() {
				startServiceForSync();
			}
		}.start();
	}
	

	/**
	 * 检查更新版本信息
	 */
	protected void checkUpdateVersion() {
		new UpdateVersionTask(context, getFragmentManager(), false).execute();
	}
	
	/**
	 * 同步数据
	 */
	protected void startServiceForSync() {
		context.startService(new Intent(context,SyncService.class));
	}
	
	/**
	 * 处理首页提醒数据（根据拿到的数据算出具体时间）
	 * 后面要做的事情：刷新时间线，并将“未提醒”的提醒任务保存进数据库等待系统闹钟处单独取出提醒，
	 * 			同时启动提醒服务
	 * @param bdRemindList
	 */
	public void handleHomeData(List<RemindBean> bdRemindList,final boolean isInitData) {
		// A null list is treated as empty, so the hooks still run, with an empty list.
		if(bdRemindList == null) bdRemindList = new ArrayList<RemindBean>();
		this.bdRemindList = bdRemindList;			// 使得当前bdRemindList总是能获取到最新的值
		final List<RemindBean> unRemindList = new ArrayList<RemindBean>();		// 用以记录未提醒的提醒任务	（用以定时）
		final List<RemindHistoryBean> remindHistoryBeans = new ArrayList<RemindHistoryBean>();	// 用以转储未提醒失败的提醒任务
		// 用以控制初始化和更新的差异化
		String reson;
		// The history reason depends on the caller: the initial load records DEFER, later updates
		// record NOT_REMIND.
		if(isInitData)
			reson = RemindHistoryBean.DEFER;		
		else
			reson = RemindHistoryBean.NOT_REMIND;
		for(RemindBean remind : bdRemindList){
			String oldNextRTs = remind.getNextRTs();	// 记录旧的nextRTs（可能为null）
			// setNextTs recomputes the next time in place and returns true when the reminder is
			// still pending; the old value is read first because it is overwritten here.
			boolean isUnRemind = TimeUtils.setNextTs(remind);
			if(isUnRemind){		// 未提醒的将其收集起来（可以在定时之前批量执行：减少数据库操作）
				unRemindList.add(remind);
				// 旧时间不为空才作为历史记录
				if (StringUtils.notEmpty(oldNextRTs)) {	
					// Only reminders that already had a next time produce a history row, so one
					// with a null or empty old value adds none.
					remindHistoryBeans.add(new RemindHistoryBean(remind,oldNextRTs,reson));
				}
			}
		}
		
		// Content is filled and the UI hooks run before anything is written to the database.
		handleBdRemind(bdRemindList,isInitData);
		
		// Both writes are batched once per call rather than per reminder; empty lists skip the
		// database.
		if(!remindHistoryBeans.isEmpty())
			dao.saveToRemindHistory(remindHistoryBeans);		// 批量转储历史提醒任务
		
		if(!unRemindList.isEmpty()) {
			dao.saveToRemind(unRemindList,false);				// 批量保存所有即将提醒的提醒任务	同时启动服务
			// RemindService is started only when at least one reminder is pending.
			context.startService(new Intent(context, RemindService.class));
			// Subclasses receive the pending list only on the initial load, not on later updates.
			if(isInitData) unTxRemindDo(unRemindList);				// 子类处理未提醒的提醒任务（仅初始化时）
		}
	}

	/**
	 * 对百度提醒数据的处理
	 * @param bdReminds
	 * @param isInitData 是否是初始化数据
	 */
	private void handleBdRemind(List<RemindBean> bdReminds,final boolean isInitData) {
		for(RemindBean remind: bdReminds){		// 计算出所有的百度提醒任务对应的homeContent
			// Each reminder has its own try, so a failure on one leaves its fields unset without
			// stopping the rest.
			try {
				String homeContent = UIDataUtil.getHomeContent(remind);
				remind.setHomeContent(homeContent);
				String dateBettween = null;
				String nextTs = remind.getNextTs();
				if (!StringUtils.isEmpty(nextTs)) {
					// Only the first ten characters are measured, as a one-time Gregorian date; a
					// shorter value makes substring throw, which the catch below prints.
					nextTs = nextTs.substring(0, 10);
					dateBettween = TimeUtils.getDateBetweenStr(RemindBean.Repeat.ONCE, RemindBean.DateType.GREGORIAN, nextTs);
				}
				// Reminders with no next time get null here, clearing any earlier value.
				remind.setDateBettween(dateBettween);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 在此处进行软化处理
		UIDataUtil.soft(bdReminds);
		// initRemindDatas is called unguarded, while updateRemindDatas is wrapped so an exception
		// in a subclass update is printed and not propagated.
		if(isInitData){			// 初始化数据时：
			initRemindDatas(bdReminds);
		} else{					// 初始化后的更新：用以当前所有界面的更新
			try {
				updateRemindDatas(bdReminds);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解析天气信息（json为空时读取本地缓存）
	 * @param json
	 * @param localCity
	 */
	protected String[] getWeather(@Nullable Object json, String localCity) {
		String todayContent;
		String tomorrowContent;
		{		// 首位固定为：今天 明天
			// The today line is built from the current date: month, day, weekday, lunar label and
			// city, ending in a space so weather text can be appended.
			CalendarUtil calendarUtil = new CalendarUtil();
			calendarUtil.setTimeByGregorian(Calendar.getInstance());
			String month = TimeUtils.getMonth() + "月";
			String day = TimeUtils.getDay() + "日";
			String weekStr = calendarUtil.getWeek();
			String lunarMonth = "农历" + calendarUtil.getLunarMonthDayLable() + " ";
			todayContent = "今天 " + month + day + " " + weekStr + " " + lunarMonth + localCity + " ";
			tomorrowContent = "明天 ";
		}
		
		try {
			JSONArray response = null;
			// A null or JSONObject argument both mean no usable network array, so the string
			// cached under homeWeather is parsed instead; with no cache the date-only lines are
			// returned.
			if(json == null || json instanceof JSONObject){	// 没有可用的网络数据时读取本地缓存
				String oldStr = Config.getConfig(context, "homeWeather");	//缓存天气信息
				if(StringUtils.isEmpty(oldStr))
					return new String[]{todayContent,tomorrowContent};		// 没有数据，直接返回
				response = new JSONArray(oldStr);	// 本地获取天气
			}else 		// 保存json到本地
				Config.saveConfig(context, "homeWeather", json.toString());
			
			// Still null here only when a network array was passed and cached above.
			if (response == null) 
				response = (JSONArray) json;		// 网络获取天气
			for (int i = 0; i < response.length(); i++) {
				// Each entry needs wind, weather, temperature and date keys; a missing key throws
				// JSONException, ending the loop and returning whatever was appended so far.
				JSONObject jsonObject = (JSONObject) response.opt(i);
				String wind = jsonObject.getString("wind");			// 风力
				String weather = jsonObject.getString("weather");	// 天气
				String temperature = jsonObject.getString("temperature");//温度
				
				String oneWeather = weather + " " + temperature + " " + wind + "";// 一天的天气
				String date = jsonObject.getString("date");			// 日期
				// Entries are matched by exact string equality with today's and tomorrow's dates;
				// other dates are skipped, and a repeated date appends twice.
				if (TimeUtils.getToday().equals(date)) {
					todayContent += oneWeather;
				} else if (TimeUtils.getTomorrow().equals(date)) {
					tomorrowContent += oneWeather;
				}
			}
		} catch (JSONException e) {
			// 解析失败时返回已有内容
		}
		// Always two elements: index 0 is today, index 1 tomorrow.
		return new String[]{todayContent,tomorrowContent};
	}
	
	
	private void initWeather(final String localCity) {
		// Posts city and uid; only the JSONArray success callback is handled, so any other reply
		// leaves the cached weather on screen.
		final String uid = Config.App.getUid();
		RequestParams params = new RequestParams();
		params.put("city_name", localCity);
		params.put("uid", uid);
		AsyncClient.post("app/weather.json", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				String[] weathers = getWeather(response,localCity);
				updateWeather(weathers);
			}
		});
	}

	/**
	 * 初始化天气
	 * @param weathers	天气数据（String[0]:今天；String[1]：明天）
	 */
	public abstract void initWeather(String[] weathers);
	
	/**
	 * 更新天气
	 * @param weathers
	 */
	public abstract void updateWeather(String[] weathers);
	
	/**
	 * 根据整好的提醒数据填充首页数据
	 * @param bdRemindList 已经计算并配置好内容的百度数据
	 */
	public abstract void initRemindDatas(List<RemindBean> bdRemindList);
	
	/**
	 * @param bdRemindList 已经计算并配置好内容的百度数据
	 */
	public abstract void updateRemindDatas(List<RemindBean> bdRemindList);
	
	/**
	 * 最终过滤出来的未提醒的提醒任务的操作（子类进行具体的扩展）
	 * @param unRemindList
	 */
	public abstract void unTxRemindDo(List<RemindBean> unRemindList);

	@Override
	public void onDestroy() {
		// Closes the database opened in onCreate before the base teardown.
		dao.closeDb();
		super.onDestroy();
	}
	

	/**
	 * @param dataSize 生成的假数据的个数
	 * @return
	 */
	public static List<RemindBean> generateDemoRemindBeans(int dataSize) {
		List<RemindBean> reminds = new ArrayList<RemindBean>();	//假数据
		// All values derive from i by modulus, so they repeat: months cycle over 13 values, days
		// over 29.
		for(int i = 0; i<dataSize ; i++){
			String month;
			String day;
			// Zero-padded below ten, so i = 15 gives month 02 and day 15, and i = 0 gives 00 and
			// 00.
			if(i%13<10)month = "0"+i%13;
			else month = i%13 + "";
			if(i%29<10)day = "0"+i%29;
			else day = i%29 + "";
			String date = "2014-"+month+"-"+ day ;
			// Not padded: i = 15 gives 2:15.
			String time = (i%13)+":"+i%61;
			RemindBean rb = new RemindBean();
			rb.setAddedDate(date);
			rb.setBillstatus(i%2+"");				// 0 或 1
			rb.setContent("这里是content"+i);
			rb.setDate(date);				// 提醒是哪一天
			rb.setDateType(i%2);			// 0 - 1
			rb.setDetContent("这里是detContent"+i);
			rb.setDId("1992"+i);
			rb.setCount(i+"");
			rb.setHomeContent("这里是homeContent"+i);// 供home页填充
			// Beans with i mod 3 equal to 2 get a plain icon name; the others get a remote image
			// address.
			if(i%3==2)rb.setIcon("yun2130837854");			// 供home页填充
			else{
				rb.setIcon("https://c.hiphotos.baidu.com/baike/c0%3Dbaike180%2C5%2C5%2C180%2C60%3Bt%3Dgif/sign=48764fdee3fe9925df01610255c135ba/0ff41bd5ad6eddc42385e3e03adbb6fd5266334e.jpg");			// 供home页填充
			}
			rb.setId(i+"1992");
			rb.setIsTa(i%2);						// 0 或 1
			rb.setName("这里是name"+i);	
			rb.setRelation(i%5+"");				// 与本人的关系
			rb.setTime(time);
			rb.setTitle("这里是title"+i);
			rb.setTaName("taName"+i);
			rb.setRepeat(RemindBean.Repeat.PUSH);
			// RType runs from 1000 to 1009 as i mod 10 plus 1000.
			rb.setRType((i%10+1000) +"");
			reminds.add(rb);
		}
		return reminds;
	}

}
