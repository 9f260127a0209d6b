/*
 * Shows one sticky-header list built from two lists. Saved reminds take positions 0 to
 * reminds.size()-1 and paged data items follow; getItem, getView, getDataByPosition and the header
 * methods all map a position back with the same offset. All reminds share one header with a fixed
 * title, and data items get one header for each run of equal type names. Both bean types fill the
 * same row layout, and the add button opens DataDialogActivity with that bean as the REMIND_DATA
 * extra.
 */
package com.cytavel.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.activity.remind.DataDialogActivity;
import com.cytavel.app.bean.RDataBean;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.base.BaseBean;
import com.cytavel.app.common.ImageEngine;
import com.cytavel.app.common.IntentHelper;
import com.cytavel.app.util.time.TimeUtils;
import com.cytavel.app.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class RemindAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private Context context;
	private List<RemindBean> reminds;
	private List<RDataBean> datas;

	public RemindAdapter(Context context, List<RDataBean> datas, List<RemindBean> reminds) {
		super();
		this.context = context;
		this.datas = datas;
		this.reminds = reminds;
	}

	public RemindAdapter(Context context, List<RemindBean> reminds) {
		// Starts with an empty ArrayList so that later pages can be appended through addPageData.
		this(context, new ArrayList<RDataBean>(), reminds);
	}

	@Override
	public int getCount() {
		return datas.size() + reminds.size();
	}

	@Override
	public Object getItem(int position) {
		// Example: with 2 reminds, position 1 is reminds[1] and position 3 is datas[1].
		return position < reminds.size() ? reminds.get(position) : datas.get(position - reminds.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView hold = null;
		if (convertView == null) {
			hold = new HoldView();
			convertView = View.inflate(context, R.layout.remind_common_item, null);
			hold.raivIcon = (RoundAngleImageView) convertView.findViewById(R.id.iv_icon);
			hold.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			hold.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			hold.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			hold.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
			hold.tvDay = (TextView) convertView.findViewById(R.id.tv_day);
			hold.ibtnAdd = (ImageButton) convertView.findViewById(R.id.ibtn_add_remind);
			convertView.setTag(hold);
		} else {
			hold = (HoldView) convertView.getTag();
		}
		BaseBean bean;
		if (position < reminds.size()) {
			bean = reminds.get(position);
		} else {
			bean = datas.get(position - reminds.size());
		}
		setView(hold, bean);
		return convertView;
	}

	private void setView(HoldView hold, BaseBean bean) {
		if (bean instanceof RemindBean) {
			final RemindBean remind = (RemindBean) bean;
			hold.tvName.setText(remind.getName());
			hold.tvTitle.setText(remind.getTitle());
			hold.tvContent.setText(remind.getContent());
			hold.tvCount.setText(remind.getCount());
			// The day label comes from TimeUtils, using the repeat setting, date type and date of
			// the bean.
			String dateBettween = TimeUtils.getDateBetweenStr(remind.getRepeat(), remind.getDateType(), remind.getDate());
			hold.tvDay.setText(dateBettween);
			// The listener is set again on every bind, so a recycled row opens the bean it now
			// shows.
			hold.ibtnAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					DataDialogActivity.start(context, intent.putExtra(IntentHelper.REMIND_DATA, remind));
				}
			});
			String iconUrl = remind.getIcon();
			ImageEngine.loadImage(iconUrl, hold.raivIcon);
		} else if (bean instanceof RDataBean) {
			final RDataBean data = (RDataBean) bean;
			hold.tvName.setText(data.getName());
			hold.tvTitle.setText(data.getTitle());
			hold.tvContent.setText(data.getContent());
			hold.tvCount.setText(data.getCount());
			String dateBettween = TimeUtils.getDateBetweenStr(data.getRepeat(), data.getDateType(),
					data.getDate());
			hold.tvDay.setText(dateBettween);
			hold.ibtnAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					DataDialogActivity.start(context, intent.putExtra(IntentHelper.REMIND_DATA, data));
				}
			});
			String iconUrl = data.getIcon();
			ImageEngine.loadImage(iconUrl, hold.raivIcon);
		}
	}

	/**
	 * Same mapping as getItem, but typed as BaseBean for callers.
	 */
	public BaseBean getDataByPosition(int position) {
		return position < reminds.size() ? reminds.get(position) : datas.get(position - reminds.size());
	}

	/**
	 * Appends after all reminds and earlier pages, so existing positions keep their items.
	 */
	public synchronized void addPageData(List<RDataBean> beans) {
		datas.addAll(beans);
		notifyDataSetChanged();
	}

	private class HoldView {
		RoundAngleImageView raivIcon;

		TextView tvName;

		TextView tvTitle;

		TextView tvContent;

		TextView tvCount;

		TextView tvDay;

		ImageButton ibtnAdd;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.remind_item_header, parent, false);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // Matches getHeaderId: remind positions get the fixed title, and data positions get the
        // type name of their item.
        if (position < reminds.size()) {
        	holder.tvTitle.setText("已添加的提醒");
        } else { 
            holder.tvTitle.setText(datas.get(position - reminds.size()).getTypeName());
        }
        return convertView;
	}
	private class HeaderViewHolder {
        TextView tvTitle;
    }

	@Override
	public long getHeaderId(int position) {
		if (position < reminds.size()) {
			return 0;
		}
		// Example with 2 reminds and data types A, A, B: position 3 steps back to data index 0 and
		// returns 2, and position 4 stops at index 2 because the previous type differs, returning
		// 4. Remind ids are 0 and data ids are at least reminds.size(), so the two never meet
		// while reminds is non-empty. Only consecutive equal names merge, so a type that appears
		// again later gets a new header.
		int dataIndex = position - reminds.size();
		String typeName = datas.get(dataIndex).getTypeName();
		// Steps back to the first item of this type's group; its position is the group's header id.
		while (dataIndex > 0 && typeName.equals(datas.get(dataIndex - 1).getTypeName())) {
			dataIndex--;
		}
		return dataIndex + reminds.size();
	}

}
