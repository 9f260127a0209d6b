/*
 * Shows the current mobile number, or the email when the intent's "type" extra is not "1", and
 * collects the old and new values to change it. Both fields must pass validation. Their trimmed
 * values then go to the identCode endpoint through UIHelper.handle, together with the uid and a
 * use_type of "3". UIHelper.handle is also given an intent for ChangeMobileActivity carrying the
 * new value, the typed old value and the same type, so that screen knows which kind of account it
 * is changing.
 */
package com.cytavel.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.cytavel.app.R;
import com.cytavel.app.app.Config;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.view.processbutton.iml.ActionProcessButton;

import java.util.HashMap;
import java.util.Map;

public class ChangeMobileNextActivity extends Activity implements View.OnClickListener {
	private String type;
	private FormEditText fetMobile;
	private FormEditText fetNewMobile;
	private ActionProcessButton apbNext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra must be present: getStringExtra returns null when it is missing, and
		// type.equals would then throw.
		type = getIntent().getStringExtra("type");
		String oldMobile = "";
		if (type.equals("1")) {
			setContentView(R.layout.change_mobile_next);
			oldMobile = Config.getConfig(this, "user",
					"mobile");
		} else {
			setContentView(R.layout.change_email_next);
			oldMobile = Config.getConfig(this, "user",
					"email");
		}
		findViewById(R.id.ibtn_titlebar_left).setOnClickListener(this);
		TextView tvMobile = (TextView) findViewById(R.id.tv_mobile);
		// The layout's label text acts as a prefix; the stored old value is appended to it.
		tvMobile.setText(tvMobile.getText() + oldMobile);
		fetMobile = (FormEditText) findViewById(R.id.fet_mobile);
		fetNewMobile = (FormEditText) findViewById(R.id.fet_new_mobile);
		apbNext = (ActionProcessButton) findViewById(R.id.apb_next);
		apbNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apb_next:
			// The && short-circuits, so when the first field fails, the second is not validated
			// and shows no error of its own.
			if(fetMobile.testValidity()&&fetNewMobile.testValidity()){
				String mobile=fetMobile.getText().toString().trim();
				String newMobile=fetNewMobile.getText().toString().trim();
				Map<String, String> params=new HashMap<>();
				// "account" is the new value and "oldAccount" is the old one as typed, not the
				// stored one shown in the label.
				params.put("account", newMobile);
				params.put("oldAccount", mobile);
				params.put("uid", Config.App.getUid());
				params.put("use_type", "3");
				Intent intent=new Intent(this, ChangeMobileActivity.class);
				intent.putExtra("newMobile", newMobile);
				intent.putExtra("oldAccount", mobile);
				intent.putExtra("type", type);
				UIHelper.handle(this,"https://j.app.example/app/identCode.json",params,intent,apbNext,fetNewMobile);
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
