/*
 * Hosts RemindManagerFragment with the reminders from UIDataUtil.getBdReminds. The fragment is
 * created once in init and kept in a field, so onActivityResult can hand it a freshly read list
 * after an edit.
 */
package com.cytavel.app.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cytavel.app.R;
import com.cytavel.app.activity.base.BaseRemindActivity;
import com.cytavel.app.common.IntentHelper;
import com.cytavel.app.fragment.RemindManagerFragment;
import com.cytavel.app.util.UIDataUtil;

/**
 * 提醒管理：按添加日期列出我的提醒，可设置、预览、删除
 */
public class RemindManagerActivity extends BaseRemindActivity {
	private RemindManagerFragment remindManager;

	@Override
	protected String setTitleText() {
		return "提醒管理";
	}

	@Override
	protected int setLayoutId() {
		return R.layout.remind_manager;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// The list is passed in through the constructor, and the field keeps this instance for
		// later updates.
		remindManager = new RemindManagerFragment(UIDataUtil.getBdReminds(this));
		getSupportFragmentManager().beginTransaction()
				.add(R.id.vg_remind_manager, remindManager).commit();
	}

	/**
	 * The "设置" button opens the type's editor for result (REQUEST_CODE_EDIT_REMIND), so the list
	 * is read again when it comes back.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == IntentHelper.REQUEST_CODE_EDIT_REMIND) {
			// The list is reloaded whatever the result code is, so a cancelled edit also causes a
			// reread.
			remindManager.updateDate(UIDataUtil.getBdReminds(this));
		}
	}
}
