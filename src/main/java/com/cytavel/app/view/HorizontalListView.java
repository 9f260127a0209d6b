/*
 * Lays adapter items out in a row, creating views only for items inside the width and keeping
 * those scrolled off in a queue that is handed back to the adapter as convertView. Scrolling works
 * through nextX: drags add to it, flings drive a Scroller that onLayout reads, and each change
 * ends in requestLayout. onLayout clamps nextX to 0..maxX, drops children pushed off screen by dx
 * = currentX - nextX, fills gaps on both sides, positions the children, then stores nextX as
 * currentX. The child at index i is adapter position leftViewIndex + 1 + i.
 */
package com.cytavel.app.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 横向滚动的列表：只创建看得见的项，移出的项留作复用；可拖动、快速滑动，点击项通知OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/** 第一个显示项左边那一项的下标 */
	private int leftViewIndex = -1;
	/** 最后一个显示项右边那一项的下标 */
	private int rightViewIndex = 0;
	/** 已排好的滚动位置 */
	private int currentX;
	/** 要滚到的位置 */
	private int nextX;
	/**
	 * Unknown until the last item has been laid out, so scrolling is unbounded until then.
	 */
	private int maxX = Integer.MAX_VALUE;
	/** 第一个显示项的左边 */
	private int displayOffset = 0;
	private boolean dataChanged = false;

	private Scroller scroller;
	private GestureDetector gesture;
	private Queue<View> removedViews = new LinkedList<View>();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Only flags the change; onLayout rebuilds the children but keeps the scroll position,
			// whereas onInvalidated resets it to the start.
			dataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			invalidate();
			requestLayout();
		}
	};

	/**
	 * Posted while a fling is running so each frame lays out again at the scroller's new position.
	 */
	private Runnable requestLayoutRunnable = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gesture = new GestureDetector(context, new GestureListener());
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			// Stops the old adapter from notifying this view.
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		reset();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// 没有选中项
		return null;
	}

	@Override
	public void setSelection(int position) {
		// 没有选中项，不处理
	}

	private void reset() {
		leftViewIndex = -1;
		rightViewIndex = 0;
		displayOffset = 0;
		currentX = 0;
		nextX = 0;
		maxX = Integer.MAX_VALUE;
		scroller.forceFinished(true);
		removeAllViewsInLayout();
		removedViews.clear();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 高度不定时取第一项的高度
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
			// The measured view goes back into the recycle queue so layout can reuse it instead of
			// inflating again.
			View child = adapter.getView(0, removedViews.poll(), this);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			removedViews.offer(child);
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			setMeasuredDimension(getMeasuredWidth(), resolveSize(height, heightMeasureSpec));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		if (dataChanged) {
			// 数据变了：重新排，保留滚动位置
			int oldX = currentX;
			// reset() zeroes nextX, so the old position is restored right after.
			reset();
			nextX = oldX;
			dataChanged = false;
		}
		if (scroller.computeScrollOffset()) {
			nextX = scroller.getCurrX();
		}
		// The clamps also end any fling that hits either end.
		if (nextX <= 0) {
			nextX = 0;
			scroller.forceFinished(true);
		}
		if (nextX >= maxX) {
			nextX = maxX;
			scroller.forceFinished(true);
		}
		// For example, currentX 100 and nextX 130 give dx -30, so children move 30 px left.
		int dx = currentX - nextX;
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		currentX = nextX;
		if (!scroller.isFinished()) {
			post(requestLayoutRunnable);
		}
	}

	private void addAndMeasureChild(View child, int viewPos) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// addViewInLayout attaches the child without triggering another layout pass.
		addViewInLayout(child, viewPos, params, true);
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST));
	}

	private void fillList(int dx) {
		int edge = 0;
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);

		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, int dx) {
		// Adds items while the shifted right edge is still short of the width, for example edge
		// 500 with dx -30 and width 600.
		while (rightEdge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
			View child = adapter.getView(rightViewIndex, removedViews.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			// 排到最后一项时才知道能滚多远
			if (rightViewIndex == adapter.getCount() - 1) {
				// Scroll range = content end minus width; for example, currentX 0, last item
				// ending at 900 and width 600 give 300.
				maxX = Math.max(0, currentX + rightEdge - getWidth());
			}
			rightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, int dx) {
		while (leftEdge + dx > 0 && leftViewIndex >= 0) {
			View child = adapter.getView(leftViewIndex, removedViews.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			leftViewIndex--;
			// displayOffset moves left by the new child's width, so positionItems starts from the
			// new first child.
			displayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(int dx) {
		View child = getChildAt(0);
		// A child whose right edge would be at or left of 0 after the shift is recycled, and the
		// offset moves past its width.
		while (child != null && child.getRight() + dx <= 0) {
			displayOffset += child.getMeasuredWidth();
			removedViews.offer(child);
			removeViewInLayout(child);
			leftViewIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		// A child whose left edge would be at or past the width is recycled, and rightViewIndex
		// steps back so it is fetched again later.
		while (child != null && child.getLeft() + dx >= getWidth()) {
			removedViews.offer(child);
			removeViewInLayout(child);
			rightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(int dx) {
		if (getChildCount() > 0) {
			// dx is applied here once; children are placed edge to edge from displayOffset, at the
			// top padding.
			displayOffset += dx;
			int left = displayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int width = child.getMeasuredWidth();
				child.layout(left, getPaddingTop(), left + width, getPaddingTop() + child.getMeasuredHeight());
				left += width;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Both the normal dispatch and the gesture detector see every event; it counts as handled
		// if either takes it.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= gesture.onTouchEvent(ev);
		return handled;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			scroller.forceFinished(true);
			// Returning true stops any fling and claims the gesture so later move and up events
			// reach this view.
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// 横向拖动时不让外层（如ScrollView）抢走事件
			if (Math.abs(distanceX) > Math.abs(distanceY)) {
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
			}
			// distanceX is positive when the finger moves left, which advances the scroll.
			nextX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Velocity is negated because a leftward swipe scrolls forward; the fling is bounded
			// to 0..maxX.
			scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			OnItemClickListener listener = getOnItemClickListener();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// Hit-testing uses x only, and the adapter position is derived from leftViewIndex.
				if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
					if (listener != null) {
						int position = leftViewIndex + 1 + i;
						listener.onItemClick(HorizontalListView.this, child, position, adapter.getItemId(position));
					}
					return true;
				}
			}
			return false;
		}
	}
}

