/*
 * Fills a static about screen: the base screen takes the title and layout from the two overrides,
 * and init writes the app name and this build's version name into the layout.
 */
package com.cytavel.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.cytavel.app.BuildConfig;
import com.cytavel.app.R;
import com.cytavel.app.activity.base.BaseRemindActivity;

/**
 * 关于：应用名称与版本
 */
public class AboutActivity extends BaseRemindActivity {

	@Override
	protected String setTitleText() {
		return "关于";
	}

	@Override
	protected int setLayoutId() {
		return R.layout.about;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		((TextView) findViewById(R.id.tv_app_name)).setText(R.string.app_name);
		((TextView) findViewById(R.id.tv_version)).setText("版本 " + BuildConfig.VERSION_NAME);
	}
}
