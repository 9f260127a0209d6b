package com.cytavel.app.ui.picker.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {
	//获取数量
	int getItemsCount();
	//为每一个转轮设置具体样式
	View getItem(int index, View convertView, ViewGroup parent);
	//获取为空白区域项的样式
	View getEmptyItem(View convertView, ViewGroup parent);
	//用于设置数据源监听
	void registerDataSetObserver(DataSetObserver observer);
	//取消监听
	void unregisterDataSetObserver(DataSetObserver observer);
}
