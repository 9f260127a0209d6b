/*
 * Dialog listing missed reminds, which are passed in through the constructor, with two buttons.
 * The adapter shows each RemindBean's icon, full name and home-screen content. One button opens
 * the history manager and closes the dialog; the other only closes it.
 */
package com.cytavel.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.activity.HistoryRemindManagerActivity;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.common.ImageEngine;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.fragment.base.BaseDialogFragment;
import com.cytavel.app.util.UIDataUtil;

import java.util.List;

/**
 * 错过的提醒Frament
 */
public class MissRemindFragment extends BaseDialogFragment implements View.OnClickListener {
	/**
	 * Set only by the list constructor and read directly by the adapter, so it must be non-null
	 * before the list is laid out.
	 */
	private List<RemindBean> beans;

	public MissRemindFragment() {
		super();
	}

	@SuppressLint("ValidFragment")
	public MissRemindFragment(List<RemindBean> beans) {
		super();
		this.beans = beans;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs before the dialog's own layout is inflated.
		removeOriginalTitlebar();

		return inflater.inflate(R.layout.miss_remind_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		Button btnCommit = (Button) view.findViewById(R.id.btn_commit);
		btnCancel.setText("查看详情");
		btnCommit.setText("我知道了");
		btnCancel.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
		
		ListView lv = (ListView) view.findViewById(R.id.lv);
		lv.setAdapter(new MissAdapter());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// The history screen is started first, then the dialog is dismissed.
			UIHelper.startActivity(getActivity(), HistoryRemindManagerActivity.class);
			dismiss();
			break;
		case R.id.btn_commit:
			dismiss();
			break;
		}
	}

	private class MissAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return beans.size();
		}

		@Override
		public Object getItem(int position) {
			return beans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			RemindBean remind = beans.get(position);
			// New rows inflate the item layout and cache their child views in a ViewHolder stored
			// as the tag. Recycled rows reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.miss_remind_item, null);
				holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_home_content);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			
			// Every call rebinds all three fields, so reused rows never keep another remind's
			// data.
			ImageEngine.loadImage(remind.getIcon(), holder.ivIcon);
			holder.tvName.setText(remind.getFullName());
			holder.tvContent.setText(UIDataUtil.getHomeContent(remind));

			return convertView;
		}
	}

	private class ViewHolder {
		ImageView ivIcon;
		TextView tvName;
		TextView tvContent;
	}

}
