/*
 * Timeline list item that carries one RemindBean. It builds its row view by passing a layout id to
 * getViewFromXml inherited from Item.
 */
package com.cytavel.app.bean.timeline;

import android.content.Context;
import android.view.ViewGroup;

import com.cytavel.app.R;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.view.timeline.ItemView;

public class RemindItemEntity extends Item {

	private RemindBean remind;
	
	public RemindItemEntity(RemindBean remind){
		this(remind, 0);
	}
	
	// layoutId is not used
	public RemindItemEntity(RemindBean remind, int layoutId) {
		this.remind = remind;
		
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		// The two-argument form always uses the pinned-item layout; use the three-argument
		// overload to pick a different layout.
		return getViewFromXml(context, R.layout.timeline_pinned_item, parent);
	}

	public ItemView newView(Context context, int layoutId, ViewGroup parent) {
		return getViewFromXml(context, layoutId, parent);
	}

	public RemindBean getRemind(){
		return remind;
	}
}
