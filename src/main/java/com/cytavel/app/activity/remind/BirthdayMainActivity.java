/*
 * Shows the saved birthday reminders in a list, with an empty view when there are none. The loader
 * of the base class hands each new result to remindDataChanged, which swaps the adapter's rows.
 * Tapping a row opens that reminder's detail, and the title bar's right button opens the screen
 * for adding one.
 */
package com.cytavel.app.activity.remind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cytavel.app.R;
import com.cytavel.app.activity.BaseRemindLoadActivity;
import com.cytavel.app.activity.base.BaseRemindAdapter;
import com.cytavel.app.bean.RemindBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Home of the birthday type: the saved birthdays, nearest first, and the entry to add one. The
 * list follows the remind table through the loader of BaseRemindLoadActivity.
 */
public class BirthdayMainActivity extends BaseRemindLoadActivity implements AdapterView.OnItemClickListener {

	/**
	 * Created in init and refilled by remindDataChanged; onItemClick reads rows back from it, so
	 * click positions always match what is shown.
	 */
	private BaseRemindAdapter adapter;

	public static void start(Context context) {
		context.startActivity(new Intent(context, BirthdayMainActivity.class));
	}

	@Override
	protected int setLayoutId() {
		return R.layout.birthday_main;
	}

	@Override
	protected String setTitleText() {
		return RemindType.BIRTHDAY.getLabel();
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		ListView lvBirthday = (ListView) findViewById(R.id.lv_birthday);
		// tv_empty is shown in place of the list whenever the adapter reports zero rows.
		lvBirthday.setEmptyView(findViewById(R.id.tv_empty));
		// Starts with an empty list, so the ListView has a valid adapter before the first load
		// result arrives.
		adapter = new BaseRemindAdapter(mContext, new ArrayList<RemindBean>());
		lvBirthday.setAdapter(adapter);
		lvBirthday.setOnItemClickListener(this);
	}

	@Override
	protected String setRType() {
		return RemindType.BIRTHDAY.getCode();
	}

	@Override
	protected void remindDataChanged(List<RemindBean> reminds) {
		// A null result is replaced by an empty list, so the adapter never holds null and the
		// empty view appears instead.
		adapter.setReminds(reminds == null ? new ArrayList<RemindBean>() : reminds);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItem returns Object, so the row is cast back to the RemindBean the adapter was given.
		AddedBirthdayRemindDetailActivity.start(mContext, (RemindBean) adapter.getItem(position));
	}

	/**
	 * The "添加" button of the title bar.
	 */
	@Override
	public void onClickRightButton(View v) {
		AddBirthdayRemindSelf.start(mContext);
	}

}
