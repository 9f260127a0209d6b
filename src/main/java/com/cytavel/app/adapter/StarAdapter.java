/*
 * Lists star items for selection. It reuses the common remind row with the date area hidden, the
 * add button invisible and a radio button shown in its place. Each bind sets the radio button from
 * the item's isAdd flag and from selectedPositionList. A click goes to the optional CallBack with
 * the button, the item and the position; the adapter itself changes neither the list nor the
 * selection. addData, clearData and setSelectedPositionList change state and refresh the list.
 */
package com.cytavel.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.bean.RDataBean;
import com.cytavel.app.common.ImageEngine;
import com.cytavel.app.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

public class StarAdapter extends BaseAdapter {

	private Context context;
	private List<RDataBean> stars;
	private List<Integer> selectedPositionList;

	public StarAdapter(Context context, List<RDataBean> stars) {
		super();
		this.context = context;
		this.stars = stars;
		this.selectedPositionList = new ArrayList<Integer>();
	}

	@Override
	public int getCount() {
		return stars.size();
	}

	@Override
	public Object getItem(int position) {
		return stars.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RDataBean star = stars.get(position);
		HoldView hold = null;
		if (convertView == null) {
			hold = new HoldView();
			convertView = View.inflate(context, R.layout.remind_common_item, null);
			convertView.findViewById(R.id.view_date).setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the button's space in the row layout.
			convertView.findViewById(R.id.ibtn_add_remind).setVisibility(View.INVISIBLE);
			hold.cbAdd = (RadioButton) convertView.findViewById(R.id.rbtn_add);
			hold.cbAdd.setVisibility(View.VISIBLE);
			hold.ivIcon = (RoundAngleImageView) convertView.findViewById(R.id.iv_icon);
			hold.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			hold.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			hold.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			hold.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(hold);
		} else {
			hold = (HoldView) convertView.getTag();
		}
		hold.tvName.setText(star.getName());
		hold.tvTitle.setText(star.getTitle());
		hold.tvContent.setText(star.getContent());
		hold.tvCount.setText(star.getCount());
		ImageEngine.loadImage(star.getIcon(), hold.ivIcon);

		// "0" sets the button checked; both states are set on every bind, so a recycled view drops
		// another item's.
		hold.cbAdd.setChecked("0".equals(star.getIsAdd()));
		hold.cbAdd.setEnabled(true);
		// Resulting states: isAdd "0" with the position not selected gives checked and enabled;
		// isAdd "1", or a position in the selected list, gives unchecked and disabled; any other
		// isAdd gives unchecked and enabled.
		boolean isChecked = selectedPositionList.contains(position);
		if ("1".equals(star.getIsAdd()) || isChecked) {
			hold.cbAdd.setChecked(false);
			hold.cbAdd.setEnabled(false);
		}

		hold.cbAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callBack != null) {
					callBack.onChecked((CompoundButton) v, star, position);
				}
			}
		});
		return convertView;
	}

	/**
	 * A null list is ignored; otherwise the items are appended to the list passed to the
	 * constructor.
	 */
	public void addData(List<RDataBean> beans) {
		if (beans != null) {
			stars.addAll(beans);
			notifyDataSetChanged();
		}
	}

	/**
	 * Stores the given list itself and rebinds the rows, so later changes to that list show on the
	 * next bind.
	 */
	public void setSelectedPositionList(List<Integer> selectedPositionList) {
		this.selectedPositionList = selectedPositionList;
		notifyDataSetChanged();
	}

	public List<RDataBean> getData() {
		return stars;
	}

	/**
	 * Empties the list object passed to the constructor, not a copy.
	 */
	public void clearData() {
		stars.clear();
		notifyDataSetChanged();
	}

	private class HoldView {

		RadioButton cbAdd;
		RoundAngleImageView ivIcon;
		TextView tvName;
		TextView tvTitle;
		TextView tvContent;
		TextView tvDay;
		TextView tvCount;
		ImageButton ibtnAdd;
	}

	public interface CallBack {

		public void onChecked(CompoundButton view, RDataBean item, int position);
	}

	/**
	 * Null until setCallBack is called, and clicks do nothing until then.
	 */
	private CallBack callBack = null;

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}
}
