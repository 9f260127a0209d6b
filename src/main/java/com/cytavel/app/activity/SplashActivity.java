/*
 * Shows the splash layout briefly, then sends the user either to the welcome guide on first start
 * or to MainActivity once reminders are loaded. On each onResume, a thread waits 500 ms and posts
 * to the main-thread handler, which calls startMain. The reminder query runs in an AsyncTask so
 * the database read stays off the UI thread, and its result is stored in AppContext before
 * MainActivity starts.
 */
package com.cytavel.app.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cytavel.app.R;
import com.cytavel.app.app.AppContext;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.ui.guide.WelcomeActivity;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {

	private Activity context;
	/**
	 * Created on the main thread along with the activity, so startMain runs on the UI thread even
	 * though the message is posted from a worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			startMain();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.splash);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new timer thread starts on every onResume, so resuming again before the first one
		// posts schedules startMain a second time.
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
					handler.obtainMessage().sendToTarget();
				} catch (InterruptedException e) {
					e.printStackTrace(); 
					// An interrupted sleep still posts the message, so the splash never stalls
					// here.
					handler.obtainMessage().sendToTarget();
				}
			}
		}.start();
	}

	private void startMain() {
		if (Config.App.isFirstStart()) {
			UIHelper.startActivity(this, WelcomeActivity.class);
			finish();
		} else {
			new DataLoadTask().execute();
		}
	}

	private class DataLoadTask extends
			AsyncTask<Object, Integer, List<RemindBean>> {
		@Override
		protected List<RemindBean> doInBackground(Object... params) {
			// The DAO is opened and closed within this one background call, using the activity
			// kept in context.
			RemindDbDao dao = new RemindDbDao(context);
			List<RemindBean> beans = dao
					.findRemindByWhere("isDelete = 0 and billstatus = 1 ");
			dao.closeDb();
			return beans;
		}

		@Override
		protected void onPostExecute(List<RemindBean> remindBeans) {
			// A null query result becomes an empty list, so AppContext receives a list on this
			// path.
			List<RemindBean> beans = remindBeans == null ? new ArrayList<RemindBean>()
					: remindBeans;
			AppContext.getInstance().setTimelineRemindBean(beans);
			UIHelper.startActivity(SplashActivity.this, MainActivity.class);
			finish();
		}
	}
}
