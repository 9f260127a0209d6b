/*
 * Lists categories in a ListView. Each row shows an icon from a drawable resource id, plus the
 * name and description of the CategoryBean at that position. Rows are recycled through a holder
 * kept in the view tag, and getItemName gives callers the name without casting the result of
 * getItem.
 */
package com.cytavel.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.bean.CategoryBean;

import java.util.List;

public class RemindCategoryAdapter extends BaseAdapter {

	private Context mContext;
	private List<CategoryBean> categoryList;

	public RemindCategoryAdapter(Context mContext, List<CategoryBean> categoryList) {
		super();
		this.mContext = mContext;
		this.categoryList = categoryList;
	}

	@Override
	public int getCount() {
		return categoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return categoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getItemName(int position) {
		return categoryList.get(position).getName();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CategoryBean categoryBean = categoryList.get(position);
		HoldView holdView = null;
		// A row is inflated only when no recycled view is offered; otherwise its holder comes from
		// the tag. All three fields are set again either way, so no value from a previous item
		// stays.
		if (convertView == null) {
			holdView = new HoldView();
			convertView = View.inflate(mContext, R.layout.find_category_listview_item, null);
			holdView.ivCategoryIcon = (ImageView) convertView.findViewById(R.id.iv_category_icon);
			holdView.tvCategoryName = (TextView) convertView.findViewById(R.id.tv_category_name);
			holdView.tvCategoryDesc = (TextView) convertView.findViewById(R.id.tv_category_desc);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		holdView.ivCategoryIcon.setImageResource(categoryBean.getIconId());
		holdView.tvCategoryName.setText(categoryBean.getName());
		holdView.tvCategoryDesc.setText(categoryBean.getDesc());
		return convertView;

	}

	private class HoldView {
		ImageView ivCategoryIcon;

		TextView tvCategoryName;

		TextView tvCategoryDesc;
	}
}
