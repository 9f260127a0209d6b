/*
 * Shows the user's profile rows and sends each tappable row to its editing screen. init looks up
 * the five text views and wires the name, password, mobile and email rows to onClick. onResume
 * fills the rows from the "user" preferences each time the screen comes back, with a placeholder
 * for empty values. changeOrBind picks the bind or the change screen for mobile and email,
 * depending on whether a value is stored.
 */
package com.cytavel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.activity.base.BaseRemindActivity;
import com.cytavel.app.app.Config;
import com.cytavel.app.util.StringUtils;

/**
 * 我的资料：昵称、手机、邮箱、城市、生日，及修改昵称、密码，修改或绑定手机、邮箱
 */
public class MyDataActiviy extends BaseRemindActivity implements View.OnClickListener {
	private TextView tvName;
	private TextView tvMobile;
	private TextView tvEmail;
	private TextView tvCity;
	private TextView tvBirthday;

	@Override
	protected String setTitleText() {
		return "我的资料";
	}

	@Override
	protected int setLayoutId() {
		return R.layout.my_data;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvMobile = (TextView) findViewById(R.id.tv_mobile);
		tvEmail = (TextView) findViewById(R.id.tv_email);
		tvCity = (TextView) findViewById(R.id.tv_city);
		tvBirthday = (TextView) findViewById(R.id.tv_birthday);
		// The city and birthday rows get no listener, so they can only be viewed here.
		findViewById(R.id.layout_name).setOnClickListener(this);
		findViewById(R.id.layout_password).setOnClickListener(this);
		findViewById(R.id.layout_mobile).setOnClickListener(this);
		findViewById(R.id.layout_email).setOnClickListener(this);
	}

	/**
	 * The change screens write the "user" preferences, so the rows are read again each time this
	 * screen comes back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		tvName.setText(getUserData("name", "未设置"));
		tvMobile.setText(getUserData("mobile", "未绑定"));
		tvEmail.setText(getUserData("email", "未绑定"));
		tvCity.setText(getUserData("city", "未设置"));
		tvBirthday.setText(getUserData("birthday", "未设置"));
	}

	/**
	 * Reads one key from the "user" preferences, and StringUtils.isEmpty decides when the fallback
	 * is used; for example, an unset mobile shows "未绑定".
	 */
	private String getUserData(String key, String def) {
		String value = Config.getConfig(this, Config.USER, key);
		return StringUtils.isEmpty(value) ? def : value;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_name:
			startActivity(new Intent(this, ChangeNameActivity.class));
			break;
		case R.id.layout_password:
			startActivity(new Intent(this, ChangePwdActivity.class));
			break;
		case R.id.layout_mobile:
			changeOrBind("mobile", "1");
			break;
		case R.id.layout_email:
			changeOrBind("email", "2");
			break;
		default:
			break;
		}
	}

	/**
	 * An account already set is changed (old and new account), an empty one is bound; type "1" is
	 * the mobile, any other the email.
	 */
	private void changeOrBind(String key, String type) {
		Class<?> clazz;
		// The stored value is read at click time rather than from the text view, which may hold a
		// placeholder such as "未绑定" instead of an empty value.
		if (StringUtils.isEmpty(Config.getConfig(this, Config.USER, key))) {
			clazz = BindAccoutFirstActivity.class;
		} else {
			clazz = ChangeMobileNextActivity.class;
		}
		startActivity(new Intent(this, clazz).putExtra("type", type));
	}
}
