package com.cytavel.app.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RemindShowBean;
import com.cytavel.app.bean.RingBean;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.util.StringUtils;

/**
 * Full-screen "time is up" screen of a reminder (extras "bean" and "isNotify"). With isNotify it
 * rings and vibrates itself; without, a notification has already sounded. The right button closes
 * it, the left one opens the reminder's link or snoozes it.
 */
public class RemindActivity extends Activity implements View.OnClickListener {

	private RemindShowBean bean;
	private MediaPlayer player;
	private Vibrator vibrator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shown over the lock screen and wakes the screen, like the reminder window of the service.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.remind);
		// The Intent must carry a RemindShowBean under "bean"; initView reads it straight away.
		bean = getIntent().getParcelableExtra("bean");
		initView();
		if (getIntent().getBooleanExtra("isNotify", false)) {
			startAlert();
		}
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title)).setText(bean.getName());
		// A local reminder may have no detail text; its bar content is shown instead.
		String content = StringUtils.isEmpty(bean.getDetContent()) ? bean.getBarContent() : bean.getDetContent();
		((TextView) findViewById(R.id.tv_content)).setText(content);
		((TextView) findViewById(R.id.tv_time)).setText(bean.getTs());

		findViewById(R.id.btn_right).setOnClickListener(this);
		Button left = (Button) findViewById(R.id.btn_left);
		left.setOnClickListener(this);
		// With a link the left button opens it under the link's name; otherwise it snoozes.
		if (!StringUtils.isEmpty(bean.getUrl())) {
			// Without a link name, the button keeps the text from its layout.
			if (!StringUtils.isEmpty(bean.getUrlName())) {
				left.setText(bean.getUrlName());
			}
		} else {
			left.setText("稍后提醒");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			finish();
			break;
		case R.id.btn_left:
			// This is the same test as in initView, so the action matches the button's text.
			if (!StringUtils.isEmpty(bean.getUrl())) {
				UIHelper.openBrowser(this, bean.getUrl());
			} else {
				snooze();
			}
			// Both actions close the screen, and onDestroy then stops the sound and the vibration.
			finish();
			break;
		}
	}

	/**
	 * Plays the reminder's sound in a loop on the alarm stream, at the reminder's volume or, when it
	 * has none, at the volume of the settings; vibrates when the reminder and the settings allow it.
	 */
	private void startAlert() {
		// A reminder volume of 0 or less falls back to the volume in the settings.
		float volume = bean.getVolume() > 0 ? bean.getVolume() : Config.App.getVolume();
		try {
			player = new MediaPlayer();
			player.setDataSource(this, RingBean.getSoundUri(bean.getSound()));
			player.setAudioStreamType(AudioManager.STREAM_ALARM);
			player.setLooping(true);
			player.setVolume(volume, volume);
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bean.getShake() == 1 && Config.App.isVibrate(this)) {
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Waits 500 ms, vibrates 1000 ms, and repeats from index 0 until cancel is called.
			vibrator.vibrate(new long[]{500, 1000}, 0);
		}
	}

	private void stopAlert() {
		if (player != null) {
			// Releasing also stops playback. Setting the fields to null makes a second stopAlert
			// call do nothing.
			player.release();
			player = null;
		}
		if (vibrator != null) {
			vibrator.cancel();
			vibrator = null;
		}
	}

	/**
	 * Shows this screen again, ringing, after the snooze time.
	 */
	private void snooze() {
		long delay = getSnoozeMillis();
		Intent intent = new Intent(this, RemindActivity.class);
		intent.putExtra("bean", bean);
		// isNotify makes the reopened screen ring and vibrate itself, since no notification sounds
		// for a snooze.
		intent.putExtra("isNotify", true);
		// Needed because the alarm starts this screen from outside an activity task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// One pending snooze per reminder: snoozing it again replaces the earlier one.
		int requestCode = (bean.getName() + bean.getTs()).hashCode();
		PendingIntent pi = PendingIntent.getActivity(this, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// RTC_WAKEUP fires at this wall-clock time even when the device is asleep.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pi);
		// Integer division gives whole minutes: 60 000 ms shows 1, and 300 000 ms shows 5.
		UIHelper.toastMessage(delay / 60000 + "分钟后再次提醒");
	}

	/**
	 * An alarm keeps its snooze as a negative advance time, "-00:05" for 5 minutes (its content
	 * says "贪睡5分钟"); any other reminder snoozes for 60 s, like the reminder window of the
	 * service.
	 */
	private long getSnoozeMillis() {
		String moveUpTime = bean.getMoveUpTime();
		if (moveUpTime != null && moveUpTime.startsWith("-")) {
			String[] hm = moveUpTime.substring(1).split(":");
			if (hm.length == 2) {
				// "-01:30" gives (1 * 60 + 30) * 60 * 1000 = 5 400 000 ms (90 minutes). A part
				// that is not a number throws NumberFormatException.
				return (Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1])) * 60 * 1000L;
			}
		}
		return 60 * 1000L;
	}

	@Override
	protected void onDestroy() {
		// The player and the vibrator are stopped before the base teardown, so neither outlives
		// the screen.
		stopAlert();
		super.onDestroy();
	}

}
