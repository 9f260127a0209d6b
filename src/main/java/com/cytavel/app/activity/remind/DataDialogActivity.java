/*
 * Shows a dialog-style activity, two thirds of the screen wide, with one button for each
 * remind-time option of an RDataBean's type, plus a "提醒Ta" button when that type allows it. The
 * bean comes from a static field set by start; the deprecated start passes a static Intent
 * instead, which onCreate reads only while the bean is still null. A preset time button saves a
 * remind through RemindSaveTask and closes the dialog on success. "其他时间" opens the time picker,
 * whose result becomes a RemindSetBean that is saved the same way, while "提醒Ta" converts the bean,
 * opens another screen and closes.
 */
package com.cytavel.app.activity.remind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.cytavel.app.R;
import com.cytavel.app.activity.RemindTaPopActivity;
import com.cytavel.app.activity.TimePickerActivity;
import com.cytavel.app.bean.RDataBean;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.RemindSetBean;
import com.cytavel.app.common.IntentHelper;
import com.cytavel.app.task.RemindSaveTask;
import com.cytavel.app.util.BeanUtils;

public class DataDialogActivity extends Activity {
	private ViewGroup warp;
	/**
	 * Static, so it outlives the activity. A later start(Context, RDataBean) overwrites it, but
	 * the deprecated start does not, so an earlier bean keeps priority over the intent.
	 */
	private static RDataBean data = null;
	private static Intent intent;
	private Activity context;

	@Deprecated
	public static void start(Context context, Intent intent) {
		DataDialogActivity.intent = intent;
		intent.setClass(context, DataDialogActivity.class);
		context.startActivity(intent);
	}

	public static void start(Context context, RDataBean data) {
		DataDialogActivity.data = data;
		Intent intent = new Intent(context, DataDialogActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_time);
		context = this;
		if (data == null) {
			data = intent.getParcelableExtra(IntentHelper.REMIND_DATA);
		}
		int width = getWindowManager().getDefaultDisplay().getWidth();
		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Only the width is changed, for example a 1080-pixel display gives 720.
		lp.width = width * 2 / 3;
		window.setAttributes(lp);

		initView();
	}

	private View getOneView(final RemindSetBean remindSetBean) {
		// warp is passed only to supply layout params; attach is false because initView adds each
		// view itself.
		View convertView = LayoutInflater.from(context).inflate(R.layout.select_time_item, warp, false);
		{
			Button button = (Button) convertView.findViewById(R.id.select_time_btn);
			button.setText(remindSetBean.getText());
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The action is chosen by the button's text, so these labels must match the
					// labels built in initView.
					if (remindSetBean.getText().equals("其他时间")) {
						// The picked time comes back through onActivityResult under
						// REQUEST_CODE_TIME.
						TimePickerActivity.startActivityForResult(context, new RemindBean(data), IntentHelper.REQUEST_CODE_TIME);
					} else if (remindSetBean.getText().equals("提醒Ta")) {
						RemindBean remind = BeanUtils.toRemindBean(data);
						RemindTaPopActivity.start(context, remind);
						DataDialogActivity.this.finish();
					} else
						addRemind(remindSetBean);
				}
			});
		}
		return convertView;
	}

	private void initView() {

		warp = (ViewGroup) findViewById(R.id.select_time);
		warp.setBackgroundResource(R.drawable.btn_white_fa);
		RemindSetBean[] remindSetBeans = RemindType.getRemindTimeTexts(data.getRType());
		for (RemindSetBean remindSetBean : remindSetBeans) {
			warp.addView(getOneView(remindSetBean));
		}

		if (RemindType.canRemindTa(data.getRType())){
			warp.addView(getOneView(new RemindSetBean("提醒Ta")));
		}

	}

	/**
	 * The dialog closes only on success; otherwise it stays open and the user can pick again.
	 */
	private void addRemind(RemindSetBean remindSetBean) {
		RemindBean remind = new RemindBean(data);
		remindSetBean.setRemindTimeParams(remind);
		new RemindSaveTask(remind, this) {
			@Override
			protected void postRemindSuccess() {
				DataDialogActivity.this.finish();
			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == IntentHelper.REQUEST_CODE_TIME && resultCode == RESULT_OK) {
			String remindTime = data.getStringExtra(IntentHelper.REMINDTIME);
			String moveUpDay = data.getStringExtra(IntentHelper.MOVEUPDAY);
			// Builds the button-style label from the day count and time. Inside this method, the
			// parameter data hides the static bean field.
			String text = "提前" + moveUpDay + "天" + remindTime;

			RemindSetBean remindSetBean = new RemindSetBean(text, remindTime, moveUpDay);
			addRemind(remindSetBean);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
