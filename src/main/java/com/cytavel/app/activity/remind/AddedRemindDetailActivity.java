package com.cytavel.app.activity.remind;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.cytavel.app.R;
import com.cytavel.app.activity.base.ARemindDetailActivity;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.base.BaseBean;
import com.cytavel.app.common.IntentHelper;
import com.cytavel.app.common.UIHelper;

import java.util.List;

/**
 * Detail of a remind the user has already added. The bottom button edits it through the editor of
 * its type, and the screen shows the edited remind when the editor returns.
 */
public class AddedRemindDetailActivity extends ARemindDetailActivity {

	/**
	 * Passed through a static field instead of the Intent, like NotAddedRemindDetailActivity; it
	 * hides the instance field of BaseRemindActivity for this class and its subclasses.
	 */
	protected static RemindBean remind;

	public static void start(Context context, RemindBean remind) {
		// Set before startActivity, because setData reads it when the new screen is created.
		AddedRemindDetailActivity.remind = remind;
		Intent intent = new Intent(context, AddedRemindDetailActivity.class);
		context.startActivity(intent);
	}

	/**
	 * A remind passed in the Intent under "remind" (the screen reopened after an edit) takes the
	 * place of the static one.
	 */
	@Override
	protected BaseBean setData() {
		RemindBean bean = getIntent().getParcelableExtra("remind");
		if (bean != null) {
			// Kept in the static field, because initView, onClick and the result handler read
			// remind from there.
			remind = bean;
		}
		return remind;
	}

	@Override
	protected void init(BaseBean data) {
		super.init(data);
		initView();
	}

	/**
	 * Runs after the common detail views are filled. The remind-time chooser is for adding, so it
	 * is hidden; the add button becomes the edit button where the type can be edited.
	 */
	protected void initView() {
		findViewById(R.id.tv_btn_remind_time).setVisibility(View.GONE);
		Button btnAddRemind = (Button) findViewById(R.id.btn_add_remind);
		if (RemindType.canEdit(remind.getRType())) {
			btnAddRemind.setText("修改提醒");
		} else {
			btnAddRemind.setText("已添加");
			btnAddRemind.setClickable(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_remind:
			// Same rule as the remind manager: a remind not stored yet cannot be edited.
			if (remind.isNew()) {
				UIHelper.toastMessage("该提醒只能删除后重新添加");
			} else {
				// The editor is started for result, and onActivityResult refreshes this screen
				// when it returns.
				RemindType.setEditListener(mContext, remind);
			}
			break;
		case R.id.btn_remind_ta:
			// The base class converts an RDataBean here; this screen already holds a remind.
			RemindType.setRemindTaListener(mContext, remind);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The editors are started with 8227; the edited remind is read back from the database.
		if (requestCode == IntentHelper.REQUEST_CODE_EDIT_REMIND && resultCode != RESULT_CANCELED) {
			// If the stored row is not found, the remind already held is shown again.
			RemindBean edited = remind;
			// autoPk identifies the stored row, so this query returns the copy the editor saved.
			List<RemindBean> beans = dao.findRemindByWhere("autoPk = " + remind.getAutoPk());
			if (beans != null && !beans.isEmpty()) {
				edited = beans.get(0);
			}
			refreshAfterEdit(edited);
		}
	}

	/**
	 * Shows the edited remind on this screen.
	 */
	protected void refreshAfterEdit(RemindBean remind) {
		// Stored first, so later taps on this screen act on the edited remind.
		AddedRemindDetailActivity.remind = remind;
		initRemindLayout(remind);
	}

}
