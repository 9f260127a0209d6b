/*
 * Plugs the QQ-space reminder layout and its Chinese title into RemindSaveActivity through the two
 * overriding hooks.
 */
package com.cytavel.app.activity;

import com.cytavel.app.R;
import com.cytavel.app.activity.base.RemindSaveActivity;

public class QQZoneRemindActivity extends RemindSaveActivity {

	@Override
	protected int setLayoutId() {
		return R.layout.qqzone_remind;
	}

	@Override
	protected String setTitleText() {
		return "添加QQ空间提醒";
	}
}
