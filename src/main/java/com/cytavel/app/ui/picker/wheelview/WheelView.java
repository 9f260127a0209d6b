/*
 * Draws the adapter's item views stacked around a centre slot and shifted by scrollingOffset, with
 * an optional centre bar and fading shadows above and below. Touches go through onTouchEvent into
 * a GestureDetector: drags call doScroll directly, and flings start the Scroller, whose positions
 * computeScroll feeds into doScroll frame by frame. doScroll turns the accumulated offset into
 * whole item steps, moves currentItem and notifies listeners each time it changes, and keeps the
 * leftover offset within half an item. Once neither a finger nor the Scroller is moving the wheel,
 * justify scrolls the leftover offset back to zero so the wheel rests on one item. Item height is
 * measured lazily and cached in itemHeight, which adapter changes reset to zero.
 */
package com.cytavel.app.ui.picker.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：当前项画在中间，上下依次是前后各项；手指拖动、快速滑动后停在最近的一项上，
 * 当前项改变时通知OnWheelChangedListener。循环模式下首尾相接。
 */
public class WheelView extends View {

	/**
	 * 当前项改变的监听（拖动过程中每经过一项都会通知）
	 */
	public interface OnWheelChangedListener {
		void onChanged(WheelView wheel, int oldValue, int newValue);
	}

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int SCROLL_DURATION = 400;
	/**
	 * Gradient from mostly opaque white to transparent white, so items fade toward the top and
	 * bottom edges.
	 */
	private static final int[] SHADOW_COLORS = {0xEEFFFFFF, 0x00FFFFFF};

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean cyclic = false;
	private boolean drawShadows = true;
	private Drawable centerDrawable;
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	/**
	 * Zero means not measured yet; getItemHeight measures again on its next call.
	 */
	private int itemHeight = 0;
	/** 各项相对于静止位置向下偏移的像素 */
	private int scrollingOffset = 0;

	private Scroller scroller;
	/**
	 * Last absolute Scroller y read by computeScroll; every new scroll or fling starts from y 0,
	 * so this must be reset to 0 at the same time.
	 */
	private int lastScrollY;
	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while true, the wheel is not snapped
	 * to an item.
	 */
	private boolean touching;
	private GestureDetector gestureDetector;

