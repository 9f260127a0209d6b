/*
 * Adds a collapsible "remind someone else" section to the remind-saving screen. After the parent
 * init, initMoreSettingToggle looks up the checkbox, tip text and section view. Only when all
 * three exist does it wire the checkbox so each change calls switchRemindTaLayout. That method
 * swaps the arrow drawable, shows or hides the section and tip, resyncs the checkbox and calls the
 * taOtherDo hook. isTa and isRemindMe turn checkbox states into "1"/"0" strings for saving.
 */
package com.cytavel.app.activity.base;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cytavel.app.R;

/**
 * @description:更多设置提醒类
 */
public abstract class AMoreSettingRemindActivity extends RemindSaveActivity {

	protected CheckBox cbRemindTa;
	protected TextView tvRemindTips;
	protected View remindTaLayout;
	/**
	 * Once switchRemindMoreLayout sets this, the tip stays hidden even while the section is
	 * expanded.
	 */
	private boolean remindMoreLayout = false;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		initMoreSettingToggle();
	}

	/**
	 * 初始化toggle
	 */
	protected void initMoreSettingToggle() {
		remindTaLayout = findViewById(R.id.view_more_setting);
		tvRemindTips = (TextView) findViewById(R.id.tv_remind_tip);
		cbRemindTa = (CheckBox) findViewById(R.id.cb_remind_ta);

		if (remindTaLayout != null && tvRemindTips != null
				&& cbRemindTa != null) {
			cbRemindTa
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							switchRemindTaLayout(isChecked);

						}
					});

		}
	}

	/**
	 * toggle外的切换布局方式,添加用户的切换效果
	 */
	protected void switchRemindMoreLayout() {
		((CheckBox) findViewById(R.id.cb_remind_ta)).setText("更多设置");
		remindMoreLayout = true;
		tvRemindTips.setVisibility(View.GONE);
	}

	/**
	 * @param isShow
	 * @description 切换给他人提醒的布局是否可点击以及隐藏和显示
	 */
	protected void switchRemindTaLayout(Boolean isShow) {
		if (isShow) {
			cbRemindTa.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
					R.drawable.ic_arrow_up_press);
			remindTaLayout.setVisibility(View.VISIBLE);
			tvRemindTips
					.setVisibility(remindMoreLayout ? View.GONE : View.VISIBLE);

		} else {
			cbRemindTa.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
					R.drawable.ic_arrow_down_normal);
			tvRemindTips.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the section's space in the layout when collapsed.
			remindTaLayout.setVisibility(View.INVISIBLE);
		}
		// Keeps the checkbox in step when this is called directly. From the listener the state
		// already matches, and CompoundButton does not fire again for an unchanged value.
		cbRemindTa.setChecked(isShow);
		taOtherDo(isShow);
	}

	/**
	 * toggle切换时的额外操作,由子类实现
	 * 
	 * @param isShow
	 */
	protected void taOtherDo(Boolean isShow) {

	}

	/**
	 * 是否给他提醒
	 */
	protected String isTa() {
		return cbRemindTa.isChecked() ? "1" : "0";
	}

	/**
	 * @param cbRemindMe
	 * @description 是否给自己提醒, 给他提醒时的选是否给自己提醒
	 */
	protected String isRemindMe(CheckBox cbRemindMe) {
		// When the "ta" box is unchecked the result is "1" whatever cbRemindMe says. When it is
		// checked the result mirrors cbRemindMe.
		return cbRemindTa.isChecked() ? cbRemindMe.isChecked() ? "1" : "0"
				: "1";
	}

}
