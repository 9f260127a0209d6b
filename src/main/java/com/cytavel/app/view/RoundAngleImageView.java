/*
 * Rounds the image's corners. onSizeChanged builds a path of the four pieces between each corner
 * and a 6 dp quarter circle. onDraw draws the image into an offscreen layer, then erases that path
 * with a CLEAR paint.
 */
package com.cytavel.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：画完图片后把四个角擦成透明
 */
public class RoundAngleImageView extends ImageView {
	/** 圆角半径，dp */
	private static final float RADIUS_DP = 6;

	private float radius;
	private Paint cornerPaint;
	private Path cornerPath = new Path();

	public RoundAngleImageView(Context context) {
		super(context);
		init();
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// At density 2 the radius is 12 px, and each arc sits in a 24 px square.
		radius = RADIUS_DP * getResources().getDisplayMetrics().density;
		cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float d = 2 * radius;
		cornerPath.reset();
		// Start angles 180, 270, 0 and 90 pick the quarter of each circle that faces its corner.
		addCorner(0, 0, 0, 0, d, d, 180);
		addCorner(w, 0, w - d, 0, w, d, 270);
		addCorner(w, h, w - d, h - d, w, h, 0);
		addCorner(0, h, 0, h - d, d, h, 90);
	}

	/**
	 * 角点(x, y)与其内切圆弧之间的一块
	 */
	private void addCorner(float x, float y, float left, float top, float right, float bottom, float startAngle) {
		cornerPath.moveTo(x, y);
		cornerPath.arcTo(new RectF(left, top, right, bottom), startAngle, 90);
		cornerPath.close();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The layer confines CLEAR to this view's own pixels; drawn straight onto the canvas, it
		// would also erase whatever lies beneath the view.
		int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		canvas.drawPath(cornerPath, cornerPaint);
		canvas.restoreToCount(saveCount);
	}
}
