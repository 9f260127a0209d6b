/*
 * Stores and queries the reminder data in remind.db: reminders, reminder history, category rows
 * per type, and rData rows cached by page. Writes either run SQL that BeanUtils builds from a bean
 * or run bound statements. The list variants wrap the single-item writes in one transaction on the
 * same cached handle. After reminders change, flushRemindTask sends the home refresh broadcast,
 * starts RemindService and notifies observers of Db.URI_REMIND. Nearly all access goes through
 * getRemindDb, which reopens the handle after closeDb, so the DAO stays usable after a close.
 */
package com.cytavel.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cytavel.app.R;
import com.cytavel.app.activity.MessageDialogActivity;
import com.cytavel.app.activity.remind.RemindType;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RDataBean;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.RemindHistoryBean;
import com.cytavel.app.bean.RingBean;
import com.cytavel.app.bean.Type;
import com.cytavel.app.bean.base.BaseBean;
import com.cytavel.app.bean.remind.Data;
import com.cytavel.app.bean.remind.PostResultBean;
import com.cytavel.app.common.IntentHelper;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.constant.Db;
import com.cytavel.app.service.RemindService;
import com.cytavel.app.util.ArrayUtils;
import com.cytavel.app.util.BeanUtils;
import com.cytavel.app.util.LocalPicType;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.util.time.TimeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemindDbDao{

	/**
	 * Cached writable handle. It is opened in the constructor and reopened on demand by
	 * getRemindDb once closed.
	 */
	private SQLiteDatabase remindDb;
	private Context context;

	public RemindDbDao(Context context) {
		this.context = context;
		remindDb = new RemindDbHelper(context).getWritableDatabase();
	}

	public void flushRemindTask() {
		// A null bean and status -1 mean the broadcast never carries the DELETE_REMIND extra.
		flushRemindTask(null,-1);
	}

	/**
	 * Written to the status column by the soft delete. Passed to flushRemindTask, it also makes
	 * the deleted bean ride along in the broadcast.
	 */
	public static final int STATUS_DELETE = 2;
	/**
	 * 刷新提醒显示
	 */
	public void flushRemindTask(RemindBean bean,int status) {
		Intent intent = new Intent(IntentHelper.HOME_FLUSH);
		// The bean is attached only when it is present and the status is STATUS_DELETE; every
		// other refresh is a plain broadcast.
		if(bean != null && STATUS_DELETE == status){
			intent.putExtra(IntentHelper.DELETE_REMIND, bean);
		}
		// Only the app's own timeline gets the reminder.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
		// Runs on every flush; for a service that is already running, Android delivers another
		// onStartCommand instead of creating a new instance.
		context.startService(new Intent(context,RemindService.class));
		// Lets content observers registered on Db.URI_REMIND reload after the write.
		context.getContentResolver().notifyChange(Db.URI_REMIND, null);
	}

	private void showMessage() {
		// The dialog activity opens only when the app config turns messages on.
		if (Config.App.isShowMessage()) {
			UIHelper.startActivity(context,MessageDialogActivity.class);
		}
	}

	/**
	 * 保存至数据库
	 * @param array
	 */
	public void saveToMovieType(JSONArray array) {
		// A null or empty array returns before any transaction is opened.
		if (ArrayUtils.isEmpty(array)) {
			return;
		}
		SQLiteDatabase db = getRemindDb();
		String sql = "insert into " + "movie_type" + " (name,type,soft) "
				+ "values(?,?,?)";
		db.beginTransaction();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = (JSONObject) array.opt(i);
			// optString yields an empty string for a missing key, so an absent field is stored as
			// "" rather than null.
			db.execSQL(sql, new String[] {item.optString("name"),
					item.optString("type"),
					item.optString("soft")});
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Each Type is inserted through saveFromBaseBean, which fetches the same handle, so every
	 * insert joins this transaction.
	 */
	public void saveToType(List<Type> items) {
		if (ArrayUtils.isEmpty(items)) {
			return;
		}
		SQLiteDatabase db = getRemindDb();
		db.beginTransaction();
		for (Type item : items) {
			saveFromBaseBean(item, "movie_type");
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public void saveFromBaseBean(BaseBean bean,String tbName) {
		SQLiteDatabase db = getRemindDb();
		// BeanUtils builds the complete SQL text from the bean's fields; no bind arguments are
		// passed.
		String sql  = BeanUtils.createInsertSql(bean,tbName);
		db.execSQL(sql);
	}
	
	/**
	 * 将RDataBean保存到rData表
	 * @param bean
	 * @param page
	 */
	public void saveToRData(RDataBean bean,int page) {
		SQLiteDatabase db = getRemindDb();
		// The page is set on the caller's bean before the SQL is built, so both the stored row and
		// the bean carry it.
		bean.setPage(page);
		String sql = BeanUtils.createInsertSql(bean, "rData");
		db.execSQL(sql);
	}
	
	/**
	 * 将List<RDataBean>保存到rData表
	 * @param list
	 * @param page
	 */
	public void saveToRData(List<RDataBean> list,int page) {
		if (ArrayUtils.isEmpty(list)) {
			return;
		}
		SQLiteDatabase db = getRemindDb();
		db.beginTransaction();
		for (RDataBean bean : list) {
			// Every bean in the list is stored under the same page number.
			saveToRData(bean, page);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * 查询指定类型的分类
	 * @param rType
	 */
	public List<Type> findType(String rType) {
		// saveToMovieType's insert does not set code, so rows written that way come back with a
		// null code.
		String sql = "select * from movie_type where "+"type" +" =?";
		SQLiteDatabase db = getRemindDb();
		Cursor cursor = db.rawQuery(sql, new String[]{rType});
		List<Type> items = new ArrayList<Type>();
		while (cursor.moveToNext()) {
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String code = cursor.getString(cursor.getColumnIndex("code"));
			String soft = cursor.getString(cursor.getColumnIndex("soft"));
			// The type is the rType argument rather than a value read from the row; the where
			// clause makes the two equal.
			items.add(new Type(name,code,soft,rType));
		}
		cursor.close();
		return items;
	}

	public void updateRemind(RemindBean remind,boolean isFresh) {
		try {
			SQLiteDatabase db = getRemindDb();
			// Status is forced to 3 before the update SQL is built, the same value saveToRemind
			// gives to synced rows on edit.
			remind.setStatus(3);
			String sql = BeanUtils.createUpdateSql(remind, "remind");
			db.execSQL(sql);
			if (isFresh) {
				flushRemindTask();
			}
		} catch (Exception e) {
			// Failures are only printed, so the caller cannot tell whether the update happened.
			e.printStackTrace();
		}
	}

	public void updateRemind(RemindBean remind) {
		updateRemind(remind,true);
	}

	/**修改提醒状态为删除*/
	public void updateRemindStausForDelete(RemindBean bean) {
		try {
			// Soft delete: the row stays, isDelete=1 hides it from findRemindByType, and isSynch
			// is reset to 0.
			String sql = "update remind set isSynch = 0,isDelete="+1+",status="+STATUS_DELETE+" where autoPk=? ";
			remindDb.execSQL(sql, new String[] { String.valueOf(bean.getAutoPk())});
			// Passing STATUS_DELETE makes the refresh broadcast carry this bean as DELETE_REMIND.
			flushRemindTask(bean,STATUS_DELETE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateRemindId(PostResultBean bean,String rType) {
		try {
			SQLiteDatabase db = getRemindDb();
			db.beginTransaction();
			try {
				// Rows are matched by dId and rType. Only rows that still lack a server id receive
				// one and are marked synced, so re-running with the same result leaves
				// already-updated rows alone.
				String sql = "update remind set id = ?, isSynch = 1 where dId = ? and rType = ? and id is null ";
				ArrayList<Data> datas = bean.getData();
				for (Data item : datas) {
					db.execSQL(sql, new String[] {item.getId(),item.getDId(),rType});
				}
				db.setTransactionSuccessful();
			} finally {
				// In the finally block, a failure inside the loop ends the transaction without
				// success and rolls back every id set so far.
				db.endTransaction();
			}
			// The notification is sent after the commit, so observers read the new ids.
			context.getContentResolver().notifyChange(Db.URI_REMIND, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateRemindDetContent(String detContent,String dId,String rType) {
		try {
			SQLiteDatabase db = getRemindDb();
			db.beginTransaction();
			try {
				// No flush or notification follows, so listeners are not told about this change.
				String sql = "update remind set detContent = ? where dId = ? and rType = ? ";
				db.execSQL(sql, new String[] {detContent,dId,rType});
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void delete(RemindBean remind,boolean isFlush) {
		try {
			String field;
			Object value;
			// The delete key is picked in order: autoPk for a saved row, then server id, then dId.
			// With none of these the method returns without deleting. Example: a new bean with an
			// empty id and dId "x" deletes by dId "x" and its rType.
			if (!remind.isNew()) {
				field = "autoPk";
				value = remind.getAutoPk();
			}else if (!StringUtils.isEmpty(remind.getId())) {
				field = "id";
				value = remind.getId();
			}else if (!StringUtils.isEmpty(remind.getDId())){
				field = "dId";
				value = remind.getDId();
			}else {
				return;
			}
			SQLiteDatabase db = getRemindDb();
			// field always comes from the three fixed names above, and only the value is bound.
			String sql = "delete from remind where "+field+" = ? and rType = ? ";
			db.execSQL(sql,new Object[]{value,remind.getRType()});
			if (isFlush) {
				flushRemindTask(remind, STATUS_DELETE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void delete(RemindBean remind) {
		delete(remind, true);
	}

	public void deleteRemindByDId(String dId,String rType) {
		try {
			SQLiteDatabase db = getRemindDb();
			String sql = "delete from remind where dId = ? and rType = ? ";
			db.execSQL(sql,new Object[]{dId,rType});
			// Flushes with no bean, so the broadcast carries no DELETE_REMIND extra.
			flushRemindTask();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean saveToRemind(RemindBean remind) {
		return saveToRemind(remind, true);
	}

	public boolean saveToRemind(RemindBean remind,boolean isFresh) {
		boolean commit = false;
		try {
			// Each validation failure shows a toast and returns false before anything is written.
			if (remind.isPush() && StringUtils.isEmpty(remind.getId())) {
				UIHelper.toastShort("该提醒暂时无法添加，请稍后重试！");
				return false;
			}
			if (StringUtils.isEmpty(remind.getRType())) {
				UIHelper.toastShort("无法确定类型，请稍后重试！");
				return false;
			}
			// A default ring is built only when no sound has been set.
			if (StringUtils.isEmpty(remind.getSound())) {
				RingBean ring = RingBean.initRing();
				if(remind.getRType().equals(RemindType.OTHER.getCode()) && LocalPicType.getName(R.drawable.ic_alarm).equals(remind.getIcon()) ) {
					ring.setPosition(1);
					remind.setVolume(1.0F);//其他类型且为默认闹钟图标时，换用另一铃声并设为最大音量
				}
				remind.setSound(ring.formatRing());
				remind.setSoundName(ring.getName());
			}
			
			// If either the repeat is PUSH or wayType is 1, both are set, so the two fields always
			// agree afterwards.
			if (RemindBean.Repeat.PUSH.equals(remind.getRepeat()) || 1 == remind.getWayType()) {
				remind.setWayType(1);
				remind.setRepeat(RemindBean.Repeat.PUSH);
			}
			//设置下次时间
			TimeUtils.setNextTs(remind);
			// A missing dId is filled with the current time in milliseconds as text.
			if (StringUtils.isEmpty(remind.getDId())) {
				remind.setDId(""+(System.currentTimeMillis()));
			}
			
			String sql;
			// New rows are inserted with status 1 and an addedDate if none was given. Existing
			// rows are updated, and only synced rows (isSynch 1) switch to status 3; any other row
			// keeps its status.
			if (remind.isNew()) {
				remind.setStatus(1);
				if (StringUtils.isEmpty(remind.getAddedDate())) {
					remind.setAddedDate(TimeUtils.getFullTs());
				}
				sql  = BeanUtils.createInsertSql(remind, "remind");
			}else{
				if (remind.getIsSynch() == 1) {
					remind.setStatus(3);
				}
				sql = BeanUtils.createUpdateSql(remind,"remind");
			}

			SQLiteDatabase db = getRemindDb();
			db.execSQL(sql);
			// Batch callers pass false here and flush once at the end.
			if (isFresh) {
				flushRemindTask();
				showMessage();
			}
			// Set only after execSQL returns; any exception leaves the result false.
			commit = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return commit;
	}

	/**将提醒历史保存到数据库*/
	public void saveToRemindHistory(List<RemindHistoryBean> remindList) {
		try {
			SQLiteDatabase db = getRemindDb();
			db.beginTransaction();
			// The single-item save catches its own exceptions, so a failing row is skipped while
			// the transaction still commits the others.
			for (RemindHistoryBean remind : remindList) {
				saveToRemindHistory(remind);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**将数据保存到Remind数据库*/
	public void saveToRemind(Collection<RemindBean> remindList,boolean isNotify) {
		try {
			if (remindList == null || remindList.isEmpty()) {
				return;
			}
			SQLiteDatabase db = getRemindDb();
			db.beginTransaction();
			for (RemindBean remind : remindList) {
				// Per-item flushing is suppressed here. A row that fails inside saveToRemind only
				// returns false, so the transaction still commits the rest.
				saveToRemind(remind, false);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			// A single refresh and message dialog covers the whole batch, and only after the
			// commit.
			if (isNotify) {
				flushRemindTask();
				showMessage();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveToRemind(Collection<RemindBean> remindList) {
		saveToRemind(remindList, true);
	}

	public void saveToRemindHistory(RemindHistoryBean remind) {
		try {
			SQLiteDatabase db = getRemindDb();
			String sql = BeanUtils.createInsertSql(remind, "remind_history");
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean findById(int id) {
		SQLiteDatabase db = getRemindDb();
		String sql = "select count(*) from remind" + " where id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(id) });
		// True when at least one remind row has this id; an empty cursor counts as not found.
		boolean found = cursor.moveToNext() && cursor.getInt(0) > 0;
		cursor.close();
		return found;
	}

	public void closeDb() {
		// Closing is safe to repeat. Later calls through getRemindDb reopen the database.
		if (remindDb != null && remindDb.isOpen()) {
			remindDb.close();
		}
	}

	public Boolean isOpenDb() {
		return remindDb == null ? false : remindDb.isOpen();
	}
	
	public List<RemindBean> findRemindByCondition(String field,String value) {
		// The unchecked cast holds because RemindBean.class is passed as the bean type.
		return (List<RemindBean>) findByCondition("remind", field, value, RemindBean.class);
	}
	
	public List<? extends BaseBean> findByCondition(String tbName,String field,String value,Class<? extends BaseBean> classType) {
		List<? extends BaseBean> list;
		try {
			SQLiteDatabase db = getRemindDb();
			// tbName and field are pasted into the SQL, so they must be real table and column
			// names; only value is bound.
			String sql = "select * from "+tbName +" where "+field+"=?";
			Cursor cursor = db.rawQuery(sql, new String[]{value});
			list = BeanUtils.obtainBeans(cursor, classType);
		} catch (Exception e) {
			e.printStackTrace();
			// A failure yields an empty list, never null.
			list = new ArrayList<BaseBean>();
		}
		return list;
	}

	public boolean hasData(String tableName,String field,String value) {
		SQLiteDatabase db = getRemindDb();
		String sql = "select * from "+tableName +" where "+field+"=?";
		Cursor cursor = db.rawQuery(sql, new String[] {value});
		// True as soon as one row exists; the rest of the result is not read.
		boolean result = cursor.moveToNext();
		cursor.close();
		return result;
	}

	/**RType页码缓存*/
	public void clearDataByType(String rType) {
		try {
			SQLiteDatabase db = getRemindDb();
			// Removes every cached page for this rType at once.
			String sql = "delete from rData where rType = ? ";
			db.execSQL(sql,new String[]{rType});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<RDataBean> findRDataByPage(String rType,int page) {
		// Unlike findByCondition, a failure here returns null.
		List<RDataBean> list = null;
		try {
			SQLiteDatabase db = getRemindDb();
			String sql = "select * from rData where rType = ? and page = ? ";
			Cursor cursor = db.rawQuery(sql, new String[] {rType,String.valueOf(page)});
			list = BeanUtils.obtainBeans(cursor,RDataBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public void update(String tableName,String updateField,String updateValue,String field,String value) {
		SQLiteDatabase db = getRemindDb();
		// The table and column names are concatenated into the SQL; both values are bound.
		String sql = "update "+tableName+" set "+updateField+" = ? where "+field+" =?";
		db.execSQL(sql,new String[]{updateValue,value});
	}

	public void update(ContentValues values) {
		try {
			SQLiteDatabase db = getRemindDb();
			// A null where clause applies the values to every row of remind.
			db.update("remind", values, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void clear(String tbName) {
		try {
			SQLiteDatabase db = getRemindDb();
			// Removes all rows but keeps the table.
			String sql = "delete from "+tbName;
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteByType(String rType) {
		try {
			SQLiteDatabase db = getRemindDb();
			String sql = "delete from movie_type where type = ? ";
			db.execSQL(sql,new String[]{rType});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public List<RemindBean> findRemindByType(String rType) {
		List<RemindBean> reminds = null;
		try {
			SQLiteDatabase db = getRemindDb();
			// Only rows that are not deleted, have billstatus 1, and whose dId matches neither
			// LIKE pattern are returned. The CASE sorts null nextTs last; nextTs is varchar, so
			// the rest sort as text. Example: nextTs "b", null, "a" come back as "a", "b", null.
			String sql = "select * from remind where isDelete = 0 and billstatus = "+1+" and (dId not like 's_%' and dId not like 't_%') " +
					"and rType= ? order by case when nextTs is null then 1 else 0 end , nextTs";
			// String.valueOf turns a null rType into the text "null", which only matches rows
			// storing that text.
			Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(rType)});
			reminds = BeanUtils.obtainBeans(cursor, RemindBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reminds;
	}

	/**
	 * 有DBName的查询数量语句
	 * @param tbName
	 * @param where
	 * @return
	 */
	public int selectCount(String tbName,String where) {
		int count = 0;
		try {
			SQLiteDatabase db = getRemindDb();
			String sql = "select count(*) from "+tbName;
			// where is raw SQL appended as-is. Null or empty counts the whole table, and any
			// failure returns 0.
			if (!StringUtils.isEmpty(where)) {
				sql += " where " +where;
			}
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	public List<RemindHistoryBean> findRemindHistoryByWhere(String where) {
		return (List<RemindHistoryBean>) findRemindByWhere(where,RemindHistoryBean.class,"remind_history");
	}

	public void deleteOldRemindHistory(int autoPk) {
		SQLiteDatabase db = getRemindDb();
		// Keeps rows from autoPk onward. Example: 100 removes every history row numbered 1 to 99.
		String sql = "delete from " +"remind_history" +" where autoPk < " +autoPk;
		db.execSQL(sql);
	}

	public List<RemindBean> findRemindByWhere(String where) {
		return (List<RemindBean>) findRemindByWhere(where,RemindBean.class,"remind");
	}
	
	public List<? extends BaseBean> findRemindByWhere(String where,Class<? extends BaseBean> clazz,String tbName) {
		List<? extends BaseBean> beans;
		String sql = "select * from "+tbName;
		if(!StringUtils.isEmpty(where)) {
			sql += " where " +where;
		}
		
		Cursor cursor = null;
		try {
			cursor = getRemindDb().rawQuery(sql, null);
			// The remind table is mapped by BeanUtils.getRemindBean; other tables use the generic
			// obtainBeans with clazz.
			if (tbName.equals("remind")) {
				beans  = BeanUtils.getRemindBean(cursor);
			}else {
				beans = BeanUtils.obtainBeans(cursor, clazz);
			}
		} catch (Exception e) {
			e.printStackTrace();
			beans = null;
		}finally{
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
					// A failure while closing the cursor also discards the result, so the method
					// returns null.
					beans = null;
				}
			}
		}
		return beans;
	}

	public void update(String sql) {
		SQLiteDatabase db = getRemindDb();
		// Runs the given statement with an empty bind array.
		db.execSQL(sql, new Object[0]);
	}

	public SQLiteDatabase getRemindDb() {
		// Reopens when the handle is null or has been closed.
		if (!isOpenDb()) {
			remindDb = new RemindDbHelper(context).getWritableDatabase();
		}
		return remindDb;
	}
	
	public static RemindDbDao newInstance(Context context) {
		return new RemindDbDao(context);
	}

}
