/*
 * Shows one message's title, content and icon, and offers a button that opens the matching stored
 * reminder when the message carries a reminder id. The message reaches the screen through the
 * static field that start() sets, or through a parcelable "data" extra read in init(). initView
 * and the click handlers all read that same field, so it must be non-null before initView runs.
 */
package com.cytavel.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.activity.base.BaseRemindActivity;
import com.cytavel.app.activity.remind.AddedRemindDetailActivity;
import com.cytavel.app.bean.MyMessageBean;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.common.ImageEngine;
import com.cytavel.app.util.ArrayUtils;
import com.cytavel.app.util.StringUtils;

import java.util.List;

public class MyMessageDetailActivity extends BaseRemindActivity implements
		View.OnClickListener {
	/**
	 * Static so start() can pass the message without putting it in the Intent; every instance
	 * reads whichever message was set last.
	 */
	private static MyMessageBean bean;

	public static void start(Activity context, MyMessageBean data) {
		bean = data;
		Intent intent = new Intent(context, MyMessageDetailActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected int setLayoutId() {
		return R.layout.my_message_detail;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// A parcelable extra takes precedence; when absent, the value left by start() is used. A
		// process recreated by the system has neither, and the screen closes.
		Parcelable data = getIntent().getParcelableExtra("data");
		if (data != null) {
			bean = (MyMessageBean) data;
		}
		if (bean == null) {
			// Returns before initView, because initView and clickDetailButton dereference bean
			// without checking it.
			finish();
			return;
		}
		initView();
	}

	@Override
	protected String setTitleText() {
		return getString(R.string.message_detail);
	}

	/**
	 * 初始化视图控件
	 */
	private void initView() {
		ImageView ivIcon = (ImageView) findViewById(R.id.iv_icon);
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		TextView tvContent = (TextView) findViewById(R.id.tv_content);
		findViewById(R.id.btn_right).setOnClickListener(this);

		tvName.setText(bean.getTitle());
		tvContent.setText(bean.getContent());
		ImageEngine.loadImage(bean.getIcon(), ivIcon);

		// The detail button is left in its layout state unless the message has a non-empty
		// reminder id; only then is it made visible and given a click listener.
		String rId = bean.getRId();
		if (StringUtils.notEmpty(rId)) {
			View btnDetail = findViewById(R.id.btn_detail);
			btnDetail.setVisibility(View.VISIBLE);
			btnDetail.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			finish();
			break;

		case R.id.btn_detail:
			clickDetailButton();
			break;

		default:
			break;
		}
	}

	/**
	 * 点击按钮跳转
	 */
	private void clickDetailButton() {
		// Does nothing when the lookup finds no row for the id.
		RemindBean remind = getRemindBean(bean.getRId());
		if (remind != null) {
			AddedRemindDetailActivity.start(mContext, remind);
		}
	}

	/**
	 * 根据通知查找提醒
	 */
	private RemindBean getRemindBean(String rId) {
		// The id is quoted with sqlEscapeString, so an id of 12 becomes the clause id='12', and
		// any quote inside the value is doubled rather than ending the literal. Only the first
		// matching row is used; an empty list gives null.
		List<RemindBean> reminds = dao.findRemindByWhere("id="
				+ DatabaseUtils.sqlEscapeString(rId));
		if (!ArrayUtils.isEmpty(reminds)) {
			return reminds.get(0);
		}
		return null;
	}
}
