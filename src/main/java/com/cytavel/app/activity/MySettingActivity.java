/*
 * Settings screen covering notification-bar and volume modes picked from string-array lists, a
 * global ring picked in another screen, a vibrate switch saved locally, and a double-insurance
 * switch stored only after a server request succeeds. Saved positions are read at start and used
 * as indices into the label arrays. The shared selection dialog reports back through callback(),
 * which tells the two lists apart by the tag the dialog was shown with. Toggling double insurance
 * starts DoubleInsuranceTask, whose success or failure sets the switch's final state.
 */
package com.cytavel.app.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.activity.base.BaseRemindActivity;
import com.cytavel.app.activity.dialog.SelectRingActivity;
import com.cytavel.app.app.AppException;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RingBean;
import com.cytavel.app.bean.remind.PostResultBean;
import com.cytavel.app.common.IntentHelper;
import com.cytavel.app.common.NotifyUIHelper;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.fragment.common.CommonSelectFragment;
import com.cytavel.app.task.ABaseAsyncTask;
import com.cytavel.app.task.UpdateVersionTask;
import com.cytavel.app.util.StringUtils;
import com.zcw.togglebutton.ToggleButton;

import java.util.HashMap;
import java.util.Map;

public class MySettingActivity extends BaseRemindActivity implements
		View.OnClickListener, CommonSelectFragment.Callback {
	private TextView tvNotifyStatus;
	private TextView tvVolumeStatus;
	private TextView tvRingStatus;
	/**
	 * Label arrays indexed by the stored position, so a saved "2" shows element 2 of the matching
	 * array.
	 */
	private String[] notifyStatusContent;
	private String[] volumeStatusContent;
	/**
	 * The current selections, passed to the dialogs as the preselected row;
	 * initNotifyAndVolumeAndRingText overwrites both from Config, and callback() updates them
	 * after each pick.
	 */
	private int defaultNotifyPos = 0;
	private int defaultVolumePos = 1;
	private ToggleButton tbtnNotify;

	@Override
	protected String setTitleText() {
		return getString(R.string.setting);
	}

	@Override
	protected int setLayoutId() {
		return R.layout.my_setting;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		findViewById(R.id.layout_about).setOnClickListener(this);
		findViewById(R.id.layout_update).setOnClickListener(this);
		findViewById(R.id.vg_notify).setOnClickListener(this);
		findViewById(R.id.vg_volume).setOnClickListener(this);
		findViewById(R.id.vg_ring).setOnClickListener(this);

		tvNotifyStatus = (TextView) findViewById(R.id.tv_notify_status);
		tvVolumeStatus = (TextView) findViewById(R.id.tv_volume_status);
		tvRingStatus = (TextView) findViewById(R.id.tv_ring_status);
		initNotifyAndVolumeAndRingText();

		tbtnNotify = (ToggleButton) findViewById(R.id.tbtn_notify);
		// The initial state is applied before the listener below is attached.
		initTbtnNotify();
		final ToggleButton tbtnVibrate = (ToggleButton) findViewById(R.id.tbtn_vibrate);
		tbtnNotify.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				// Each user toggle sends a server request; the switch is set again from the result
				// inside DoubleInsuranceTask.
				new DoubleInsuranceTask(on).execute();
			}
		});

		tbtnVibrate.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				// Vibration is saved immediately on every toggle, with no server round trip.
				Config.saveBooleanConfig(mContext, "is_vibration", on);
			}
		});

		if (Config.App.isVibrate(mContext)) {
			tbtnVibrate.setToggleOn();
		} else {
			tbtnVibrate.setToggleOff();
		}
	}

	private void initNotifyAndVolumeAndRingText() {
		notifyStatusContent = getStringArray(R.array.notify_bar_status);
		volumeStatusContent = getStringArray(R.array.volume_status);

		String notifyBarStatus = Config.getConfig(mContext,
				"notification_bar");
		String volumeStatus = Config.getConfig(mContext,
				"volume_status");
		// A missing value falls back to position 0 for the notification bar and 1 for volume, the
		// same as the field initializers. A stored value that is not an integer makes parseInt
		// throw, and one outside the array range makes the indexing below throw.
		if (StringUtils.isEmpty(notifyBarStatus)) {
			notifyBarStatus = "0";
		}
		if (StringUtils.isEmpty(volumeStatus)) {
			volumeStatus = "1";
		}
		defaultNotifyPos = Integer.parseInt(notifyBarStatus);
		defaultVolumePos = Integer.parseInt(volumeStatus);
		tvVolumeStatus.setText(volumeStatusContent[defaultVolumePos]);
		tvNotifyStatus.setText(notifyStatusContent[defaultNotifyPos]);

		// ringBean is an inherited field; it is also passed to SelectRingActivity as the current
		// choice.
		String ring = Config.App.getGlobalRing();
		ringBean = RingBean.initRing(ring);
		tvRingStatus.setText(ringBean.getName());
	}

	/**
	 * 根据登录状态初始化双保险开关
	 */
	private void initTbtnNotify() {
		// The double-insurance switch is disabled and shown off when logged out, and shows the saved
		// setting (on until one is saved) when logged in.
		boolean isLogin = Config.App.isLogin();
		tbtnNotify.setEnabled(isLogin);
		setToggle(tbtnNotify, isLogin && Config.getSharedPreferences(mContext, Config.USER)
				.getBoolean(Config.Key.DOUBLE_INSURANCE, true));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_about:
			UIHelper.startActivity(this, AboutActivity.class);
			break;

		case R.id.layout_update:
			new UpdateVersionTask(mContext, getSupportFragmentManager(), true)
					.execute();
			break;

		case R.id.vg_notify:
			showSelectFragmentDialog();
			break;

		case R.id.vg_volume:
			showSelectVolumeDialog();
			break;

		case R.id.vg_ring:
			SelectRingActivity.startForResult(mContext, ringBean, IntentHelper.REQUEST_CODE_RING);
			break;
		}
	}

	@Override
	protected void onActivityResultFromRing(RingBean ringBean) {
		// The picked ring is saved in its formatted string form, which
		// initNotifyAndVolumeAndRingText turns back into a RingBean through RingBean.initRing on
		// the next start.
		tvRingStatus.setText(ringBean.getName());
		Config.App.saveGlobalRing(ringBean.formatRing());
	}

	private void showSelectVolumeDialog() {
		// The tag passed to show() is the key callback() switches on, so it must match the case
		// label there exactly.
		CommonSelectFragment dialog = new CommonSelectFragment("音量设置",
				volumeStatusContent, defaultVolumePos);
		dialog.setCallBackListener(this);
		dialog.show(fm, "volume_status");
	}

	/**
	 * 显示选择fragment
	 */
	protected void showSelectFragmentDialog() {
		CommonSelectFragment dialog = new CommonSelectFragment("通知栏设置",
				notifyStatusContent, defaultNotifyPos);
		dialog.setCallBackListener(this);
		dialog.show(fm, "notification_bar");
	}

	@Override
	public void callback(DialogFragment dialog, View view, int position) {
		// Each branch updates the in-memory position, saves it as a decimal string (position 2 is
		// stored as "2", which parseInt reads back on the next start), and refreshes the label. An
		// unknown tag is ignored.
		switch (dialog.getTag()) {
		case "notification_bar":
			defaultNotifyPos = position;
			Config.App.saveNotificationBarStatus("" + position);
			tvNotifyStatus.setText(notifyStatusContent[position]);
			// 选择完状态后，刷新通知栏
			NotifyUIHelper.flushNotify(mContext);
			break;

		case "volume_status":
			defaultVolumePos = position;
			Config.App.saveVolumeStatus("" + position);
			tvVolumeStatus.setText(volumeStatusContent[position]);
			break;

		default:
			break;
		}
	}

	/**
	 * 点击意见反馈
	 */
	public void feedback(View v) {
		UIHelper.startActivity(this, FeedbackActiviy.class);
	}

	/**
	 * Posts double_insurance as "1" or "0" for the requested state. On success it stores the flag,
	 * shows a toast and sets the switch; on failure it puts the switch back to the state before
	 * the toggle.
	 */
	private class DoubleInsuranceTask extends ABaseAsyncTask {
		private boolean isDoubleInsurance;

		private DoubleInsuranceTask(boolean isDoubleInsurance) {
			this.isDoubleInsurance = isDoubleInsurance;
		}

		@Override
		protected Map<String, String> setParams() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("double_insurance", isDoubleInsurance ? "1" : "0");
			return params;
		}

		@Override
		protected String setUrl() {
			return "https://j.service.example/app/changeSet.json";
		}

		@Override
		protected void onPostResultData(PostResultBean data) {
			Config.saveConfig(mContext, "user",
					"is_double_insurance", isDoubleInsurance);
			if (isDoubleInsurance) {
				UIHelper.toastMessage("已开启双保险");
			} else {
				UIHelper.toastMessage("已关闭双保险");
			}
			setToggle(tbtnNotify, isDoubleInsurance);
		}

		@Override
		protected void postFailure(AppException e) {
			// Reverts the switch: a failed attempt to turn it on leaves it off, and a failed
			// attempt to turn it off leaves it on.
			setToggle(tbtnNotify, !isDoubleInsurance);
		}

	}

	/**
	 * Maps a boolean to the toggle's on and off calls, so callers don't repeat the branch.
	 */
	private void setToggle(final ToggleButton toggle, final boolean on) {
		if (on) {
			toggle.setToggleOn();
		} else {
			toggle.setToggleOff();
		}
	}
}
