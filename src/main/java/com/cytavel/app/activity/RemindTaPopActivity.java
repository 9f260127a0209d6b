package com.cytavel.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.activity.base.ARemindDialogActivity;
import com.cytavel.app.activity.remind.RemindType;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.RemindSetBean;
import com.cytavel.app.common.IntentHelper;
import com.cytavel.app.fragment.RemindTaFragment;
import com.cytavel.app.task.RemindSaveTask;
import com.cytavel.app.view.AddressBookEditText;

/**
 * Popup that sends a remind to Ta: Ta's name and mobile are entered in RemindTaFragment, and the
 * remind goes to the server with isTa set, which reminds Ta by SMS.
 */
public class RemindTaPopActivity extends ARemindDialogActivity {

	private RemindTaFragment taFragment;

	/**
	 * The remind goes into the Intent under IntentHelper.BASE_REMIND_DEF.
	 */
	public static void start(Activity context, RemindBean remind) {
		Intent intent = new Intent(context, RemindTaPopActivity.class);
		intent.putExtra(IntentHelper.BASE_REMIND_DEF, remind);
		context.startActivity(intent);
	}

	@Override
	protected int setLayoutId() {
		return R.layout.remind_ta_pop;
	}

	@Override
	protected int setWindowHeight(Window window) {
		// The popup is as tall as its content, not a fixed height.
		return WindowManager.LayoutParams.WRAP_CONTENT;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		((TextView) findViewById(R.id.tv_name)).setText(remind.getFullName());
		((TextView) findViewById(R.id.tv_ta_yun_msg)).setText(Config.App.getRemindTaCoin());
		// A recreated screen gets its form back from the fragment manager.
		taFragment = (RemindTaFragment) fm.findFragmentById(R.id.layout_remind_ta);
		if (taFragment == null) {
			taFragment = RemindTaFragment.newInstance(remind);
			fm.beginTransaction().add(R.id.layout_remind_ta, taFragment).commit();
		}
	}

	@Override
	public void commit(View view) {
		final RemindBean taRemind = (RemindBean) taFragment.getData();
		// When checkTaMobile fails, nothing is saved and the popup stays open for the user to
		// correct the form.
		if (!checkTaMobile(taRemind.getTaMobile())) {
			return;
		}
		// Set only after the mobile passes, so a rejected form leaves the remind's isTa untouched.
		taRemind.setIsTa(1);
		// A remind not added yet gets the first remind time of its type, as adding it for oneself
		// does; an added one keeps its own.
		RemindSetBean[] remindTimeTexts = RemindType.getRemindTimeTexts(taRemind.getRType());
		// Types with no remind-time texts (null or empty) are saved without a default time.
		if (taRemind.isNew() && remindTimeTexts != null && remindTimeTexts.length > 0) {
			remindTimeTexts[0].setRemindTimeParams(taRemind);
		}
		new RemindSaveTask(taRemind, mContext) {
			// Ta is reminded by the server, so the popup waits for it and shows a failure.
			@Override
			protected Context isShowDialog() {
				return context;
			}

			@Override
			protected boolean showFailureMakeToast() {
				return true;
			}

			@Override
			protected void postRemindSuccess() {
				// The popup closes only on success; after a failure it stays open for another try.
				RemindTaPopActivity.this.finish();
			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The contact picked for the form (8225) is filled in by BaseRemindActivity; the fields
		// are the fragment's, which exist by now.
		if (requestCode == IntentHelper.REQUEST_CODE_ADDRESSBOOK) {
			initAddressBook((AddressBookEditText) findViewById(R.id.abet_ta_mobile),
					(AddressBookEditText) findViewById(R.id.abet_ta_name));
		}
		// super runs after initAddressBook, so the picked contact goes into the two fields just
		// given.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
