/*
 * Draws the current section's header row over the top of the list while it scrolls, and lets the
 * next header push it up. The listener installed in the constructor passes each scroll event to
 * the caller's listener. It then calls updatePinned, which finds the header for the first visible
 * row, builds a detached copy through createPinnedView and sets its push-up offset. dispatchDraw
 * paints the copy over the rows, dispatchTouchEvent turns a tap on it into an item click, and any
 * change to the adapter's data drops the copy.
 */
package com.cytavel.app.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组标题吸顶的ListView：滚动时当前分组的标题项停在顶部，下一个标题到来时把它顶上去。
 * 哪些项是标题由适配器的isItemViewTypePinned决定。点击吸顶的标题按点击该项处理。
 */
public class PinnedSectionListView extends ListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		/**
		 * @return 这种类型的项是否吸顶
		 */
		boolean isItemViewTypePinned(int viewType);
	}

	private View pinnedView;
	private int pinnedPosition = -1;
	/** 被下一个标题顶上去的距离（≤0） */
	private int pinnedOffset;
	/**
	 * A copy of an ACTION_DOWN that landed on the header. It is held back from the list until a
	 * move or an up shows whether the touch is a drag or a tap.
	 */
	private MotionEvent pinnedDownEvent;
	private ListAdapter adapter;
	private OnScrollListener delegateScrollListener;

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			clearPinned();
		}

		@Override
		public void onInvalidated() {
			clearPinned();
		}
	};

	private OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (delegateScrollListener != null) {
				delegateScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (delegateScrollListener != null) {
				delegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			updatePinned(firstVisibleItem, visibleItemCount);
		}
	};

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This is set on super because the override below only stores the caller's listener;
		// without it, updatePinned would never run.
		super.setOnScrollListener(scrollListener);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		delegateScrollListener = l;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		clearPinned();
	}

	private void clearPinned() {
		pinnedView = null;
		pinnedPosition = -1;
		invalidate();
	}

	/**
	 * Positions are in the outer adapter. The PinnedSectionListAdapter check is done on the
	 * adapter that it wraps when headers or footers were added.
	 */
	private boolean isPinned(int position) {
		ListAdapter listAdapter = getAdapter();
		ListAdapter wrapped = listAdapter instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) listAdapter).getWrappedAdapter() : listAdapter;
		if (!(wrapped instanceof PinnedSectionListAdapter) || position < 0 || position >= listAdapter.getCount()) {
			return false;
		}
		// 头部、尾部项的类型为负
		int type = listAdapter.getItemViewType(position);
		return type >= 0 && ((PinnedSectionListAdapter) wrapped).isItemViewTypePinned(type);
	}

	private void updatePinned(int firstVisibleItem, int visibleItemCount) {
		View firstChild = getChildAt(0);
		int section = -1;
		// Walks back from the first visible row to the nearest header. If none is found, section
		// stays -1, and an empty visible range skips the search.
		for (int i = firstVisibleItem; i >= 0 && visibleItemCount > 0; i--) {
			if (isPinned(i)) {
				section = i;
				break;
			}
		}
		// 标题本身还完整地露在顶部时不用吸顶
		if (section < 0 || firstChild == null
				|| section == firstVisibleItem && firstChild.getTop() >= getPaddingTop()) {
			if (pinnedView != null) {
				clearPinned();
			}
			return;
		}
		if (section != pinnedPosition || pinnedView == null) {
			createPinnedView(section);
		}
		pinnedOffset = 0;
		// Only the first header below the top one matters. Example: with top padding 0, a copy 40
		// high and the next header's top at 25, the offset is 25 - 40 = -15, so the copy is drawn
		// from -15 to 25.
		for (int i = firstVisibleItem + 1; i < firstVisibleItem + visibleItemCount; i++) {
			if (isPinned(i)) {
				View next = getChildAt(i - firstVisibleItem);
				int bottom = getPaddingTop() + pinnedView.getMeasuredHeight();
				if (next != null && next.getTop() < bottom) {
					pinnedOffset = next.getTop() - bottom;
				}
				break;
			}
		}
		invalidate();
	}

	private void createPinnedView(int position) {
		View view = getAdapter().getView(position, null, this);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// A positive height in the layout params is used exactly. Otherwise (wrap_content,
		// match_parent or no params) the view measures its own height.
		int heightSpec = lp != null && lp.height > 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		// The copy is laid out at 0,0; dispatchDraw translates it by the padding and the offset.
		view.layout(0, 0, width, view.getMeasuredHeight());
		pinnedView = view;
		pinnedPosition = position;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (pinnedView != null) {
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
			canvas.clipRect(0, 0, pinnedView.getWidth(), pinnedView.getHeight());
			pinnedView.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN && isOnPinned(ev)) {
			// 吸顶标题盖住了下面的项：先按住不发，看是点击还是拖动
			pinnedDownEvent = MotionEvent.obtain(ev);
			return true;
		}
		if (pinnedDownEvent != null) {
			MotionEvent down = pinnedDownEvent;
			if (action == MotionEvent.ACTION_MOVE
					&& Math.abs(ev.getY() - down.getY()) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				// 拖动：交给列表滚动
				pinnedDownEvent = null;
				// The held down event is replayed first so that the list sees the gesture from its
				// start, then the move follows.
				super.dispatchTouchEvent(down);
				down.recycle();
				return super.dispatchTouchEvent(ev);
			}
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				pinnedDownEvent = null;
				down.recycle();
				// Only an up still over the header counts as a click, reported at the header's own
				// position and id; moves within the slop are swallowed until then.
				if (action == MotionEvent.ACTION_UP && isOnPinned(ev)) {
					performItemClick(pinnedView, pinnedPosition, getAdapter().getItemId(pinnedPosition));
				}
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isOnPinned(MotionEvent ev) {
		if (pinnedView == null) {
			return false;
		}
		// The same rectangle that dispatchDraw uses, offset included.
		float top = getPaddingTop() + pinnedOffset;
		return ev.getY() >= top && ev.getY() < top + pinnedView.getHeight()
				&& ev.getX() >= getPaddingLeft() && ev.getX() < getPaddingLeft() + pinnedView.getWidth();
	}
}
