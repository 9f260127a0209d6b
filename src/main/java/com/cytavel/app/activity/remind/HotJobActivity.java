/*
 * Shows job names fetched from the server as single-choice radio items in a grid and returns the
 * chosen name to the caller. init builds an empty adapter and then starts the base class request;
 * the result is appended into the adapter. A tap records the name and moves the check mark, and
 * commit sends the last tapped name back as the "jobName" extra with RESULT_OK.
 */
package com.cytavel.app.activity.remind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RadioButton;

import com.cytavel.app.R;
import com.cytavel.app.activity.base.RemindSaveActivity;
import com.cytavel.app.bean.remind.Data;
import com.cytavel.app.bean.remind.PostResultBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HotJobActivity extends RemindSaveActivity {
	private HotJobAdapter adapter;
	/**
	 * Stays null until an item is tapped, so commit without a tap returns a null extra.
	 */
	private String jobName;

	public static void startForResult(Activity context, int requestCode) {
		Intent intent = new Intent(context, HotJobActivity.class);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected String setTitleText() {
		return "热门职位";
	}

	@Override
	protected int setLayoutId() {
		return R.layout.hot_job;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		initGrid();
		// The adapter exists before the request starts, so onSuccessPostData always has one to
		// fill.
		super.postData();
	}

	private void initGrid() {
		GridView gvHotJob = (GridView) findViewById(R.id.gv_hot_job);
		// The adapter starts empty; items arrive through setData.
		adapter = new HotJobAdapter(new ArrayList<Data>());
		gvHotJob.setAdapter(adapter);
		gvHotJob.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				jobName = adapter.getJobName(position);
				// Both the activity's jobName and the adapter's checked index are updated, so the
				// returned value matches what is shown.
				adapter.setSelected(position);
			}
		});
	}

	@Override
	protected Map<String, String> getRequestParams() {
		return new HashMap<String, String>();
	}

	@Override
	protected String getUri() {
		return "https://api.reminder.example/app/getJobKeys.json";
	}

	@Override
	protected void onSuccessPostData(PostResultBean data) {
		adapter.setData(data.getData());
	}

	@Override
	public void commit(View view) {
		Intent data = new Intent();
		data.putExtra("jobName", jobName);
		setResult(RESULT_OK, data);
		finish();
	}

	private class HotJobAdapter extends BaseAdapter {
		private ArrayList<Data> data;
		/**
		 * The value -1 matches no position, so nothing is checked until a tap.
		 */
		private int selected = -1;

		private HotJobAdapter(ArrayList<Data> data) {
			this.data = data;
		}

		private HotJobAdapter(ArrayList<Data> data, int selected) {
			this.data = data;
			this.selected = selected;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String jobName = data.get(position).getContent();
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.grid_radio_item, null);
			}
			RadioButton rbtn = (RadioButton) convertView.findViewById(R.id.rbtn);
			// The checked state is set on every bind, because a recycled view may still show an
			// earlier check.
			rbtn.setChecked(selected == position);
			rbtn.setText(jobName);
			return convertView;
		}

		public String getJobName(int position) {
			return data.get(position).getContent();
		}

		public void setData(ArrayList<Data> data) {
			// Appends rather than replaces, so a second successful response adds its items after
			// the first.
			this.data.addAll(data);
			notifyDataSetChanged();
		}

		public void setSelected(int selected) {
			this.selected = selected;
			notifyDataSetChanged();
		}
	}
}
