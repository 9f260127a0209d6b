package com.cytavel.app.util;

import android.content.Context;

/**
 * 同 DisplayUtil，保留给按此名调用的地方
 */
public class ScreenUtils {

	/**
	 * dp 转 px，见 DisplayUtil.dp2px
	 */
	public static float dpToPx(Context context, float dp) {
		// The rounded integer result, widened to float.
		return DisplayUtil.dp2px(context, dp);
	}
}
