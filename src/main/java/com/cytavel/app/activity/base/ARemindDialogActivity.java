/*
 * Base for remind-setting screens shown as a centred dialog-style window without a title bar. Just
 * before the content layout is set, changeWindow centres the window and sizes it to nine tenths of
 * the display width and to setWindowHeight's value.
 */
package com.cytavel.app.activity.base;

import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * @description:提醒设置界面的Dialog基类
 */
public class ARemindDialogActivity extends RemindSaveActivity {

	@Override
	protected String setTitleText() {
		return null;
	}

	@Override
	protected void initTitle() {

	}

	@Override
	protected void onBeforeSetContentLayout() {
		super.onBeforeSetContentLayout();
		changeWindow();
	}

	private void changeWindow() {
		Window window = getWindow();
		int width = window.getWindowManager().getDefaultDisplay().getWidth();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// width的十分之九
		lp.width = width * 9 / 10;
		lp.height = setWindowHeight(window);

		window.setAttributes(lp);
	}

	/**
	 * Subclasses override this for a different height; the default is nine tenths of the display
	 * height.
	 */
	protected int setWindowHeight(Window window) {
		return window.getWindowManager().getDefaultDisplay().getHeight() * 9 / 10;
	}

}
