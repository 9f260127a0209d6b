package com.cytavel.app.service;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.IBinder;

import com.cytavel.app.app.Config;
import com.cytavel.app.bean.MyMessageBean;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.RemindHistoryBean;
import com.cytavel.app.bean.RemindShowBean;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.util.BeanUtils;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.util.time.TimeUtils;

import org.json.JSONObject;

public class PushRemindService extends BaseRemindService {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// A non-null intent must carry extras, otherwise getExtras() returns null and this
			// line throws.
			String push = intent.getExtras().getString("push");
			handleDataThenNotify(push);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Dispatches on "type": 1 saves history and shows the reminder, 2 adds a reminder, 3 updates
	 * one, 4 deletes one, and any other value only notifies; 1 and the others are messages and raise
	 * the unread count. Any error, including malformed JSON,
	 * is printed and the push is dropped.
	 */
	private void handleDataThenNotify(String push) {
		try {
			JSONObject json = new JSONObject(push);
			String type = json.optString("type");
			RemindDbDao dao = new RemindDbDao(context);
			RemindBean bean;
			switch (type) {
			case "1":// 普通提示
				dao.saveToRemindHistory(new RemindHistoryBean(json));
				addNewsCount();
				showRemindView(new RemindShowBean(json));
				break;
			case "2":// 新增提醒
				// Copies mId into id before mapping, so the bean carries the server's id.
				json.put("id", json.optString("mId"));
				bean = BeanUtils.getBean(json.toString(), RemindBean.class);
				bean.setIsSynch(1);
				bean.setStatus(1);
				TimeUtils.setNextTs(bean);
				dao.saveToRemind(bean);
				showNotication(new MyMessageBean(json));
				break;
			case "3":// 更新提醒
				// dId is quoted with sqlEscapeString because it is concatenated into the where
				// clause.
				bean = dao.findRemindByWhere("dId="
						+ DatabaseUtils.sqlEscapeString(json.optString("dId"))).get(0);
				bean.setIsSynch(1);
				bean.setStatus(3);
				String[] updateFields = { "repeat", "date",
						"dateType", "time",
						"moveUpDay", "moveUpTime" };
				// Only fields that are present and non-empty overwrite stored values. The next
				// time is then recomputed from the merged bean.
				for (String field : updateFields) {
					if (json.has(field) && !StringUtils.isEmpty(json.optString(field))) {
						bean.set(field, json.optString(field));
					}
				}
				TimeUtils.setNextTs(bean);
				dao.updateRemind(bean);
				showNotication(new MyMessageBean(json));
				break;
			case "4":// 删除提醒
				dao.deleteRemindByDId(json.optString("dId"),
						json.optString("rType"));
				showNotication(new MyMessageBean(json));
				break;
			default:// 普通消息
				// Kept with the pushed tips (wayType 1), which MyMessageActivity lists.
				dao.saveToRemindHistory(new RemindHistoryBean(json));
				addNewsCount();
				showNotication(new MyMessageBean(json));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 我的消息多了一条：未读数（MyFragment 显示，点开我的消息时清零）加一 */
	private void addNewsCount() {
		int count = StringUtils.toInt(Config.getConfig(context, Config.USER, "news_count", "0"));
		Config.saveConfig(context, Config.USER, "news_count", String.valueOf(Math.max(count, 0) + 1));
	}

}
