/*
 * Shows an array of strings as a list in a popup anchored to a view. show builds an ArrayAdapter
 * over the current options, wraps it in the inner popup together with the item listener and any
 * dismiss listener, then opens it above the anchor when the anchor sits in the lower half of the
 * screen and below it otherwise. The item listener is captured when show runs, so
 * setOnItemClickListener and refreshContent only affect later calls to show. dismiss acts on the
 * popup created by the most recent show.
 */
package com.cytavel.app.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.cytavel.app.R;

public class OptionListWrap {
	private OptionListPopupWindow pop;
	private Activity context;
	private String[] optionContent;
	private OnItemClickListener itemListener;
	private OnDismissListener listener=null;

	/**
	 * The options array is kept by reference, so later changes to it show up the next time show
	 * builds an adapter.
	 */
	public OptionListWrap(Activity context, String[] optionListContent, String[] optionListContentKey) {
		this.context = context; 
		this.optionContent = optionListContent;
	}

	public void show(View viewParent){
		BaseAdapter adapter = getOptionAdapter(); 
		pop = new OptionListPopupWindow(adapter,itemListener,viewParent);//绑定adapter到我们自定义的popwindow中
		if(listener!=null){
			pop.setOnDismissListener(listener);
		}
		// The height passed on is only an estimate used for placing the popup above the anchor:
		// four items at a 48 px item height give 192 px.
		showPop(pop, viewParent, adapter.getCount() * context.getResources().getDimensionPixelSize(R.dimen.pop_list_item_height));
	}

	private void showPop(PopupWindow pop,View viewParent,int viewHeight){
		int[] location = new int[2];
		viewParent.getLocationInWindow(location);
		
		int h = context.getWindowManager().getDefaultDisplay().getHeight(); 
		int x= location[0];
		int y= location[1];
		// Compares window coordinates with the display height. With h = 1920 and y = 1200 the
		// anchor is in the lower half, so the popup opens at y 1200 - 192 = 1008; otherwise it
		// drops down below the anchor.
		if(y>h/2){
			pop.showAtLocation(viewParent, Gravity.NO_GRAVITY, x, y-viewHeight);
		}else{
			pop.showAsDropDown(viewParent);
		}
	}

	public void dismiss() {
		pop.dismiss();
	}

	public void refreshContent(String[] content){
		this.optionContent = content;
	}

	private BaseAdapter getOptionAdapter() {
		 return new ArrayAdapter<String>(context, R.layout.array_adapter_item,
					R.id.tv, this.optionContent);
	}

	public void setOnItemClickListener(OnItemClickListener itemListener){
		this.itemListener = itemListener;
	}

	/**
	 * Inner, non-static class so it can use the outer Activity for its super constructor and
	 * inflater.
	 */
	private class OptionListPopupWindow extends PopupWindow {
		private ListView lv;
		private BaseAdapter adapter;
		private OnItemClickListener onItemClickListener;
		private View viewParent;

		public OptionListPopupWindow(BaseAdapter adapter,OnItemClickListener itemClickListener,View view) { 
			super(context);
			this.adapter = adapter;
			this.onItemClickListener = itemClickListener;
			this.viewParent = view;
			initPopup();
		}

		private void initPopup() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.titlebar_popup, null);

			lv = (ListView) v.findViewById(R.id.lv_pop);
			lv.setAdapter(adapter);

			if(onItemClickListener!=null){
				lv.setOnItemClickListener(onItemClickListener);
			}

			setContentView(v);

			initMeasure();
			setFocusable(true);
			setOutsideTouchable(true);
			update();
			// A non-null background, together with outside-touchable, lets touches outside the
			// popup dismiss it on platform versions that need one.
			setBackgroundDrawable(new ColorDrawable());
		}

		/**
		 * Matches the anchor's width so the list lines up under it, and falls back to wrap-content
		 * when no anchor is given; the height always wraps the list.
		 */
		private void initMeasure() {
			if (viewParent != null) {
				int width = viewParent.getWidth();
				setWidth(width);
			} else {
				setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
			}
			setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		}
	}
}
