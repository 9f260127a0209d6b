package com.cytavel.app.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;

/**
 * Base of the app's screens. onCreate runs onBeforeSetContentLayout(), sets the layout of
 * setLayoutId() when it is not 0, then calls init(savedInstanceState); screens that return 0 set
 * their content view themselves after super.onCreate.
 */
public abstract class BaseActivity extends ActionBarActivity {

	protected Activity mContext;
	/** Same as mContext, under the name some screens use. */
	protected Activity context;
	protected FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		context = this;
		fm = getSupportFragmentManager();
		// Runs before setContentView, because window features must be requested before content is
		// added.
		onBeforeSetContentLayout();
		int layoutId = setLayoutId();
		if (layoutId != 0) {
			setContentView(layoutId);
		}
		// init runs last, so the layout's views and fm are ready inside it.
		init(savedInstanceState);
	}

	/**
	 * @return the layout of the screen, or 0 when the screen sets its content view itself
	 */
	protected int setLayoutId() {
		return 0;
	}

	/**
	 * Called before the layout is set, e.g. to change the window.
	 */
	protected void onBeforeSetContentLayout() {
	}

	/**
	 * Called after the layout is set, to look up and fill the views.
	 */
	protected void init(Bundle savedInstanceState) {
	}

	public String[] getStringArray(int resId) {
		return getResources().getStringArray(resId);
	}
}
