/*
 * Counts down in a TextView. Each run shows the current seconds, decrements them and posts itself
 * again a second later, until zero clears the text; setSecond restarts the count from a given
 * value.
 */
package com.cytavel.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 验证码倒计时：文字是剩余的秒数，每秒减一，数完后文字变为空。
 * run()开始（或继续）倒计时，setSecond重新从给定秒数开始。
 */
public class TimerTextView extends TextView implements Runnable {
	/** 发送验证码后的等待秒数 */
	private static final int DEFAULT_SECOND = 80;

	private int second = DEFAULT_SECOND;

	public TimerTextView(Context context) {
		super(context);
	}

	public TimerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 显示当前秒数并在一秒后再走一步；到0时清空文字并停止
	 */
	@Override
	public void run() {
		// Drops any pending step so that repeated calls never run two countdowns at once.
		removeCallbacks(this);
		if (second > 0) {
			setText(String.valueOf(second));
			second--;
			postDelayed(this, 1000);
		} else {
			setText("");
		}
	}

	public void setSecond(int second) {
		this.second = second;
		run();
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(this);
		super.onDetachedFromWindow();
	}
}
