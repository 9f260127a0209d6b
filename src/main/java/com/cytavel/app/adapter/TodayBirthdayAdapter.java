/*
 * Shows StarBirthdays items as rows, each with a round image loaded through ImageEngine from the
 * item's icon URL, a name, and an age followed by 岁. Each row layout is inflated once and its
 * three views are cached in a holder kept as the view tag. The list passed in is kept by
 * reference, so count and items follow that list.
 */
package com.cytavel.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.bean.today.StarBirthdays;
import com.cytavel.app.common.ImageEngine;
import com.cytavel.app.view.RoundAngleImageView;

import java.util.List;

public class TodayBirthdayAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<StarBirthdays> birthList;
	
	/**
	 * The list comes before the context, the reverse of the other adapters here.
	 */
	public TodayBirthdayAdapter(List<StarBirthdays> birthList, Context context) {
		
		this.birthList = birthList;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return birthList.size();
	}

	@Override
	public Object getItem(int position) {
		return birthList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		StarBirthdays birthBean = birthList.get(position);
		
		HoldView holder = null;
		
		// A new row is inflated and its views are cached. A recycled row brings its holder back
		// through the tag.
		if (convertView == null) {
			holder = new HoldView();
			convertView = View.inflate(mContext, R.layout.today_star_birthday_item, null);
			holder.raivStarBirthday = (RoundAngleImageView) convertView.findViewById(R.id.raiv_today_star_icon);
			holder.tvStarName = (TextView) convertView.findViewById(R.id.tv_today_star_name);
			holder.tvStarAge = (TextView) convertView.findViewById(R.id.tv_today_star_age);
			
			convertView.setTag(holder);
		} else {
			holder = (HoldView) convertView.getTag();
		}
		
		// All three views are reset on every bind, so a reused row shows only this item's name,
		// age and image.
		String iconUrl = birthBean.getIcon();
		holder.tvStarName.setText(birthBean.getName());
		holder.tvStarAge.setText(birthBean.getAge() + "岁");
		// The image is requested again each time a row is bound, including on scroll-back.
		ImageEngine.loadImage(iconUrl, holder.raivStarBirthday);
		
		return convertView;
	}
	
	private class HoldView {
		RoundAngleImageView raivStarBirthday; // 生日名人头像
		TextView tvStarName; // 生日名人名字
		TextView tvStarAge; // 生日名人年龄
	}

}
