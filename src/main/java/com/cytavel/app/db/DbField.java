/*
 * Maps each reminder column name to a non-null flag and a human-readable description, and offers
 * lookups from name to description and back. Both lookups scan the constants in declaration order
 * and return the first match. The setters change the shared enum constants, so any change shows up
 * in every later lookup in the process.
 */
package com.cytavel.app.db;

public enum DbField {
	ID("id", true, "该提醒的id，如果没有同步，就是空的，同步后不为空"),
	RTYPE("rType", false, "提醒的类型"),
	NAME("name", false, "标题"),
	TITLE("title", true, "相关介绍（一般是和时间无关的描述"),
	CONTENT("content", true, "简短说明（通常描述的是哪一天"),
	ICON("icon", true, "提醒时的图标"),
	DETCONTENT("detContent", false, "提醒的详细说明，这个是提醒详情的描述（自己添加的提醒的时候是备注）"),
	REPEAT(
			"repeat",
			false,
			"重复的操作：0-一次提醒，1-每天，2-每周，3-每月，4-每年，5-每年不同日期的提醒，例如节日提醒的三个时间   9表示网络提醒"),
	DATE("date", false, " 提醒的日期"), 
	DATETYPE("dateType", false, "日期的类别 1-公历，2-农历"), 
	WAYTYPE("wayType", true, "提醒的方式 1-推送类提醒，2-本地提醒"),
	TIME("time", false, "提醒的时间"),
	MOVEUPDAY("moveUpDay", true, "日期提前的设置 默认0-当天提醒，其他数字表示提前多天，例如 0 2表示当天提醒和提前2天提醒"),
	MOVEUPTIME("moveUpTime", true, "日期提前的设置 默认0-当天提醒，其他数字表示提前多天，例如 0 2表示当天提醒和提前2天提醒"),
	ISTA("isTa", true, "是否需要提醒Ta"), TANAME("taName", false, " 提醒Ta的名字"),
	TAMOBILE("taMobile", false, " 提醒Ta的号码"),
	RELATION("relation", false, "生日提醒时用的，表示关系"), 
	SEX("sex", false, "生日提醒时用的，1-男，0-女"), 
	UID("uid", false, "用户的id"),
	DID("dId", false, "该提醒数据的id"), 
	HOMECONTENT("homeContent", false, "用户添加该提醒后，首页的描述"), 
	NEXTTS("nextTs", false, "下一次该活动的时间"), 
	NEXTRTS("nextRTs", false, "下一次需要提醒的时间，有可能和nextTs不一样，例如某个电影，提前一天提醒Ta，这个提醒的时间比nextTs小一天"), 
	LASTRTS("lastRTs", false, "上一次需要提醒的时间"),
	BILLSTATUS("billstatus", true, "状态，是否需要再提醒了，1-是 0-否"), 
	SOUND("sound", true, "铃声"), 
	SOUNDNAME("soundName", false, "铃声名字"), 
	SHAKE("shake", true, "是否震动 1-是，0-否"), 
	ISSYNCH("isSynch", true, "是否已同步"), 
	ISDELETE("isDelete", true, "该提醒是否删除，删除需要同步操作"), 
	STATUS("status", true, "增删改123，未同步时使用"),
	COUNT("count", true, "添加该提醒的人数"), 
	VOLUME("volume", false, "该提醒的音量"),
	SOUNDTYPE("soundType", false, "铃声类型,0-程序自带,1-系统自带");

	private String field; // 对应的代码中的名字
	private boolean nonNull; // 该字段是否非空
	private String desc; // 描述

	/**
	 * The Boolean parameter is auto-unboxed into the primitive field; every constant passes a
	 * literal, so no null reaches it.
	 */
	private DbField(String field, Boolean nonNull, String desc) {
		this.field = field;
		this.nonNull = nonNull;
		this.desc = desc;
	}

	/**
	 * 根据数据库字段获取用户理解的字段名~
	 */
	public static String getLabel(String code) {
		// This is a linear scan where the first match wins. A null or unknown code matches nothing
		// and yields the fallback text rather than null.
		for (DbField dbField : DbField.values()) {
			if (dbField.getField().equals(code)) {
				return dbField.getDesc();
			}
		}
		return "未知的类型";
	}

	/**
	 * 用户理解的字段名转成数据库字段~
	 */
	public static String getCode(String label) {
		// Descriptions are not unique: MOVEUPDAY and MOVEUPTIME share the same text, so that label
		// returns "moveUpDay", from the earlier-declared constant.
		for (DbField dbField : DbField.values()) {
			if (dbField.getDesc().equals(label)) {
				return dbField.getField();
			}
		}
		return "未知的类型名";
	}

	/**
	 * These are compile-time copies of the initial field values of NEXTTS, VOLUME and SEX; they do
	 * not follow later setField calls.
	 */
	public static final String NEXTTS_STR = "nextTs";
	public static final String VOLUME_STR = "volume";
	public static final String SEX_STR = "sex";
	
	public String getField() {
		return field;
	}

	/**
	 * Changes the name for this constant everywhere, including what getLabel matches and getCode
	 * returns.
	 */
	public void setField(String field) {
		this.field = field;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public boolean isNonNull() {
		return nonNull;
	}

	public void setNonNull(boolean nonNull) {
		this.nonNull = nonNull;
	}
}
