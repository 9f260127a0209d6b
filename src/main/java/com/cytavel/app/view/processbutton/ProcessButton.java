/*
 * A button whose subclasses draw a processing indicator. setProgress stores the value and redraws,
 * and onDraw calls drawProgress only for values strictly between 0 and 100, after the button's own
 * drawing.
 */
package com.cytavel.app.view.processbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 带进度的按钮：进度0为普通状态，1到99之间表示正在处理，由子类画出进度，100为完成。
 */
public abstract class ProcessButton extends Button {
	private static final int MIN_PROGRESS = 0;
	private static final int MAX_PROGRESS = 100;

	private int progress = MIN_PROGRESS;

	public ProcessButton(Context context) {
		super(context);
	}

	public ProcessButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	protected int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Values of 0, 100 or outside that range draw only the plain button.
		if (progress > MIN_PROGRESS && progress < MAX_PROGRESS) {
			drawProgress(canvas);
		}
	}

	/**
	 * 正在处理时在文字之上画进度
	 */
	protected abstract void drawProgress(Canvas canvas);
}
