/*
 * Changes the password from three fields: current, new and confirmation. All three must pass their
 * validators, and the trimmed new password must equal the trimmed confirmation. Only then are the
 * uid and the old and new passwords sent to the changePs endpoint through UIHelper.handle, with no
 * follow-up intent. The title bar's left button closes the activity.
 */
package com.cytavel.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.andreabaccega.widget.FormEditText;
import com.cytavel.app.R;
import com.cytavel.app.app.Config;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.view.processbutton.iml.ActionProcessButton;

import java.util.HashMap;
import java.util.Map;

public class ChangePwdActivity extends Activity implements View.OnClickListener {
	private FormEditText fetCurPwd;
	private FormEditText fetNewPwd;
	private FormEditText fetSureNewPwd;
	private ActionProcessButton apbOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		fetCurPwd = (FormEditText) findViewById(R.id.fet_current_pwd);
		fetNewPwd = (FormEditText) findViewById(R.id.fet_new_pwd);
		fetSureNewPwd = (FormEditText) findViewById(R.id.fet_sure_new_pwd);
		apbOk = (ActionProcessButton) findViewById(R.id.apb_ok);
		apbOk.setOnClickListener(this);
		findViewById(R.id.ibtn_titlebar_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apb_ok:
			// Short-circuit evaluation stops at the first failing field, so later fields show no
			// error until the earlier ones pass.
			if (fetCurPwd.testValidity() && fetNewPwd.testValidity()
					&& fetSureNewPwd.testValidity()) {
				String curPwd = fetCurPwd.getText().toString().trim();
				String newPwd = fetNewPwd.getText().toString().trim();
				String sureNewPwd = fetSureNewPwd.getText().toString().trim();
				// Compares after trimming, so "abc " and "abc" count as equal. A mismatch puts the
				// error on the confirmation field and returns before any request is built.
				if (!TextUtils.equals(newPwd, sureNewPwd)) {
					fetSureNewPwd.setError("两次密码不一致");
					return;
				}
				Map<String, String> params = new HashMap<>();
				params.put("uid", Config.App.getUid());
				params.put("old_password", curPwd);
				params.put("new_password", newPwd);
				// Passing null means no next screen is given; all three input fields are handed
				// over along with the button.
				UIHelper.handle(this,"https://j.app.example/app/changePs.json",params,null,apbOk,fetCurPwd,fetNewPwd,fetSureNewPwd);
			}
			break;
		case R.id.ibtn_titlebar_left:
			finish();
			break;
		default:
			break;
		}
	}

}
