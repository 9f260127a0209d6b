/*
 * Backs a list of reminder rows (title, time button, delete button) with a list of ItemBean that
 * the adapter edits in place. getView binds each row through a holder kept in the view tag. A
 * click on the time button goes to the optional OnItemViewClickListener with the bean and its
 * position. The delete button removes the row itself and renumbers the remaining titles. addData
 * and updateData change the same list and refresh, and getDatas hands it to the caller.
 */
package com.cytavel.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.activity.base.AWaterAndPillsActivity.ItemBean;

import java.util.ArrayList;
import java.util.List;

public class AddRemindAdapter extends BaseAdapter {

	/**
	 * Passed in by the caller and changed directly; a delete replaces it with a new list, so after
	 * that getDatas no longer returns the constructor's list.
	 */
	private List<ItemBean> datas;
	private Context context;
	private OnItemViewClickListener listener;

	public AddRemindAdapter(List<ItemBean> datas, Context context) {
		super();
		this.datas = datas;
		this.context = context;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HoldView hold = null;
		final ItemBean bean = datas.get(position);
		if (convertView == null) {
			hold = new HoldView();
			convertView = View.inflate(context, R.layout.water_and_pills_item, null);
			hold.tv = (TextView) convertView.findViewById(R.id.tv_name);
			hold.btn = (Button) convertView.findViewById(R.id.btn_time);
			hold.ibtn = (ImageButton) convertView.findViewById(R.id.ibtn_delete);
			convertView.setTag(hold);
		} else {
			hold = (HoldView) convertView.getTag();
		}

		hold.tv.setText(bean.title);
		hold.btn.setText(bean.time);
		hold.btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onViewClick(v, bean, position);
				}
			}
		});
		hold.ibtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes by the position captured when the row was bound, then retitles every
				// remaining item from its 1-based index, e.g. deleting the first of three leaves
				// titles numbered 1 and 2.
				datas.remove(position);
				List<ItemBean> renumbered = new ArrayList<ItemBean>();
				for (int i = 0; i < datas.size(); i++) {
					ItemBean item = datas.get(i);
					item.title = "第" + (i + 1) + "次";
					renumbered.add(item);
				}
				datas = renumbered;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private class HoldView {
		TextView tv;

		Button btn;

		ImageButton ibtn;
	}

	public void addData(ItemBean bean) {
		datas.add(datas.size(), bean);
		notifyDataSetChanged();
	}

	public void updateData(int position, ItemBean bean) {
		datas.remove(position);
		datas.add(position, bean);
		notifyDataSetChanged();
	}

	public List<ItemBean> getDatas() {
		return datas;
	}

	public OnItemViewClickListener getListener() {
		return listener;
	}

	public void setListener(OnItemViewClickListener listener) {
		this.listener = listener;
	}

}
