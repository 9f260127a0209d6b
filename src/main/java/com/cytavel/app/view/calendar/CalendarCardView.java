/*
 * Wraps a CalendarCard with previous, next and back-to-today buttons and a date label, and lets a
 * tap on the label collapse or expand the card. Button clicks move the card's month. The card's
 * change callback then writes year-month into the label, and a day selection writes
 * year-month-day. Collapse and expand share one animation path driven by mIsExpand: the arrows
 * slide and fade, the today button fades, and the card's layout height is animated between zero
 * and a saved height. While the height animation runs, isAniming blocks label taps.
 */
package com.cytavel.app.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.cytavel.app.R;

import java.util.Calendar;
import java.util.List;

public class CalendarCardView extends RelativeLayout {
	/**
	 * Separator placed between year, month and day in the label text.
	 */
	public static final char DATE_SPLIT = '-';
	/**
	 * Distance in pixels that the arrow buttons slide while fading.
	 */
	public static final int TRANS_X = 20;
	public static final long ANIM_DURATION = 300;

	protected CalendarCard mCalendarCard;
	private Context mContext;
	private TextView mLeftBtn;
	private TextView mRightBtn;
	private TextView mBackBtn;
	private TextView mDateTextView;
	private boolean mIsExpand = true;
	/**
	 * Height to expand back to; saved before collapsing and again whenever the displayed month
	 * changes.
	 */
	private int mCalendarHeight;
	private boolean isAniming;

	public CalendarCardView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public CalendarCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * Views must be found before listeners are attached, hence initView before initEvent.
	 */
	private void init() {
		initView();
		initEvent();
	}

	private void initView() {
		inflate(mContext, R.layout.widget_common_calendar_view, this);
		mLeftBtn = (TextView) findViewById(R.id.widget_common_calendar_view_left);
		mRightBtn = (TextView) findViewById(R.id.widget_common_calendar_view_right);
		mBackBtn = (TextView) findViewById(R.id.widget_common_calendar_view_back);
		mDateTextView = (TextView) findViewById(R.id.widget_common_calendar_view_date);
		mCalendarCard = (CalendarCard) findViewById(R.id.widget_common_calendar_view_calendarcard);
	}

