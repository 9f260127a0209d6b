/*
 * Screen for daily reminders that hold several times. The list is seeded from the existing
 * remind's space-separated time string, or from the subclass's initData for a new one. Each row is
 * an ItemBean numbered from 1. Tapping a row stores its position and opens a time picker whose
 * result overwrites that row, and the add button appends an 08:30 row. On commit, setRemind
 * deduplicates and sorts the times and fills remind. The remind is then saved through dao unless
 * no time remains.
 */
package com.cytavel.app.activity.base;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.cytavel.app.R;
import com.cytavel.app.activity.remind.RemindType;
import com.cytavel.app.adapter.AddRemindAdapter;
import com.cytavel.app.adapter.OnItemViewClickListener;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.ui.picker.TimePickerFragment;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.view.DoubleTextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * @description:基础的选择时间的Activity, 包含提醒数据的保存
 */
public abstract class AWaterAndPillsActivity extends BaseRemindActivity
		implements
			View.OnClickListener,
			OnItemViewClickListener,
			TimePickerFragment.OnTimeSetListener {

	private EditText etTitle;
	private AddRemindAdapter adapter;
	private String time;
	/**
	 * Row being edited, stored in onViewClick because onTimeSet receives only the hour and minute.
	 */
	private int position;
	private DoubleTextView detRing;

	@Override
	protected int setLayoutId() {
		return R.layout.water_and_pills;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		initView();
		initRemindData();
	}

	private void initRemindData() {
		if (remind != null && !remind.isNew()) {
			etTitle.setText(remind.getName());
			detRing.setRightText(remind.getSoundName());
		}
	}

	private void initView() {
		ListView lvContent = (ListView) findViewById(R.id.lv_content);
		adapter = setAdapter();
		adapter.setListener(this);
		lvContent.setAdapter(adapter);
		etTitle = (EditText) findViewById(R.id.et_title);
		etTitle.setText(setTitleText());

		ImageButton ibtnAdd = (ImageButton) findViewById(R.id.ibtn_add);
		ibtnAdd.setOnClickListener(this);

		detRing = (DoubleTextView) findViewById(R.id.det_ring);
		detRing.setOnClickListener(this);
	}

	private AddRemindAdapter setAdapter() {

		List<ItemBean> datas = new ArrayList<>();
		String[] times = getData();
		for (int i = 0; i < times.length; i++) {
			ItemBean bean = new ItemBean(times[i], i + 1);
			datas.add(bean);
		}
		time = getRemindTime(datas);
		return new AddRemindAdapter(datas, mContext);
	}

	private String[] getData() {
		// An existing remind's time string is split on spaces, e.g. "08:30 12:00" gives two rows.
		return (remind != null && !remind.isNew()) ? remind.getTime().split(
				" ") : initData();
	}

	/**
	 * 获取时间字符串,只有没有重复的时间存储到数据库
	 * 
	 * @param beans
	 */
	private String getRemindTime(Collection<ItemBean> beans) {
		List<String> finalBeans = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		for (ItemBean bean : beans) {
			// Duplicates are dropped and the rest are sorted as strings. For example, 12:00,
			// 08:30, 12:00 becomes "08:30 12:00". Clock order holds only for zero-padded HH:mm
			// values; an empty list yields "".
			if (!finalBeans.contains(bean.time)) {
				finalBeans.add(bean.time);
			}
		}
		Collections.sort(finalBeans);
		for (String time : finalBeans) {
			sb.append(time).append(" ");
		}
		return sb.toString().trim();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.det_ring :
				showRingActivity(detRing);
				break;
			case R.id.ibtn_add :
				ItemBean bean = new ItemBean("08:30", adapter.getDatas().size()
						+ 1);
				adapter.addData(bean);
				break;
		}
	}

	@Override
	public void commit(View v) {
		RemindBean remindBean = setRemind();
		// An empty time string means every row was removed, so nothing is saved.
		if (StringUtils.isEmpty(remindBean.getTime())) {
			UIHelper.toastMessage("请添加一次提醒时间");
		} else {
			dao.saveToRemind(setRemind());
			UIHelper.toastMessage("添加成功");
			finish();
		}
	}

	/**
	 * 设置提醒数据
	 */
	protected RemindBean setRemind() {
		String title = etTitle.getText().toString().trim();
		if (StringUtils.isEmpty(title)) {
			// A blank title falls back to the subclass's default title text.
			title = setTitleText();
		}
		remind.setName(title);
		remind.setRepeat("1");
		remind.setDate("0");
		// 更新
		List<ItemBean> datas = adapter.getDatas();
		time = getRemindTime(datas);
		remind.setTime(time);
		// The count is the number of distinct times, e.g. "08:30 12:00" gives "每天2次".
		remind.setContent("每天" + time.split(" ").length + "次");
		remind.setRType(RemindType.OTHER.getCode());
		remind.setIcon(getIcon());
		return remind;
	}

	// ////////////////////////////////////////提醒时间separator///////////////////////////////////////////

	@Override
	public void onViewClick(View view, Object item, int position) {
		ItemBean bean = (ItemBean) item;
		this.position = position;
		String itemTime = bean.time;
		// The time must have the form hour:minute; a value without a colon or with non-digits
		// throws here.
		int hour = Integer.parseInt(itemTime.split(":")[0]);
		int min = Integer.parseInt(itemTime.split(":")[1]);
		showTimePicker(position + "", this, hour, min);

	}

	@Override
	public void onTimeSet(String hour, String minute) {
		List<ItemBean> datas = adapter.getDatas();
		ItemBean bean = datas.get(position);
		// Only the time changes; the row keeps its original "第n次" title.
		bean.time = hour + ":" + minute;
		adapter.updateData(position, bean);
	}

	/**
	 * 获取icon名称
	 */
	protected abstract String getIcon();

	/**
	 * 初始化adapter里面的数据
	 */
	protected abstract String[] initData();

	public static class ItemBean {
		public String title;
		public String time;

		public ItemBean(String time, int num) {
			this.time = time;
			// The number is fixed at creation, e.g. num 3 gives "第3次".
			this.title = "第" + num + "次";
		}
	}
}
