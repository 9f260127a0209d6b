/*
 * Shows a bottom-anchored popup with two cyclic wheels, one of lead days and one of times of day,
 * and returns the chosen pair to the caller. The static remind field carries the reminder being
 * edited from the static launchers into onCreate, where an existing reminder seeds the wheels. On
 * commit, checkTime builds a throwaway one-shot reminder and lets TimeUtils.setNextTs decide,
 * through its billstatus, whether the chosen moment is acceptable. An existing reminder is then
 * saved locally and sent to the server by RemindUpdateTask, which uses the dao that onCreate opens
 * and onDestroy closes.
 */
package com.cytavel.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cytavel.app.R;
import com.cytavel.app.adapter.DatePickerArrayAdapter;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.remind.PostResultBean;
import com.cytavel.app.common.IntentHelper;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.task.ABaseAsyncTask;
import com.cytavel.app.ui.picker.wheelview.WheelView;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.util.time.TimeUtils;

import java.util.HashMap;
import java.util.Map;

public class TimePickerActivity extends Activity {

	/**
	 * Static so that the launchers, which run before any instance exists, can hand the reminder
	 * over; every instance shares it, so the most recent launch decides what is edited.
	 */
	private static RemindBean remind;
	private WheelView wvDay;
	private WheelView wvTime;
	private RemindDbDao dao;

	public static void startActivityForResult(Activity context, int requestCode) {
		// no reminder to edit: drop the one an earlier picker was opened for
		remind = null;
		context.startActivityForResult(new Intent(context,
				TimePickerActivity.class), requestCode);
	}

	/**
	 * An existing (not new) remindBean seeds the wheels and is updated in place on commit; a new
	 * one only gets the chosen values back as result data.
	 */
	public static void startActivityForResult(Activity context,
			RemindBean remindBean, int requestCode) {
		startActivityForResult(context, requestCode);
		// the picker is made later on the main thread, so it still finds this one
		remind = remindBean;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dao = new RemindDbDao(this);
		// requestWindowFeature has to run before setContentView, or Android throws when the window
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.time_picker);
		changeWindow();