	/** 仅作为各项inflate时的parent，从不显示 */
	private LinearLayout itemsParent;
	/**
	 * Views handed out on the previous draw, kept by the order in which they were used and passed
	 * back to the adapter as convert views; emptyViews does the same for placeholder rows.
	 */
	private List<View> recycledViews = new ArrayList<View>();
	private List<View> emptyViews = new ArrayList<View>();
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// A data change can change the item size, so the cached height is dropped and layout
			// and drawing are redone.
			itemHeight = 0;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The decelerating interpolator shapes the startScroll animations used by justify and
		// animated setCurrentItem.
		scroller = new Scroller(context, new DecelerateInterpolator());
		gestureDetector = new GestureDetector(context, new GestureListener());
		// With long-press enabled, holding still before dragging would stop GestureDetector from
		// delivering onScroll.
		gestureDetector.setIsLongpressEnabled(false);
		itemsParent = new LinearLayout(context);
		itemsParent.setOrientation(LinearLayout.VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		// Unregistering the old adapter keeps its later changes from resetting this wheel.
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Any running animation, partial offset, cached height and cached views belong to the old
		// adapter, so all are dropped.
		scroller.forceFinished(true);
		scrollingOffset = 0;
		itemHeight = 0;
		recycledViews.clear();
		emptyViews.clear();
		int count = getItemsCount();
		// 新数据比原来少时，当前项落到最后一项
		if (count > 0 && currentItem >= count) {
			currentItem = count - 1;
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * 越界的index：循环模式下取模，否则忽略。animated为true时滚动过去（循环模式走近的一边）。
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = wrap(index, count);
		}
		if (index == currentItem) {
			return;
		}
		// Until the view has a height, no item height can be derived, so the change falls back to
		// an immediate jump.
		if (animated && getItemHeight() > 0) {
			int itemsToScroll = index - currentItem;
			// Cyclic mode takes the shorter way round: with count 10, going from 1 to 9 gives 8,
			// which is more than 5, so it becomes -2 and scrolls back through 0.
			if (cyclic && Math.abs(itemsToScroll) > count / 2) {
				itemsToScroll += itemsToScroll > 0 ? -count : count;
			}
			// A positive offset moves items down and lowers currentItem, so moving forward n items
			// needs -n item heights; subtracting the current offset makes it land exactly. With
			// height 40 and offset 0, going from 1 to 3 scrolls -80.
			startScroll(-itemsToScroll * getItemHeight() - scrollingOffset);
		} else {
			// Without animation, the partial offset is cleared so the new item sits exactly in the
			// centre.
			scroller.forceFinished(true);
			scrollingOffset = 0;
			changeCurrentItem(index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		// Listeners are called in the order they were added; adding one twice calls it twice.
		changingListeners.add(listener);
	}

	public void setVisibleItems(int count) {
		// At least 1, which keeps the division in getItemHeight and the layout height valid.
		visibleItems = Math.max(1, count);
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setDrawShadows(boolean drawShadows) {
		this.drawShadows = drawShadows;
		invalidate();
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	/**
	 * 盖在当前项上的选中条
	 */
	public void setWheelForeground(int resource) {
		centerDrawable = getContext().getResources().getDrawable(resource);
		invalidate();
	}

	/**
	 * 同setWheelForeground
	 */
	public void setWheelCenter(int resource) {
		setWheelForeground(resource);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private static int wrap(int index, int count) {
		// The second modulo brings negative remainders back into range: wrap(-1, 10) is 9 and
		// wrap(12, 10) is 2.
		return ((index % count) + count) % count;
	}

	private void changeCurrentItem(int index) {
		int old = currentItem;
		currentItem = index;
		// Listeners run synchronously on the calling thread; during a drag they fire once for each
		// item passed.
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	/**
	 * 项高：量一项的高度；量不出时按控件高度平分
	 */
	private int getItemHeight() {
		if (itemHeight == 0 && getItemsCount() > 0) {
			// Only the current item (clamped to the last index) is measured, and its height is
			// used for every row.
			View sample = viewAdapter.getItem(Math.min(currentItem, getItemsCount() - 1), null, itemsParent);
			if (sample != null) {
				measureItem(sample, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = sample.getMeasuredHeight();
			}
			if (itemHeight == 0) {
				// Before layout getHeight() is 0, so itemHeight stays 0 and measuring is tried
				// again on the next call.
				itemHeight = getHeight() / visibleItems;
			}
		}
		return itemHeight;
	}

	private void measureItem(View view, int widthSpec) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// A positive layout height from the item is used exactly; otherwise UNSPECIFIED lets the
		// view report its natural height.
		int heightSpec = lp != null && lp.height > 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, heightSpec);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight();
		int height = getPaddingTop() + getPaddingBottom();
		if (getItemsCount() > 0) {
			View sample = viewAdapter.getItem(Math.min(currentItem, getItemsCount() - 1), null, itemsParent);
			if (sample != null) {
				measureItem(sample, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				width += sample.getMeasuredWidth();
			}
			// The preferred height is exactly visibleItems rows plus padding, so e.g. 5 rows of 40
			// px ask for 200 px.
			height += getItemHeight() * visibleItems;
		}
		width = Math.max(width, getSuggestedMinimumWidth());
		height = Math.max(height, getSuggestedMinimumHeight());
		// resolveSize lets the parent's EXACTLY or AT_MOST constraints override the preferred
		// size.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getItemHeight();
		if (height > 0) {
			// The centre slot is vertically centred: a 200 px view with 40 px items gives
			// centerTop 80.
			int centerTop = (getHeight() - height) / 2;
			drawItems(canvas, centerTop, height);
			if (centerDrawable != null) {
				centerDrawable.setBounds(0, centerTop, getWidth(), centerTop + height);
				centerDrawable.draw(canvas);
			}
			if (drawShadows) {
				drawShadows(canvas, centerTop, height);
			}
		}
	}

	private void drawItems(Canvas canvas, int centerTop, int height) {
		int count = getItemsCount();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		// 中间项上下各需画几项（多一项给滚动时露出的部分）
		int half = centerTop / height + 2;
		int used = 0;
		int usedEmpty = 0;
		for (int i = -half; i <= half; i++) {
			int top = centerTop + i * height + scrollingOffset;
			if (top + height <= 0 || top >= getHeight()) {
				continue;
			}
			int index = currentItem + i;
			View view;
			if (cyclic) {
				// In cyclic mode every row maps to a real item, so empty placeholders appear only
				// in non-cyclic mode past either end.
				index = wrap(index, count);
			}
			if (index >= 0 && index < count) {
				// The nth real item drawn in this frame reuses the view that the nth real item
				// used in the last frame.
				View convert = used < recycledViews.size() ? recycledViews.get(used) : null;
				view = viewAdapter.getItem(index, convert, itemsParent);
				setSlot(recycledViews, used++, view);
			} else {
				View convert = usedEmpty < emptyViews.size() ? emptyViews.get(usedEmpty) : null;
				view = viewAdapter.getEmptyItem(convert, itemsParent);
				setSlot(emptyViews, usedEmpty++, view);
			}
			if (view == null) {
				continue;
			}
			// Each row is measured and laid out at the origin at exact row size, then drawn after
			// translating the canvas to its top.
			view.measure(widthSpec, heightSpec);
			view.layout(0, 0, width, height);
			// save and restore keep each row's translation from carrying over to the next row.
			canvas.save();
			canvas.translate(getPaddingLeft(), top);
			view.draw(canvas);
			canvas.restore();
		}
	}

	private static void setSlot(List<View> views, int slot, View view) {
		if (slot < views.size()) {
			views.set(slot, view);
		} else {
			views.add(view);
		}
	}

	private void drawShadows(Canvas canvas, int centerTop, int height) {
		// Both shadows are created once, on first draw, and only their bounds change afterwards.
		if (topShadow == null) {
			topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOW_COLORS);
			bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOW_COLORS);
		}
		// The top shadow covers everything above the centre slot and the bottom shadow everything
		// below it.
		topShadow.setBounds(0, 0, getWidth(), centerTop);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, centerTop + height, getWidth(), getHeight());
		bottomShadow.draw(canvas);
	}

	/**
	 * 各项下移delta像素；越过半项时换当前项。非循环模式到头后最多再拉出半项。
	 */
	private void doScroll(int delta) {
		// Example: height 40, currentItem 5, offset 0, delta 50 gives offset 50, passed
		// round(1.25) = 1, index 4, leftover 10; at index 0 in non-cyclic mode, delta 30 gives
		// passed 1, clamped to 0, and the offset 30 is capped at 20.
		int height = getItemHeight();
		int count = getItemsCount();
		if (height == 0 || count == 0) {
			return;
		}
		scrollingOffset += delta;
		// Rounding makes the current item change once the offset passes half an item.
		int passed = Math.round((float) scrollingOffset / height);
		int index = currentItem - passed;
		if (cyclic) {
			index = wrap(index, count);
		} else if (index < 0) {
			passed = currentItem;
			index = 0;
		} else if (index >= count) {
			passed = currentItem - count + 1;
			index = count - 1;
		}
		scrollingOffset -= passed * height;
		// The clamp keeps the offset within half an item either way, which also limits how far the
		// wheel can be pulled past either end.
		scrollingOffset = Math.max(-height / 2, Math.min(height / 2, scrollingOffset));
		if (index != currentItem) {
			changeCurrentItem(index);
		} else {
			invalidate();
		}
	}

	private void startScroll(int distance) {
		scroller.forceFinished(true);
		// The Scroller starts from y 0, so the delta baseline is reset with it.
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
		invalidate();
	}

	/**
	 * 停在最近的一项上
	 */
	private void justify() {
		// With a zero offset no new scroll is started, which ends the computeScroll cycle.
		if (scrollingOffset != 0) {
			startScroll(-scrollingOffset);
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset also returns true on the frame where the animation ends, so the
		// finish check below still runs once.
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// The Scroller gives absolute positions; doScroll needs the change since the last
			// frame.
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				int oldItem = currentItem;
				int oldOffset = scrollingOffset;
				doScroll(delta);
				// 非循环模式滑到头、再也滚不动时就停下
				if (oldItem == currentItem && oldOffset == scrollingOffset) {
					scroller.forceFinished(true);
				}
			}
			// The snap waits until both the animation and the finger have stopped.
			if (scroller.isFinished() && !touching) {
				justify();
			}
			// Redrawing makes the framework call computeScroll again on the next frame.
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled or empty wheel leaves the touch for other views.
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				touching = true;
				ViewParent parent = getParent();
				if (parent != null) {
					// Stops a scrolling parent from taking over the wheel's vertical drags.
					parent.requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touching = false;
				break;
		}
		// The touching flag is updated before the detector runs, so a fling started on ACTION_UP
		// is already running when it is checked below.
		gestureDetector.onTouchEvent(event);
		// On release without a fling, the wheel snaps now; after a fling, computeScroll snaps once
		// the fling ends.
		if (!touching && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Putting a finger down stops a fling or snap immediately.
			scroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceY is the previous y minus the current y, so it is negated: dragging down
			// gives a positive delta and moves the items down.
			doScroll(Math.round(-distanceY));
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = 0;
			// The fling starts at y 0 with bounds so large that it is in effect unbounded; at the
			// ends of a non-cyclic wheel, computeScroll stops it.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			invalidate();
			return true;
		}
	}
}
