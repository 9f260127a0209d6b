/*
 * Lists the link entries of a remind, each with a name, an optional description and a left icon
 * chosen by its type code. getView recycles rows through a holder kept in the view tag and calls
 * setDrawableLeft to place the icon.
 */
package com.cytavel.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.bean.Urls;
import com.cytavel.app.util.StringUtils;

import java.util.List;

public class RemindDetailAdapter extends BaseAdapter {

	private Context context;
	private List<Urls> urls;

	public RemindDetailAdapter(Context context, List<Urls> urls) {
		super();
		this.context = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Urls url = urls.get(position);
		HoldView hold = null;
		if (convertView == null) {
			hold = new HoldView();
			convertView = View.inflate(context, R.layout.common_remind_detail_item, null);
			hold.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			hold.tvDesc = (TextView) convertView.findViewById(R.id.tv_desc);
			// Last-row check: with 3 entries, position 2 gives getCount() == 3. It runs only when
			// the row is inflated.
			if (getCount() == position + 1) {
				convertView.findViewById(R.id.divider_line).setVisibility(View.GONE);
			}
			convertView.setTag(hold);
		} else {
			hold = (HoldView) convertView.getTag();
		}
		hold.tvTitle.setText(url.getName());
		// The description is shown only when it has text and is set to GONE otherwise, so it takes
		// no space.
		if (!StringUtils.isEmpty(url.getDescription())) {
			hold.tvDesc.setVisibility(View.VISIBLE);
			hold.tvDesc.setText(url.getDescription());
		} else {
			hold.tvDesc.setVisibility(View.GONE);
		}
		// Type codes "1" to "4" each pick a drawable; any other code sets none in this call.
		switch (url.getIType()) {
		case "1":
			setDrawableLeft(hold.tvTitle, R.drawable.ic_trailer);
			break;
		case "2":
			setDrawableLeft(hold.tvTitle, R.drawable.ic_buy_ticket);
			break;
		case "3":
			setDrawableLeft(hold.tvTitle, R.drawable.ic_douban_comment);
			break;
		case "4":
			setDrawableLeft(hold.tvTitle, R.drawable.ic_love_small);
			break;

		default:
			break;
		}
		return convertView;
	}

	private void setDrawableLeft(TextView view, int id) {
		Drawable drawable = context.getResources().getDrawable(id);
		// setCompoundDrawables draws with the drawable's existing bounds, so they are first set
		// here to its minimum width and height.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		view.setCompoundDrawables(drawable, null, null, null);
	}

	private class HoldView {
		TextView tvTitle;

		TextView tvDesc;
	}

}
