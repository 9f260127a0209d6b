/*
 * While processing, draws a faint track along the bottom and a bar a third of the button's width
 * that sweeps left to right once per CYCLE, whatever the progress value. Each drawProgress posts
 * another redraw FRAME_DELAY ms later, so the bar keeps moving until progress leaves 1 to 99.
 */
package com.cytavel.app.view.processbutton.iml;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;

import com.cytavel.app.view.processbutton.ProcessButton;

/**
 * 处理中时按钮底部显示一条来回滚动的进度条（不按进度数值画，请求等待时长未知）。
 */
public class ActionProcessButton extends ProcessButton {
	private static final int TRACK_COLOR = 0x44FFFFFF;
	private static final int BAR_COLOR = 0xDDFFFFFF;
	private static final float BAR_HEIGHT_DP = 4;
	/** 滚过一遍的时长，毫秒 */
	private static final long CYCLE = 1200;
	private static final long FRAME_DELAY = 16;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private long startTime = -1;

	public ActionProcessButton(Context context) {
		super(context);
	}

	public ActionProcessButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setProgress(int progress) {
		// 开始处理时从左边滚起
		if (getProgress() <= 0 || getProgress() >= 100) {
			startTime = -1;
		}
		super.setProgress(progress);
	}

	@Override
	protected void drawProgress(Canvas canvas) {
		int width = getWidth();
		float top = getHeight() - BAR_HEIGHT_DP * getResources().getDisplayMetrics().density;
		paint.setColor(TRACK_COLOR);
		canvas.drawRect(0, top, width, getHeight(), paint);

		long now = AnimationUtils.currentAnimationTimeMillis();
		if (startTime < 0) {
			startTime = now;
		}
		float fraction = ((now - startTime) % CYCLE) / (float) CYCLE;
		float barWidth = width / 3f;
		// The bar runs from fully off the left edge to fully off the right. Example: width 300
		// gives a bar of 100, and fraction 0.5 gives left = -100 + 0.5 * 400 = 100.
		float left = -barWidth + fraction * (width + barWidth);
		paint.setColor(BAR_COLOR);
		canvas.drawRect(left, top, left + barWidth, getHeight(), paint);
		postInvalidateDelayed(FRAME_DELAY);
	}
}
