/*
 * A GridView that measures itself at the full height of all its cells, for use inside a scrolling
 * container.
 */
package com.cytavel.app.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView：高度按全部格子展开，放在可滚动的容器里使用
 */
public class GridViewWithoutScroll extends GridView {

	public GridViewWithoutScroll(Context context) {
		super(context);
	}

	public GridViewWithoutScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is shifted right by two to stay clear of the MeasureSpec mode bits, and AT_MOST
		// lets the grid total every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
