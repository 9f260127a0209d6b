package com.cytavel.app.common;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * Holds the window manager of the reminder overlay windows (layout remind) that the remind
 * services show over other apps.
 */
public class RemindWindowManager {

	private static RemindWindowManager remindWindowManager;
	private WindowManager windowManager;

	private RemindWindowManager(Context context) {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public static RemindWindowManager getInstance(Context context) {
		if (remindWindowManager == null) {
			// Keeps the application context, so the singleton never holds on to a service or
			// activity.
			remindWindowManager = new RemindWindowManager(context.getApplicationContext());
		}
		return remindWindowManager;
	}

	/**
	 * Closes a reminder window. A view that is no longer shown, e.g. after a second tap on its
	 * button, is left alone.
	 */
	public void removeView(View view) {
		// WindowManager.removeView throws for a view that is not attached, and a detached view has
		// no parent.
		if (view.getParent() != null) {
			windowManager.removeView(view);
		}
	}
}
