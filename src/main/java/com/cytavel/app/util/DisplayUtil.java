/*
 * Converts dp to pixels using the display density and reports the screen width in pixels.
 */
package com.cytavel.app.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与 dp、px 换算
 */
public class DisplayUtil {

	/**
	 * dp 转 px，四舍五入
	 */
	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds non-negative results: 3 dp at density 1.5 is 4.5,
		// giving 5.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * @return 屏幕宽度（px）
	 */
	public static int getDeviceWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}
}
