/*
 * Second step of changing or binding a phone number or an email: the user enters the verification
 * code sent for the new account and confirms it. The "type" extra, with "1" meaning phone, chooses
 * the layout and decides which masked value is saved. "newMobile" holds the new account, and
 * "oldAccount" is passed along when a code is requested again. A TimerTextView countdown gates
 * re-sending the code. Confirming posts the code through UIHelper.handle with an intent for
 * MyDataActiviy.
 */
package com.cytavel.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.cytavel.app.R;
import com.cytavel.app.app.Config;
import com.cytavel.app.common.HttpEngine;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.view.TimerTextView;
import com.cytavel.app.view.processbutton.iml.ActionProcessButton;

import java.util.HashMap;
import java.util.Map;

/**
 * 1. 输入验证码进行修改手机或邮箱 2.绑定手机
 */
public class ChangeMobileActivity extends Activity {
	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	private String newMobile;
	private String oldAccount;
	private FormEditText fetIdentCode;
	private ActionProcessButton apbOk;
	private TimerTextView timer;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		type = getIntent().getStringExtra("type");

		if (type.equals("1")) {
			setContentView(R.layout.change_mobile);
		} else {
			setContentView(R.layout.change_email);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(SMS_RECEIVED_ACTION);

		newMobile = getIntent().getStringExtra("newMobile");
		oldAccount = getIntent().getStringExtra("oldAccount");
		TextView tvMobile = (TextView) findViewById(R.id.tv_mobile);
		// Appends the new account to the label text that comes from the layout.
		tvMobile.setText(tvMobile.getText() + newMobile);

		fetIdentCode = (FormEditText) findViewById(R.id.fet_ident_code);

		timer = (TimerTextView) findViewById(R.id.timer);
		timer.run();

		apbOk = (ActionProcessButton) findViewById(R.id.apb_ok);

		findViewById(R.id.ibtn_titlebar_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.layout_repeat_code).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String second = timer.getText().toString();
						// A new code is requested only when the timer text is empty or reads below
						// zero; any other value shows the wait toast instead.
						if (StringUtils.isEmpty(second)
								|| StringUtils.toInt(second) < 0) {
							// The request runs on its own thread so the network call stays off the
							// UI thread; its result is not read here.
							new Thread() {
								@Override
								public void run() {
									HttpEngine.getIdentCode(newMobile, "3",
											oldAccount, Config.App.getUid());
								}
							}.start();
							timer.invalidate();
							// Restarts the countdown at 80, which blocks another request until the
							// timer text drops below zero again.
							timer.setSecond(80);
						} else {
							UIHelper.toastMessage(ChangeMobileActivity.this,
									"请稍等一会");
						}
					}
				});
		apbOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fetIdentCode.testValidity()) {
					String identCode = fetIdentCode.getText().toString().trim();
					handle(identCode);
					// kept once the server has taken the code and changed the account
					UIHelper.setHandleListener(new UIHelper.OnHandleListener() {
						@Override
						public void handerSuccess(Object obj) {
							// Type "1" stores the phone number masked by blurMobile under "mobile"
							// in the "user" config; any other type stores the email masked by
							// blurEmail under "email".
							if (type.equals("1")) {
								Config.saveConfig(ChangeMobileActivity.this, "user",
										"mobile", StringUtils.blurMobile(newMobile));
							} else {
								Config.saveConfig(ChangeMobileActivity.this, "user",
										"email", StringUtils.blurEmail(newMobile));
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Sends uid, type, the code and the new account, and hands UIHelper.handle the MyDataActiviy
	 * intent along with the button and field.
	 */
	private void handle(String identCode) {
		Map<String, String> params = new HashMap<>();
		params.put("uid", Config.App.getUid());
		params.put("type", type);
		params.put("identCode", identCode);
		params.put("account", newMobile);
		Intent i = new Intent(this, MyDataActiviy.class);
		UIHelper.handle(this, "https://j.app-server.example/app/changeAccount.json",
				params, i, apbOk, fetIdentCode);
	}
}
