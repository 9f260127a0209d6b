/*
 * Supplies section headers for a sticky-header list whose rows are the added reminds first and
 * then the display data items, both held by BaseRemindAdapter. Every added-remind row gets header
 * id 0 and the added-remind title. Each later row gets the header of its data item's type name.
 */
package com.cytavel.app.activity.remind;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.activity.base.BaseRemindAdapter;
import com.cytavel.app.bean.RDataBean;
import com.cytavel.app.bean.RemindBean;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class StickyRemindAdapter extends BaseRemindAdapter implements StickyListHeadersAdapter{

	public StickyRemindAdapter(Activity context, List<RDataBean> datas, List<RemindBean> reminds) {
		super(context, datas, reminds);
	}
	
	public StickyRemindAdapter(Activity context, List<RemindBean> reminds) {
		super(context, reminds);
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
		if (position < reminds.size()) {
			holder.tvTitle.setText(addedRemindTitle);
		} else {
			holder.tvTitle.setText(displayDatas.get(position - reminds.size()).getTypeName());
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		int index = 0;
		if (position < reminds.size()) {
			index = 0;
		} else {
			String name = addedRemindTitle;
			// Scans the data items up to this row, recording the row position where each change of
			// type name begins. With 2 reminds and types A, A, B, position 4 scans i=0 (index 2),
			// i=1 (same) and i=2 (index 4), so rows in one run share the id of the run's first
			// row. A leading type name equal to the added title keeps id 0.
			for (int i = 0; i <= (position - reminds.size()); i++) {
				String typeName = displayDatas.get(i).getTypeName();
				if (!typeName.equals(name)) {
					index = i + reminds.size();
					name = typeName;
				}
			}
		}
		return index;
	}


}