		listener = new WheelView.OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		};
		initView();

	}

	private void initView() {
		wvDay = (WheelView) findViewById(R.id.wheel_day);
		initWheel(wvDay);
		wvTime = (WheelView) findViewById(R.id.wheel_time);
		initWheel(wvTime);
		// moveUpDay holds the labels and moveUpDayKey the stored keys, read as parallel arrays:
		// label i belongs to key i, so the key array must be at least as long as the label array.
		String moveUpDay[] = getResources()
				.getStringArray(R.array.move_up_day);
		String moveUpDayKey[] = getResources()
				.getStringArray(R.array.move_up_day_key);
		String times[] = getResources().getStringArray(R.array.times);

		wvDay.setViewAdapter(new DatePickerArrayAdapter(this, moveUpDay, 0));
		// 16 is also the index the time wheel defaults to below.
		wvTime.setViewAdapter(new DatePickerArrayAdapter(this, times, 16));

		// Matching loops do not break, so with duplicate entries the last match wins; if nothing
		// matches, the wheel stays on its starting item.
		if (remind != null && !remind.isNew()) {
			for (int i = 0; i < moveUpDay.length; i++) {
				if (moveUpDayKey[i].equals(remind.getMoveUpDay())) {
					wvDay.setCurrentItem(i);
				}
			}
			for (int i = 0; i < times.length; i++) {
				if (times[i].equals(remind.getTime())) {
					wvTime.setCurrentItem(i);
				}
			}
		} else {
			wvDay.setCurrentItem(0);
			wvTime.setCurrentItem(16);
		}

		wvDay.addChangingListener(listener);
		wvTime.addChangingListener(listener);
	}

	private WheelView.OnWheelChangedListener listener;

	private void changeWindow() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);

		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = (int) getResources().getDimension(
				R.dimen.calendar_popup_height);
		window.setAttributes(lp);
	}

	private void initWheel(WheelView wheel) {
		wheel.setDrawShadows(false);
		wheel.setWheelBackground(R.drawable.transparent);
		wheel.setWheelCenter(R.drawable.transparent_pink);
		// One visible row plus cyclic scrolling lets the wheel wrap from the last entry back to
		// the first.
		wheel.setVisibleItems(1);
		wheel.setCyclic(true);
	}

	public void cancel(View v) {
		finish();
	}

	/**
	 * Returns true only when setNextTs leaves billstatus other than "0" and nothing throws; both
	 * failure paths show a toast and return false. An empty or null date, as for a new reminder,
	 * falls back to TimeUtils.getMovieNullDefDate().
	 */
	private boolean checkTime(String date, String moveUpDay, String remindTime) {
			try {
				if(StringUtils.isEmpty(date)){
					date = TimeUtils.getMovieNullDefDate();
				}
				RemindBean  remindBean = new RemindBean();
				remindBean.setRepeat("0");
				remindBean.setTime(remindTime);
				remindBean.setDate(date);
				remindBean.setMoveUpDay(moveUpDay);
				TimeUtils.setNextTs(remindBean);
				if ("0".equals(remindBean.getBillstatus())) {
					UIHelper.toastMessage("选择的提醒时间不能小于当前时间");
				}else{
					return true;
				}
			} catch (Exception e) {
				UIHelper.toastMessage("该提醒数据异常，请删除后重新添加！");
			}
		return false;
	}

	public void commit(View v) {
		int dayIndex = wvDay.getCurrentItem();
		int timeIndex = wvTime.getCurrentItem();
		// Reads the same resource arrays as initView, so a wheel index maps to the key and time
		// shown at that position.
		String moveUpDay = getResources().getStringArray(
				R.array.move_up_day_key)[dayIndex];
		String remindTime = getResources().getStringArray(R.array.times)[timeIndex];

		// With no reminder to edit, a null date is passed and checkTime substitutes its default
		// date.
		if (checkTime(remind != null ? remind.getDate() : null, moveUpDay, remindTime)) {
			// New reminders are not stored here; the caller receives the result data and stores
			// them itself.
			if (remind != null && !remind.isNew()) {
				remind.setMoveUpDay(moveUpDay);
				remind.setTime(remindTime);
				new RemindUpdateTask(remind).execute();
			}
			setResultData(moveUpDay, remindTime);
			finish();
		}
	}

	private void setResultData(String moveUpDay, String remindTime) {
		Intent data = new Intent();
		data.putExtra(IntentHelper.MOVEUPDAY, moveUpDay);
		data.putExtra(IntentHelper.REMINDTIME, remindTime);
		setResult(RESULT_OK, data);
	}

	@Override
	protected void onDestroy() {
		if (dao != null) {
			dao.closeDb();
		}
		super.onDestroy();
	}
	
	/**
	 * The constructor already does the local work: it marks the reminder unsynced with status 3,
	 * writes it through the dao and shows a toast before execute is called. The request only
	 * decides whether the row is later flagged as synced.
	 */
	private class RemindUpdateTask extends ABaseAsyncTask {
		/**
		 * Shadows the outer static field but holds the same object passed in from commit.
		 */
		private RemindBean remind;

		public RemindUpdateTask(RemindBean remind) {
			this.remind = remind;
			remind.setIsSynch(0);
			remind.setStatus(3);
			dao.updateRemind(remind);
			UIHelper.toastMessage("修改成功");
			if(remind.getIsSynch() == 0){
			}
		}

		@Override
		protected Map<String, String> setParams() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", Config.App.getUid());
			params.put("rId", remind.getId());
			params.put("time", remind.getTime());
			params.put("moveUpDay", remind.getMoveUpDay());
			params.put("moveUpTime", remind.getMoveUpTime());
			return params;
		}

		@Override
		protected String setUrl() {
			return "https://api.remind.example/app/updateCommonRemind.json";
		}

		@Override
		protected void onPostResultData(PostResultBean data) {
			// Only a successful reply flags the bean and its row with isSynch 1; otherwise the row
			// keeps the 0 written in the constructor.
			if(data.isRetOk()){
				remind.setIsSynch(1);
				// escape single quotes so the id cannot break out of the SQL literal
				String safeId = String.valueOf(remind.getId()).replace("'", "''");
				String sql = "update remind set isSynch = 1 where id = '"+ safeId +"' "; 
				dao.update(sql);
			}
		}
	}
}
