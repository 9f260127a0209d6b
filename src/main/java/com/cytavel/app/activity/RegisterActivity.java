/*
 * First registration step: collects a phone number or an email, a name and a password, validates
 * them, and passes the values together with the fields and the button to UIHelper.handleIdentCode.
 * Whether phone or email is used comes from the static tag set in start(). Only one of fetPhone
 * and fetEmail is ever looked up, so the other stays null, and the click handler uses that null to
 * tell the two modes apart.
 */
package com.cytavel.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.andreabaccega.widget.FormEditText;
import com.cytavel.app.R;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.view.processbutton.iml.ActionProcessButton;

/**
 * 注册界面
 */
public class RegisterActivity extends Activity {
	public static final String TAG_EMAIL = "email";
	public static final String TAG_PHONE = "phone";
	private ActionProcessButton apbNext;
	private FormEditText fetPassword;
	private FormEditText fetName;
	private FormEditText fetPhone;
	private FormEditText fetEmail;
	/**
	 * A launch without start() registers by phone; a value set by start() stays for later launches
	 * in the same process.
	 */
	private static String tag = TAG_PHONE;

	/**
	 * 启动注册界面 String tag： 标志用邮箱注册还是用手机号注册
	 */
	public static void start(Context context, String activityTag) {
		tag = activityTag;
		Intent intent = new Intent(context, RegisterActivity.class);
		context.startActivity(intent);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		findViewById(R.id.ibtn_titlebar_left).setOnClickListener(
				new RegisterClickListener());
		findViewById(R.id.btn_login).setOnClickListener(
				new RegisterClickListener());

		apbNext = (ActionProcessButton) findViewById(R.id.apb_next);
		apbNext.setOnClickListener(new RegisterClickListener());

		fetPassword = (FormEditText) findViewById(R.id.fet_password);
		fetName = (FormEditText) findViewById(R.id.fet_name);

		// Any tag other than TAG_EMAIL, including null, selects phone mode.
		if (TAG_EMAIL.equals(tag)) {
			fetEmail = (FormEditText) findViewById(R.id.fet_email);
			fetEmail.setVisibility(View.VISIBLE);
		} else {
			fetPhone = (FormEditText) findViewById(R.id.fet_phone);
			fetPhone.setVisibility(View.VISIBLE);
		}
	}

	private class RegisterClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ibtn_titlebar_left:
			case R.id.btn_login:
				finish();
				break;
			case R.id.apb_next:
				boolean isNext = false;
				if (fetPhone != null) {
					isNext = fetPhone.testValidity();
				} else {
					isNext = fetEmail.testValidity();
				}
				// The && short-circuits, so once a field fails its check the later fields are not
				// tested, and only the first failing field reports an error.
				isNext = isNext && fetName.testValidity()
						&& fetPassword.testValidity();

				if (isNext) {
					String account;
					if (fetPhone != null) {
						account = fetPhone.getText().toString().trim();
					} else {
						account = fetEmail.getText().toString().trim();
					}

					String pwd = fetPassword.getText().toString().trim();
					String name = fetName.getText().toString().trim();
					// Values are trimmed; the account field passed last is whichever of the two
					// was made visible in initView.
					UIHelper.handleIdentCode(RegisterActivity.this, account,
							"1", null, null, pwd, name, apbNext, fetName,
							fetPassword, fetPhone == null ? fetEmail : fetPhone);
				}
				break;

			default:
				break;
			}
		}
	}

}
