/*
 * Factory for small popups tied to the current Activity, shared through one static instance.
 * getInstance creates that instance once and rebinds its context on every call, so popups built
 * afterwards take inflation, display size and resources from the Activity that asked. Each
 * CustomPopupWindow is a third of the display width, wraps its height, takes focus and closes on
 * outside touches. Its show methods toggle: calling one on a popup that is already showing
 * dismisses it instead.
 */
package com.cytavel.app.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cytavel.app.R;

public class PopupWindowManager {
	/** 当前活动的Activity */
	private Activity context;
	private static PopupWindowManager manager;

	
	/** 构造函数
	 */
	private PopupWindowManager(Activity context) {
		this.context = context;
	}

	/**
	 * 获得对象
	 */
	public static PopupWindowManager getInstance(Activity context) {
		if (manager == null) {
			manager = new PopupWindowManager(context);
		}
		// Popups belong to the Activity that asks for them, not the first one.
		manager.context = context;
		return manager;
	}

	/**
	 * 显示某个windows
	 * 
	 * @param contentView
	 */
	public PopupWindow showPopWindow(View contentView, View parentView) {
		CustomPopupWindow pop = getPopupWindow(contentView);
		pop.showPopAsDropDown(parentView);
		return pop;
	}

	/**
	 * 显示某个windows
	 * 
	 * @param layoutResID
	 */
	public CustomPopupWindow showPopWindow(int layoutResID, View parentView) {
		// Inflates through View.inflate with the current Activity, then shows the result as a
		// drop-down.
		View contentView = View.inflate(context, layoutResID, null);

		CustomPopupWindow pop = new CustomPopupWindow(contentView);
		pop.showPopAsDropDown(parentView);
		return pop;
	}

	/**
	 * 根据所给内容初始化一个基本的PopWindow
	 * 
	 * @param contentView
	 */
	public CustomPopupWindow getPopupWindow(View contentView) {
		return new CustomPopupWindow(contentView);
	}

	/**
	 * 添加一个popwindows显示布局
	 * 
	 */
	public class CustomPopupWindow extends PopupWindow {
		/**
		 * Read from the default display at construction and not refreshed afterwards, so a later
		 * rotation does not resize an existing popup.
		 */
		private int deviceWidth;
		private int deviceHeight;



		private void initWindow(View contentView) {
			this.deviceHeight = context.getWindowManager().getDefaultDisplay().getHeight();
			this.deviceWidth = context.getWindowManager().getDefaultDisplay().getWidth();
			this.setContentView(contentView);// 设置要显示的视图
			// On a 1080 px wide display the popup is 360 px wide.
			this.setWidth(deviceWidth / 3); // 设置弹出窗口的宽
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置弹出窗口的高

			this.setFocusable(true); // 设置弹出窗口可获得焦点
			this.setOutsideTouchable(true);
			this.update();
			this.setBackgroundDrawable(new ColorDrawable());// 设置背景透明
		}

		private CustomPopupWindow(View contentView) {
			super(context);
			initWindow(contentView);
		}

		private CustomPopupWindow(int layoutResID) {
			super(context);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View contentView = inflater.inflate(layoutResID, null);
			initWindow(contentView);
		}

		/**
		 * 显示popWindow
		 */
		public void showPopupWindow(View parent) {
			// Shown 10 px from the left and dp_48 up from the bottom of the parent's window.
			if (!this.isShowing()) {
				// 在左下角显示popwindow
				this.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, 10,
						(int) context.getResources().getDimension(R.dimen.dp_48));
			} else {
				this.dismiss();
			}
		}

		/**
		 * 显示popWindow
		 */
		public void showPopAsDropDown(View parent) {
			// Offset one third of the display width to the right and 5 px up from the anchor: on a
			// 1080 px display, 360 px right.
			if (!this.isShowing()) {
				// 以下拉方式显示popwindow
				this.showAsDropDown(parent, this.deviceWidth / 3, -5);
			} else {
				this.dismiss();
			}
		}



	}

}
