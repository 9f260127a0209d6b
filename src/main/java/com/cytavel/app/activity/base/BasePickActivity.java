/*
 * Base for time-pick screens that appear as a full-width panel anchored to the bottom, with no
 * title bar. changeWindow adjusts the window before the content layout is set. cancel closes the
 * screen, and commit does nothing unless a subclass overrides it.
 */
package com.cytavel.app.activity.base;

import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cytavel.app.R;

/**
 * 时间选择
 * 
 */
public abstract class BasePickActivity extends BaseRemindActivity {

	@Override
	protected int setLayoutId() {
		return R.layout.base_time_pick;
	}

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
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);

		// The panel spans the screen width and takes only the height its content needs.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		window.setAttributes(lp);
	}

	public void cancel(View view) {
		finish();
	}

	@Override
	public void commit(View v) {

	}

}
