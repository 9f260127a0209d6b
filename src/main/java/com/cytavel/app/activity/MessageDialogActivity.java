/*
 * Shows a one-button dialog after a reminder is saved. Pressing OK closes it and, when the
 * checkbox is ticked, stores false under SHOW_MESSAGE so the dialog is not offered again.
 */
package com.cytavel.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.cytavel.app.R;
import com.cytavel.app.app.Config;

/**
 * 保存提醒后的提示框，可选择不再提示
 */
public class MessageDialogActivity extends Activity implements View.OnClickListener {
	private CheckBox cbNotShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_dialog);
		cbNotShow = (CheckBox) findViewById(R.id.cb_not_show);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// "不再提示" clears the flag that RemindDbDao checks before starting this dialog.
		if (cbNotShow.isChecked()) {
			// Nothing is written when the box is unchecked, so a false value stored earlier stays
			// in place.
			Config.saveConfig(Config.Key.SHOW_MESSAGE, false);
		}
		finish();
	}
}
