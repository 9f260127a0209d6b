/*
 * Timeline section header item that stores a title and sets enabled to false. Its row view is
 * inflated from the pinned header layout unless a caller passes another layout id.
 */
package com.cytavel.app.bean.timeline;

import android.content.Context;
import android.view.ViewGroup;

import com.cytavel.app.R;
import com.cytavel.app.view.timeline.ItemView;

public class RemindItemHeader extends Item {

	public RemindItemHeader(String title) {
		this(0, title);
	}

	/**
	 * layoutId is ignored here; the layout is chosen only when newView is called.
	 */
	public RemindItemHeader(int layoutId, String title) {
		this.enabled = false;
		this.title = title;
	}

	@Override
	public ItemView newView(Context context, ViewGroup parent) {
		return getViewFromXml(context, R.layout.timeline_pinned_item_header,
				parent);
	}

	public ItemView newView(Context context, int layoutId, ViewGroup parent) {
		return getViewFromXml(context, layoutId, parent);
	}



}
