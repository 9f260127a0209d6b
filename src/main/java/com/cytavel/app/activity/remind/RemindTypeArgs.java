/*
 * Holds the preset remind-time arrays that RemindType constants share: four choices for the same
 * day ending with a free-time entry, and a ten-minutes-early pair with an on-time entry.
 */
package com.cytavel.app.activity.remind;

import com.cytavel.app.bean.RemindSetBean;

class RemindTypeArgs {

	public static final String OTHER_TIME = "其他时间";
	
	public static final RemindSetBean[] BASE_REMIND_SET_BEAN = new RemindSetBean[]{
		new RemindSetBean("当天9点", "09:00"), new RemindSetBean("当天12点", "12:00"), 
		new RemindSetBean("当天18点", "18:00"), new RemindSetBean(OTHER_TIME)};
	
	public static final RemindSetBean[] BASE_REMIND_SET_TIME = new RemindSetBean[]{
		new RemindSetBean("提前10分钟", null, null, "00:10"), new RemindSetBean("准时提醒")};
}
