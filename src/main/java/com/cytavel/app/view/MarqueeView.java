/*
 * Draws a fixed column of three dots and animates a highlight moving through them. init builds one
 * Paint per dot from the XML colors. The first onDraw starts a repeating ValueAnimator whose
 * updates recolor one paint with the reflection color and invalidate, while each onDraw resets
 * every paint to the primary color after drawing. Detaching cancels the animator and rearms the
 * start on the next first draw.
 */
package com.cytavel.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;
import com.cytavel.app.R;
import com.cytavel.app.util.DisplayUtil;

public class MarqueeView extends View {
  private       Paint[] paints;
  private       int     primaryColor = 0xff94a4bb;                     //主颜色
  private       int     reflectionColor = 0xfffffeff;                  //反射颜色
  private       int     count           = 3;                           //个数

  private Boolean startOnDraw = true;
  private ValueAnimator animator;
  public MarqueeView(Context context) {
    super(context);
    init(context, null);
  }

  public MarqueeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public MarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The measure specs are ignored: the view is always 16dp wide, the diameter of the largest
    // dot, and 68dp tall, enough for the three stacked dots.
    int w = DisplayUtil.dp2px(getContext(), 16.0F);
    int h = DisplayUtil.dp2px(getContext(), 68.0F);
    setMeasuredDimension(w, h);
  }

  private void init(Context context, AttributeSet attrs) {
    if (attrs != null) {
      TypedArray typedArray =
          context.obtainStyledAttributes(attrs, R.styleable.MarqueeView);
      primaryColor =
          typedArray.getColor(0, primaryColor);
      reflectionColor =
          typedArray.getColor(1, reflectionColor);
      count = typedArray.getInt(2, count);

      typedArray.recycle();
    }

    // onDraw reads paints 0 to 2, so the count attribute needs to be at least 3.
    paints = new Paint[count];
    for (int i = 0; i < count; i++) {
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      if (i==2) {
        paint.setColor(reflectionColor);
      }
      paint.setColor(primaryColor);
      paints[i] = paint;
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int w = this.getMeasuredWidth();
    int r = DisplayUtil.dp2px(getContext(), 10.0F);
    // With r = 10dp, a is 16dp: dots of diameter 10dp centred at 5dp and 31dp, then one of
    // diameter 16dp centred at 60dp, whose bottom edge meets the 68dp height.
    int a = r*16/10;
    canvas.drawCircle(w / 2, r/2, r/2, paints[0]);
    canvas.drawCircle(w / 2,  r+a+r/2, r/2, paints[1]);
    canvas.drawCircle(w / 2,  r+a+r+a+a/2, a/2, paints[2]);
    // The animator starts on the first draw after the view is attached.
    if(startOnDraw){
      changePaint();
    }
    // 畫完後恢復主颜色, 由動畫再標出當前的反射點
    for(int i = 0;i<count;i++){
      paints[i].setColor(primaryColor);
    }

  }

  private void changePaint(){
    startOnDraw = false;
    // Counts down from count - 1, so with three dots the highlight steps 2, 1, 0: from the large
    // bottom dot up to the top one, restarting every 900ms.
    animator = ValueAnimator.ofInt(count-1, -1);
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        Integer index = (Integer) valueAnimator.getAnimatedValue();
        //动态更新color
        paints[index].setColor(reflectionColor);
        invalidate();
      }
    });
    animator.setRepeatCount(-1);
    animator.setRepeatMode(ValueAnimator.RESTART);
    animator.setDuration(900L);
    animator.start();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Stopped with the view; the next draw after it is attached again starts it anew.
    if (animator != null) {
      animator.cancel();
    }
    startOnDraw = true;
  }
}
