/*
 * Lists pushed messages newest first and opens a detail screen for the tapped one. init loads the
 * messages from the reminder history through the inherited dao and puts an empty list in place of
 * null, so the adapter's count is 0 and the empty view shows. The inner adapter renders each row
 * through a recycled ViewHolder, and a tap turns the row's history record into a MyMessageBean for
 * MyMessageDetailActivity.
 */
package com.cytavel.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.activity.base.BaseRemindActivity;
import com.cytavel.app.bean.MyMessageBean;
import com.cytavel.app.bean.RemindHistoryBean;
import com.cytavel.app.common.ImageEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息：服务器推送来的提示（提醒历史中 wayType 为 1 的记录），点击查看详情
 */
public class MyMessageActivity extends BaseRemindActivity {
	/**
	 * Loaded once in init and shared by the adapter and the click listener, so a row's position
	 * indexes this list directly.
	 */
	private List<RemindHistoryBean> messages;

	@Override
	protected String setTitleText() {
		return "我的消息";
	}

	@Override
	protected int setLayoutId() {
		return R.layout.my_message;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// PushRemindService stores the pushed tips in remind_history with wayType 1; local
		// reminders are stored there with wayType 2.
		messages = dao.findRemindHistoryByWhere(" wayType = 1 order by autoPk desc ");
		if (messages == null) {
			messages = new ArrayList<RemindHistoryBean>();
		}
		ListView lvMessage = (ListView) findViewById(R.id.lv_message);
		lvMessage.setEmptyView(findViewById(R.id.tv_empty));
		lvMessage.setAdapter(new MessageAdapter());
		lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyMessageDetailActivity.start(mContext, toMessage(messages.get(position)));
			}
		});
	}

	/**
	 * Same title and content as the notification of a pushed message.
	 */
	private MyMessageBean toMessage(RemindHistoryBean history) {
		// Only the title, content and icon are copied; the time shown in the list row is not
		// passed to the detail screen.
		MyMessageBean bean = new MyMessageBean();
		bean.setTitle(history.getName());
		bean.setContent(history.getContent());
		bean.setIcon(history.getIcon());
		return bean;
	}

	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row view is inflated only when no recycled one is offered. The holder stored as
			// its tag saves the four findViewById lookups when the view is reused.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.my_message_item, null);
				holder = new ViewHolder();
				holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RemindHistoryBean message = messages.get(position);
			// Every field is set on each call, because a recycled view still shows the previous
			// row's values.
			ImageEngine.loadImage(message.getIcon(), holder.ivIcon);
			holder.tvTitle.setText(message.getName());
			holder.tvContent.setText(message.getContent());
			holder.tvTime.setText(message.getRTs());
			return convertView;
		}
	}

	private class ViewHolder {
		ImageView ivIcon;
		TextView tvTitle;
		TextView tvContent;
		TextView tvTime;
	}
}
