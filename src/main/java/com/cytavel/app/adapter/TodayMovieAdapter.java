/*
 * Adapter showing a list of Movies, each cell with a poster image and a name. Cells are inflated
 * only when none is recycled, and their views are cached in the tag. On every bind the name is set
 * and the poster is requested again through ImageEngine.
 */
package com.cytavel.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.bean.today.Movies;
import com.cytavel.app.common.ImageEngine;

import java.util.List;

/**
 * 今日上映电影，每格显示海报和片名
 */
public class TodayMovieAdapter extends BaseAdapter {

	private Context mContext;
	private List<Movies> movieList;

	/**
	 * The list comes first and the context second, the reverse of the other adapters here.
	 */
	public TodayMovieAdapter(List<Movies> movieList, Context context) {
		this.movieList = movieList;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return movieList.size();
	}

	@Override
	public Object getItem(int position) {
		return movieList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Movies movie = movieList.get(position);
		HoldView holder;
		if (convertView == null) {
			holder = new HoldView();
			convertView = View.inflate(mContext, R.layout.today_movie_item, null);
			holder.ivMovie = (ImageView) convertView.findViewById(R.id.iv_today_movie_icon);
			holder.tvMovieName = (TextView) convertView.findViewById(R.id.tv_today_movie_name);
			convertView.setTag(holder);
		} else {
			holder = (HoldView) convertView.getTag();
		}
		holder.tvMovieName.setText(movie.getName());
		// Called on each bind, so a recycled cell is given the icon string of its new movie.
		ImageEngine.loadImage(movie.getIcon(), holder.ivMovie);
		return convertView;
	}

	private class HoldView {
		ImageView ivMovie; // 电影海报
		TextView tvMovieName; // 电影名称
	}
}
