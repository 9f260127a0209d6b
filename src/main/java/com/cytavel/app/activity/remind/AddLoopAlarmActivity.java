/*
 * Edits a rotating-shift alarm: an ordered list of days, each with a time and an on/off switch,
 * counted from a chosen start date. getBundle takes the remind passed in the intent, or builds a
 * new OTHER-type remind with a default icon, sound and advance time. setupView fills the title,
 * start date and day list, and any toolbar menu click runs saveRemind. The days live as ItemInfo
 * objects inside RemindAdapter, and the row toggles, the time picker and the add and delete
 * buttons change them in place. saveRemind flattens them into space-separated date and time
 * strings, merges the more-option fragment's settings when that section is open, and writes the
 * record through RemindDbDao.
 */
package com.cytavel.app.activity.remind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.activity.base.BaseActivity;
import com.cytavel.app.activity.util.DateTimeHelper;
import com.cytavel.app.activity.util.ToolbarHelper;
import com.cytavel.app.adapter.OnItemViewClickListener;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.common.Logger;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.fragment.MoreOptionFragment;
import com.cytavel.app.fragment.DatePickerFragment;
import com.cytavel.app.ui.picker.TimePickerFragment;
import com.cytavel.app.util.LocalPicType;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.util.time.TimeUtils;
import com.cytavel.app.view.DoubleTextView;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class AddLoopAlarmActivity extends BaseActivity implements OnItemViewClickListener, View.OnClickListener{
	private RemindBean mRemind;
	private EditText etTitle;
	private DoubleTextView dtvDate;
	private ListView lvContent;
	private CheckBox mCbMoreOption;
	private RemindAdapter mRemindAdapter;
	private DateTime mDate;
	private MoreOptionFragment mMoreOptionFragment;
	private boolean mHasMoreOption;
	private ToolbarHelper mToolbarHelper;

	/**
	 * remindInfo may be null; getBundle then creates a new remind.
	 */
	public static void start(Context context, RemindBean remindInfo) {
		Intent intent = new Intent(context, AddLoopAlarmActivity.class);
		intent.putExtra("data", remindInfo);

		context.startActivity(intent);
	}

	/**
	 * Must run before setupView, which reads mRemind throughout.
	 */
	private void getBundle(){
		mRemind = getIntent().getParcelableExtra("data");
		if (mRemind == null) {
			mRemind = RemindHelper.getRemindBean(RemindType.OTHER);
			mRemind.setIcon(LocalPicType.getName(R.drawable.ic_loop_alarm));
			mRemind.setSound("0:1");
			mRemind.setMoveUpTime("-00:05");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_shift_alram_activity_layout);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle("轮班闹钟");
		// The callback sends toolbar menu clicks to saveRemind.
		mToolbarHelper = ToolbarHelper.newInstance(mToolbar, this, new ToolbarHelperCallback());

		getBundle();
		initView();
		setupView();
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_base_toolbar, menu);
		return true;
	}
	private void initView() {
		etTitle = (EditText) findViewById(R.id.et_title);
		dtvDate = (DoubleTextView) findViewById(R.id.dtv_date);
		lvContent = (ListView) findViewById(R.id.lv_content);

		findViewById(R.id.ibtn_add).setOnClickListener(this);
		findViewById(R.id.button_delete).setOnClickListener(this);

		mCbMoreOption = (CheckBox) findViewById(R.id.cb_more_option);
	}
	private void setupView() {
		// mDate starts at the stored start date of the cycle, today for a new one; saveRemind
		// writes it back.
		mDate = DateTime.now();
		String name = mRemind.getName();
		if (!StringUtils.isEmpty(name)) {
			etTitle.setText(name);
		}

		String startDate = mRemind.getStartDate();
		if (StringUtils.isEmpty(startDate)) {
			startDate = mDate.toString("yyyy-MM-dd");
		} else {
			// The stored start date is in yyyy-MM-dd form, which the ISO parse accepts.
			mDate = DateTime.parse(startDate);
		}
		// Shows the date followed by its weekday.
		dtvDate.setRightText(startDate + " " + TimeUtils.getWeek(startDate));
		dtvDate.setOnClickListener(this);

		final FragmentManager fm = getSupportFragmentManager();
		// The fragment is built once per setupView. It is added on the first check and then shown
		// or hidden on later toggles. mHasMoreOption decides whether saveRemind reads its
		// settings.
		mMoreOptionFragment = MoreOptionFragment.newInstance(mRemind);
		mCbMoreOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mHasMoreOption = isChecked;

				if (isChecked) {
					if (mMoreOptionFragment.isAdded()) {
						fm.beginTransaction().show(mMoreOptionFragment).commit();
					}else {
						fm.beginTransaction().add(R.id.vg_more_option, mMoreOptionFragment).commit();
					}
				}else {
					fm.beginTransaction().hide(mMoreOptionFragment).commit();
				}
			}
		});


		List<ItemInfo> data = initAdapterData();
		mRemindAdapter = new RemindAdapter(data, this);
		lvContent.setAdapter(mRemindAdapter);
	}
	/**
	 * With no saved date or time, this gives three days at 07:00, all on. Otherwise both strings
	 * are split on spaces and the row count follows the dates. For example, date "1 2 3" and time
	 * "07:00 0 08:30" give three rows with the second one off and showing the 07:00 placeholder.
	 * The time string needs at least as many entries as the date string.
	 */
	private List<ItemInfo> initAdapterData() {
		List<ItemInfo> data = new ArrayList<>();

		String date = mRemind.getDate();
		String time = mRemind.getTime();
		if (StringUtils.isEmpty(date) || StringUtils.isEmpty(time)) {
			for (int i = 0; i < 3; i++) {
				ItemInfo itemInfo = new ItemInfo("07:00", "第" + (i+1) + "天", true);
				data.add(itemInfo);
			}
		}else {
			String[] dates = date.split(" ");
			String[] times = time.split(" ");

			for (int i=0; i<dates.length; i++){
				String timeTmp = times[i];
				//未设置提醒
				if ("0".equals(timeTmp)) {
					data.add(new ItemInfo("07:00", "第" + (i+1) + "天", false));
				}else {
					data.add(new ItemInfo(timeTmp, "第" + (i+1) + "天", true));
				}
			}
		}
		return data;
	}

	private void saveRemind(){
		String remindTitle = etTitle.getText().toString().trim();
		if (TextUtils.isEmpty(remindTitle)) {
			remindTitle = "轮班闹钟";
		}
		mRemind.setName(remindTitle);
		// The repeat value is always "6" for this alarm.
		mRemind.setRepeat("6");
		mRemind.setStartDate(mDate.toString("yyyy-MM-dd"));

		List<ItemInfo> datas = mRemindAdapter.getData();
		StringBuilder timeSb = new StringBuilder();
		StringBuilder dateSb = new StringBuilder();
		// Days are numbered from 1 by position, and an off day is written as "0". For example,
		// rows [07:00 on, 08:00 off] give date "1 2" and time "07:00 0".
		for (int i=0; i< datas.size(); i++){
			ItemInfo data = datas.get(i);
			String time = data.time;
			if (!data.isRemind) {
				time = "0";
			}
			timeSb.append(time).append(" ");
			dateSb.append(i+1).append(" ");
		}

		// trim drops the trailing space that the loop appends.
		mRemind.setDate(dateSb.toString().trim());
		mRemind.setTime(timeSb.toString().trim());

		if (mHasMoreOption) {
			mMoreOptionFragment.setAttributeTo(mRemind);
		}
		// The DAO is closed right after the save, and its result is checked afterwards.
		RemindDbDao dao = RemindDbDao.newInstance(this);
		boolean saved = dao.saveToRemind(mRemind);
		dao.closeDb();
		if (saved) {
			UIHelper.toastShort("添加提醒成功");
			finish();
		}else {
			UIHelper.toastShort("添加提醒失败,请稍后重试");
		}

	}

	/**
	 * The row's "HH:mm" text seeds the picker. The new time is built from the picker's hour and
	 * minute strings as given. The same object is removed and reinserted at its position, and
	 * setData refreshes the list.
	 */
	@Override public void onViewClick(View view, Object data, final int position) {
		final ItemInfo item = (ItemInfo) data;
		DateTime date = DateTime.parse(item.time, DateTimeFormat.forPattern("HH:mm"));
		DateTimeHelper.newInstance(this, date).showTimePicker(new TimePickerFragment.OnTimeSetListener() {
			@Override public void onTimeSet(String hour, String minute) {
				item.time = hour + ":" + minute;
				Logger.i(item.toString());
				List<ItemInfo> items = mRemindAdapter.getData();
				items.remove(position);
				items.add(position, item);
				mRemindAdapter.setData(items);
			}
		});
	}
	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dtv_date:
				showDatePicker();
				break;
			case R.id.ibtn_add:
				// A new day is labelled count + 1, for example the fourth day when three exist,
				// and starts on at 07:00.
				ItemInfo itemInfo = new ItemInfo("07:00", "第" + (mRemindAdapter.getCount() + 1) + "天", true);
				mRemindAdapter.addData(itemInfo);
				break;
			case R.id.button_delete:
				// Only the last day can be removed, and the list never drops below one day.
				int count = mRemindAdapter.getCount();
				if (count > 1) {
					mRemindAdapter.getData().remove(count-1);
					mRemindAdapter.notifyDataSetChanged();
				}else {
					UIHelper.toastShort("至少要有一天");
				}
				break;
		}
	}
	private void showDatePicker() {
		DateTimeHelper.newInstance(this, null).showDatePicker(new DatePickerFragment.OnDateSetListener() {
			@Override public void onDateSet(String year, String month, String day) {
				// withDate keeps mDate's time of day. Integer.valueOf throws NumberFormatException
				// on a non-numeric part.
				mDate = mDate.withDate(Integer.valueOf(year),Integer.valueOf(month),Integer.valueOf(day));
				String date = mDate.toString("yyyy-MM-dd");
				dtvDate.setRightText(date + " " + TimeUtils.getWeek(date));
			}
		});
	}

	private class ToolbarHelperCallback implements ToolbarHelper.Callback {
		/**
		 * Every menu item saves and reports the click as handled.
		 */
		@Override public boolean onMenuClick(MenuItem item) {
			saveRemind();
			return true;
		}
	}

	/**
	 * Keeps the list it was given, so getData returns the live list. Callers that change it must
	 * call notifyDataSetChanged, as the delete button does.
	 */
	private class RemindAdapter extends BaseAdapter{
		private List<ItemInfo> items;
		private OnItemViewClickListener mListener;

		private RemindAdapter(List<ItemInfo> items, OnItemViewClickListener listener) {
			this.items = items;
			mListener = listener;
		}
		@Override public int getCount() {
			return items.size();
		}

		@Override public Object getItem(int position) {
			return items.get(position);
		}

		@Override public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a fresh row on every call and ignores convertView. The toggle writes straight
		 * into the ItemInfo, so on/off state survives redraws, and a tap on the time forwards the
		 * item and its position to the listener.
		 */
		@Override public View getView(final int position,  View convertView, ViewGroup parent) {
			final ItemInfo item = items.get(position);

			View rootView = View.inflate(AddLoopAlarmActivity.this, R.layout.add_loop_alarm_item, null);
			TextView tvName = (TextView) rootView.findViewById(R.id.tv_name);
			tvName.setText(item.name);
			ToggleButton toggle = (ToggleButton) rootView.findViewById(R.id.toggle_button_on);
			toggle.setToggle(item.isRemind);
			toggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
				@Override public void onToggle(boolean on) {
					item.isRemind = on;
				}
			});

			final TextView tvTime = (TextView) rootView.findViewById(R.id.btn_time);
			tvTime.setText(item.time);
			tvTime.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (mListener != null) {
						mListener.onViewClick(tvTime, item, position);

					}
				}
			});
			return rootView;
		}

		public void setOnItemViewClickListener(OnItemViewClickListener listener) {
			this.mListener = listener;
		}
		public List<ItemInfo> getData() {
			return items;
		}
		public void addData(ItemInfo itemInfo) {
			items.add(itemInfo);
			notifyDataSetChanged();
		}
		public void setData(List<ItemInfo> items){
			this.items = items;
			notifyDataSetChanged();
		}
	}

	/**
	 * time holds "HH:mm", name is the day label, and isRemind is the day's on/off state that
	 * saveRemind reads.
	 */
	private class ItemInfo {
		public String name,time;
		public boolean isRemind;
		private ItemInfo(String time, String name, boolean isRemind) {
			this.time = time;
			this.name = name;
			this.isRemind = isRemind;
		}
		@Override public String toString() {
			return "ItemInfo{" +
					"name='" + name + '\'' +
					", time='" + time + '\'' +
					", isRemind=" + isRemind +
					'}';
		}
	}
}
