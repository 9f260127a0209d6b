/*
 * Shares plain text through the system chooser, where the user picks the receiving app.
 */
package com.cytavel.app.common.share;

import android.content.Context;
import android.content.Intent;

/**
 * 分享
 */
public class ShareHelper {

	/**
	 * 通过系统的分享列表分享文字
	 */
	public static void showShareSdk(Context context, String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, content);
		// The chooser is shown every time, even when a default app is set.
		context.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