	private void initEvent() {
		mLeftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCalendarCard.toBeforeCalendar();
			}
		});

		mRightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCalendarCard.toAfterCalendar();
			}
		});

		mBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through setCurrentCalendar, which also selects today in the grid and fires
				// the change callback.
				mCalendarCard.setCurrentCalendar(Calendar.getInstance());
			}
		});

		mCalendarCard.setOnCalendarChangeListener(new CalendarCard.OnCalendarChangeListener() {
			@Override
			public void onCalendarChange(CalendarCard.YearAndMonth ym) {
				// The month is shown 1-based, so a month field of 0 is displayed as 1.
				mDateTextView.setText(String.valueOf(ym.year) + DATE_SPLIT
						+ String.valueOf(ym.month + 1));
				// Replaces any fixed pixel height left by the height animation with MATCH_PARENT.
				mCalendarCard.getLayoutParams().height = LayoutParams.MATCH_PARENT;
				// getHeight still gives the last laid-out size here, because no layout pass has
				// run since the params changed.
				mCalendarHeight = mCalendarCard.getHeight();
				calendarDataChanged();
			}
		});

		mCalendarCard.setOnDaySelectListener(new CalendarGridViewAdapter.OnDaySelectListener() {
			@Override
			public void onDaySelectListener(Calendar date) {
				mDateTextView.setText(date.get(Calendar.YEAR) + ""
						+ DATE_SPLIT + (date.get(Calendar.MONTH) + 1) + DATE_SPLIT
						+ date.get(Calendar.DAY_OF_MONTH));
			}
		});

		mDateTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps during the height animation are ignored, which keeps mIsExpand and the
				// running animation in step.
				if (!isAniming) {
					if (mIsExpand) {
						onPackup();
					} else {
						onExpand();
					}
				}
			}
		});
	}

	/**
	 * Disables navigation while collapsed and records the current height so that onExpand can
	 * animate back to it.
	 */
	private void onPackup() {
		mIsExpand = false;
		mLeftBtn.setEnabled(false);
		mRightBtn.setEnabled(false);
		mBackBtn.setEnabled(false);
		mCalendarHeight = mCalendarCard.getHeight();
		performAnim();
	}

	/**
	 * The target height is whatever onPackup or the month-change callback stored last.
	 */
	private void onExpand() {
		mIsExpand = true;
		mLeftBtn.setEnabled(true);
		mRightBtn.setEnabled(true);
		mBackBtn.setEnabled(true);
		performAnim();
	}

	private void performAnim() {
		performArrowAnim();
		performTodayAnim();
		performCalAnim();
	}

	private void performArrowAnim() {
		final AnimatorSet allSet = new AnimatorSet();

		// Expanding slides the left arrow from -TRANS_X to 0 and fades it in, and collapsing runs
		// the reverse; the right arrow mirrors this with +TRANS_X.
		final AnimatorSet.Builder builder = allSet.play(mIsExpand ? ObjectAnimator
				.ofFloat(mLeftBtn, "translationX", -TRANS_X, 0) : ObjectAnimator
				.ofFloat(mLeftBtn, "translationX", 0, -TRANS_X));
		builder.with(mIsExpand ? ObjectAnimator.ofFloat(mLeftBtn, "alpha", 0, 1)
				: ObjectAnimator.ofFloat(mLeftBtn, "alpha", 1, 0));

		builder.with(mIsExpand ? ObjectAnimator.ofFloat(mRightBtn,
				"translationX", TRANS_X, 0) : ObjectAnimator.ofFloat(mRightBtn,
					"translationX", 0, TRANS_X));
		builder.with(mIsExpand ? ObjectAnimator.ofFloat(mRightBtn, "alpha", 0, 1)
				: ObjectAnimator.ofFloat(mRightBtn, "alpha", 1, 0));

		allSet.setInterpolator(new DecelerateInterpolator());
		allSet.setDuration(ANIM_DURATION);
		allSet.start();
	}

	private void performTodayAnim() {
		ObjectAnimator todayAnim = null;
		if (mIsExpand) {
			todayAnim = ObjectAnimator.ofFloat(mBackBtn, "alpha", 0, 1);
		} else {
			todayAnim = ObjectAnimator.ofFloat(mBackBtn, "alpha", 1, 0);
		}
		todayAnim.setDuration(ANIM_DURATION).start();
	}

	private void performCalAnim() {
		ValueAnimator heightAnimator = null;
		if (mIsExpand) {
			// Expanding grows from 0 to the saved height; collapsing starts from the live height,
			// so a collapse always ends at height 0.
			heightAnimator = ValueAnimator.ofInt(0, mCalendarHeight);
		} else {
			heightAnimator = ValueAnimator.ofInt(mCalendarCard.getHeight(), 0);
		}
		heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				// Each frame writes the animated pixel height into the layout params and requests
				// a layout pass, because changing the params alone does not trigger one.
				mCalendarCard.getLayoutParams().height = (Integer) animator
						.getAnimatedValue();
				mCalendarCard.requestLayout();
			}
		});
		heightAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		heightAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				isAniming = true;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				isAniming = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				isAniming = false;
			}
		});
		heightAnimator.setDuration(ANIM_DURATION).start();
	}

	public void setOnDaySelectListener(CalendarGridViewAdapter.OnDaySelectListener onDaySelectListener) {
		mCalendarCard.setOnDaySelectListener(onDaySelectListener);
	}

	public Calendar getSelectedDate() {
		return mCalendarCard.getSelectedDate();
	}

	public void setCurrentDate(Calendar cal) {
		// Selects the date and rebuilds the grid; the label is updated through the change
		// callback.
		mCalendarCard.setCurrentCalendar(cal);
	}

	public void setDateTextViewDate(String date) {
		mDateTextView.setText(date);
	}

	public List<CalendarItem> getCalendarItems() {
		// Returns a list newly built for the displayed month, not the adapter's copy.
		return mCalendarCard.getCalendarItems();
	}

	public void calendarDataChanged() {
	}
}
