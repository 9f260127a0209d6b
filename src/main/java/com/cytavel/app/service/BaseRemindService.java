/*
 * Shared base for the reminder services. onCreate stores the service as context, fetches the
 * window and notification manager singletons and opens a RemindDbDao, which onDestroy closes;
 * subclasses must call super.onCreate before using these fields. Subclasses call showRemindView to
 * present a reminder, either by starting the reminder activity alone or by also posting a custom
 * notification that opens it. showNotication(MyMessageBean) posts a message notification that
 * opens the message detail screen. A separate overlay path builds a full-screen view from a bean,
 * with buttons that dismiss it, open a link, or re-show it a minute later.
 */
package com.cytavel.app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.activity.MyMessageDetailActivity;
import com.cytavel.app.activity.RemindActivity;
import com.cytavel.app.bean.MyMessageBean;
import com.cytavel.app.bean.RemindShowBean;
import com.cytavel.app.common.RemindWindowManager;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.common.notification.RemindNotificationManager;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.util.StringUtils;

public abstract class BaseRemindService extends Service {

	protected RemindDbDao dao;
	protected Service context;
	protected RemindWindowManager rwm;
	protected RemindNotificationManager rnm;

	/**
	 * Returning null means clients cannot bind; the service runs only through start calls.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Kept as a field so the anonymous click listeners below can reach the service.
		context = this;
		rwm = RemindWindowManager.getInstance(this);
		rnm = RemindNotificationManager.getInstance(this);
		dao = new RemindDbDao(this);
	}

	/**
	 * 显示提醒界面，方式为 2 时只启动界面，否则同时显示通知
	 *
	 * @param bean
	 */
	protected void showRemindView(RemindShowBean bean) {
		if (2==bean.getWayType()){
			UIHelper.startRemindActivity(context,bean,true);
		}else {
			Intent intent = new Intent(context, RemindActivity.class);
			intent.putExtra("bean", bean);
			intent.putExtra("isNotify", false);
			showNotication(bean, intent);
			UIHelper.startRemindActivity(context, bean, false);
		}
	}

	private void showRemindWindow(RemindShowBean bean) {
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		// TYPE_SYSTEM_ALERT draws over other apps and needs the system-alert-window permission.
		// FLAG_TURN_SCREEN_ON wakes the screen when the view is added.
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		// Each call inflates and adds a fresh view, so repeated calls stack separate overlays.
		manager.addView(getRemindView(bean), params);
	}

	private void showNotication(RemindShowBean bean, Intent intent) {
		rnm.showCustomNotification(bean, intent);
	}

	protected void showNotication(MyMessageBean bean) {
		Intent intent = new Intent(context, MyMessageDetailActivity.class);
		intent.putExtra("data", bean);
		rnm.showCustomNotification(bean, intent);
	}

	private View getRemindView(final RemindShowBean bean) {
		final View rootView = View.inflate(this, R.layout.remind, null);
		// Title, content and time come from the bean's name, detContent and ts.
		if (bean != null) {
			((TextView) rootView.findViewById(R.id.tv_title)).setText(bean
					.getName());
			((TextView) rootView.findViewById(R.id.tv_content)).setText(bean
					.getDetContent());
			((TextView) rootView.findViewById(R.id.tv_time)).setText(bean
					.getTs());
		}

		Button right = (Button) rootView.findViewById(R.id.btn_right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The right button only dismisses the overlay.
				rwm.removeView(rootView);
			}
		});
		Button left = (Button) rootView.findViewById(R.id.btn_left);
		// With a urlName, the left button is relabelled, and it opens the url only when a url is
		// also set. Without a urlName it acts as a snooze.
		if(!StringUtils.isEmpty(bean.getUrlName())){
			left.setText(bean.getUrlName());
			if(!StringUtils.isEmpty(bean.getUrl())){
				left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UIHelper.openBrowser(context,bean.getUrl());
					}
				});
			}
		}else {
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// new Handler() binds to the looper of the thread running onClick (the main
					// thread), so the delayed runnable runs there after 60 000 ms and adds a new
					// overlay for the same bean.
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showRemindWindow(bean);
						}
					}, 1000 * 60);
					// The view is removed right after the post; the runnable keeps only the bean,
					// not this view.
					rwm.removeView(rootView);
				}
			});
		}

		return rootView;

	}

	@Override
	public void onDestroy() {
		// Closes the database that onCreate opened.
		if (dao != null) {
			dao.closeDb();
		}
		super.onDestroy();
	}

}
