/*
 * Creates and describes the schema of remind.db. On first open the four tables are created in one
 * transaction, and static arrays list each table's columns in create-statement order.
 * getTableFields returns these arrays by table name. The only upgrade step adds startDate to
 * remind, and only when going from version 1 to the current version.
 */
package com.cytavel.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cytavel.app.constant.Db;

public class RemindDbHelper extends SQLiteOpenHelper implements Db{

	/**
	 * SQLiteOpenHelper compares this with the version stored in the database file: a new file runs
	 * onCreate, a lower stored version runs onUpgrade.
	 */
	private static final int version = 131;

	public RemindDbHelper(Context context) {
		super(context, "remind.db", null, version);
	}

	/**
	 * Column names of rData in the same order as its create statement; the other arrays below
	 * follow the same rule.
	 */
	public static String[] rData = {"autoPk","id","rType","name","title","content","icon",
			"count","typeName","typeSoft","detContent","repeat","date","dateType","page"};

	public static String[] movie_type = {"autoPk","name","code","soft","type"};

	public static String[] remind = {
	"autoPk","id","rType","name","title","content","icon","detContent","wayType","repeat",
	"date","dateType","time","moveUpDay","moveUpTime","isTa","taName","taMobile","relation",
	"uid","dId","homeContent","nextTs","nextRTs","lastRTs","billstatus","sound","soundName","shake",
	"volume","isSynch","status","isDelete","count","sex","addedDate","startDate"};

	public static String[] remind_history = {"autoPk","id","wayType","rType","name","content","icon","ts","rTs",
	"defer","bgPic","detContent","tId"};

	/**
	 * Lets a caller choose the file name, cursor factory and version instead of the fixed ones.
	 */
	public RemindDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	private String encoding = "UTF-8";
	@Override
	public void onCreate(SQLiteDatabase db) {
		String movie_type = "create table " + "movie_type" + " (autoPk integer primary key autoincrement,name varchar,code varchar,soft varcahr,type varchar not null)";
		// New reminders get count 500 when no value is supplied.
		String remind = "create table " + "remind" + " ( autoPk integer primary key autoincrement, id varchar null, rType varchar not null, name varchar not null,"+
				"title varchar null, content varchar null, icon varchar not null, detContent varchar null, wayType integer not null, repeat varchar null, date varchar null,"+
				" dateType integer null, time varchar null, moveUpDay varchar not null, moveUpTime varchar not null, isTa integer not null, taName varchar null,"+
				" taMobile varchar null, relation varchar null, uid varchar null, dId varchar null, homeContent varchar null, nextTs varchar null,"+
				" nextRTs varchar null, lastRTs varchar null, billstatus varchar null, sound varchar not null,soundName varchar null,shake integer not null,volume integer null ,"+
				"isSynch integer not null, status integer not null, isDelete integer not null,count integer null default "+500+",sex integer null,addedDate varchar not null,startDate varchar null )";
		// rType and typeName declare references to movie_type's type and name with cascading
		// delete and update.
		String rData = "create table " + "rData" + " ( autoPk integer primary key autoincrement, id varchar not null, rType references " 
				+ "movie_type" + "(type) on delete cascade on update cascade, name varchar not null,"
				+" title varchar not null, content varchar not null, icon varchar not null, count varchar null, typeName references "
				+"movie_type"+ "(name) on delete cascade on update cascade, typeSoft varchar null, detContent varchar null, repeat varchar null,"
				+" date varchar null, dateType integer null ,page integer not null)";
		String remind_history = "create table " + "remind_history" + " ( autoPk integer primary key autoincrement, id varchar null, wayType integer not null, rType varchar not null,"+
				" name varchar not null, content varchar not null, icon varchar not null, ts varchar not null, rTs varchar not null," +
				" defer varchar not null, bgPic varchar null,detContent varchar not null,tId varchar not null)";
		
		// All four tables are created in one transaction, so a fresh database gets them together.
		db.beginTransaction();
		db.execSQL(movie_type);
		db.execSQL(remind);
		db.execSQL(rData);
		db.execSQL(remind_history);
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any other old version passes through without a schema change.
		if (oldVersion == 1 && newVersion == version) {
			String sql = "alter table "+"remind"+" add startDate varchar";
			db.execSQL(sql);
		}
	}

	public static String[] getTableFields(String table) {
		if ("remind".equals(table)) {
			return remind;
		}else if ("rData".equals(table)) {
			return rData;
		}else if ("remind_history".equals(table)) {
			return remind_history;
		}else if ("movie_type".equals(table)) {
			return movie_type;
		}
		// An unknown table name gets an empty array rather than null.
		return new String[0];
	}

}
