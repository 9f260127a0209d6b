/*
 * Shows the coin balance and the cost of reminding Ta, both read from Config.App once in init. The
 * values are not refreshed while the screen stays open.
 */
package com.cytavel.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.activity.base.BaseRemindActivity;
import com.cytavel.app.app.Config;

/**
 * 我的云币：余额与提醒Ta的花费
 */
public class MyCoinActivity extends BaseRemindActivity {

	@Override
	protected String setTitleText() {
		return "我的云币";
	}

	@Override
	protected int setLayoutId() {
		return R.layout.my_coin;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		((TextView) findViewById(R.id.tv_yun_amount)).setText(Config.App.getYunAmount() + "个");
		((TextView) findViewById(R.id.tv_remind_ta_coin)).setText(Config.App.getRemindTaCoin());
	}
}
