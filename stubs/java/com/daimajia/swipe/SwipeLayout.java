/*
 * Stand-in for the AndroidSwipeLayout library's SwipeLayout (not served by Maven Central): a cover that
 * opens by a swipe up or by open(), telling its listeners when it is open.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {
	private final List<SimpleSwipeListener> listeners = new ArrayList<SimpleSwipeListener>();
	private boolean swipeEnabled = true;
	private float downY;

	public SwipeLayout(Context context) {
		super(context);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addSwipeListener(SimpleSwipeListener listener) {
		listeners.add(listener);
	}

	public void setSwipeEnabled(boolean enabled) {
		swipeEnabled = enabled;
	}

	/**
	 * Nothing moves and smooth is ignored, unlike the library, which slides the surface open.
	 */
	public void open(boolean smooth) {
		for (SimpleSwipeListener l : new ArrayList<SimpleSwipeListener>(listeners)) {
			l.onOpen(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		}
		return swipeEnabled && ev.getAction() == MotionEvent.ACTION_MOVE && downY - ev.getY() > getHeight() / 4f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (swipeEnabled && ev.getAction() == MotionEvent.ACTION_UP && downY - ev.getY() > getHeight() / 4f) {
			open(true);
		}
		return swipeEnabled;
	}
}
