/*
 * Centers a left compound drawable and its text together as one block: the button lays the content
 * out from the left, and onDraw shifts the canvas right by half the unused width.
 */
package com.cytavel.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

/**
 * 左图标（drawableLeft）和文字作为一个整体在按钮里水平居中
 */
public class DrawableCenterButton extends Button {

	public DrawableCenterButton(Context context) {
		super(context);
		init();
	}

	public DrawableCenterButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Index 0 is the left drawable; it is checked only when the button is constructed.
		if (getCompoundDrawables()[0] != null) {
			// 从左边排起，onDraw里再整体平移到中间
			setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable left = getCompoundDrawables()[0];
		if (left != null) {
			float textWidth = getPaint().measureText(getText().toString());
			float bodyWidth = textWidth + getCompoundDrawablePadding() + left.getIntrinsicWidth();
			// For example, a width of 300, padding 10 + 10 and a body of 180 leave 100, so the
			// shift is 50; a negative gap clamps to 0.
			float space = getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth;
			// save/restore keeps the shift from leaking into later drawing.
			canvas.save();
			canvas.translate(Math.max(0, space / 2), 0);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
	}
}
