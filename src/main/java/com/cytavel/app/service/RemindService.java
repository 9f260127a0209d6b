/*
 * Keeps reminders firing by rescheduling itself through AlarmManager. Each start refreshes the
 * shared RemindTaskBean schedule, shows it as the foreground notification, and sets an alarm that
 * restarts this service after the bean's spacing time with isShowView set to true. On those
 * alarm-driven starts, each due reminder is shown only when its stored next time still matches the
 * schedule and lies within five minutes of now. Each due reminder is then recorded back through
 * the bean. START_STICKY, plus an alarm set in onDestroy, bring the service back if it stops.
 */
package com.cytavel.app.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.RemindShowBean;
import com.cytavel.app.bean.RemindTaskBean;
import com.cytavel.app.common.IntentHelper;
import com.cytavel.app.common.NotifyUIHelper;
import com.cytavel.app.util.time.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.List;

public class RemindService extends BaseRemindService {
    private Handler handler = null;
    private AlarmManager alarmManager = null;
    private PowerManager.WakeLock wakeLock = null;
    private final String IS_SHOW_VIEW = "isShowView";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate so the fields exist once the base setup runs.
        handler = new Handler();
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Recreates the handler or alarm manager if either field is null, so the alarm call below
        // has a manager.
        initServiceDepend();
        // A START_STICKY restart can deliver a null intent, which is treated as a start that shows
        // nothing.
        boolean isShowView = intent == null ? false : intent.getBooleanExtra(
                IS_SHOW_VIEW, false);
        RemindTaskBean bean = RemindTaskBean.getInstance();
        if (isShowView) {
            // The due list is read before flushTask, so the reminders shown are the ones from the
            // schedule that armed this alarm; flushTask then computes the next set.
            showRemindView(bean.getNextReminds());
        }
        flushTask();
        // getSpaceTime is read after the flush, so the delay in milliseconds targets the newly
        // computed next reminder.
        awakeSelf(bean.getSpaceTime());
        return Service.START_STICKY;
    }

    private void awakeSelf(long delayTime) {
        Intent alarmIntent = new Intent(this, RemindService.class);
        alarmIntent.putExtra(IS_SHOW_VIEW, true);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so
        // AlarmManager.set replaces the earlier alarm instead of stacking another.
        PendingIntent pintent = PendingIntent.getService(this, 0, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device, so wall-clock changes do
        // not shift the alarm.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                android.os.SystemClock.elapsedRealtime() + delayTime,
                pintent);
    }

    private void initServiceDepend() {
        if (handler == null) {
            handler = new Handler();
        }
        if (alarmManager == null) {
            alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        }
    }

    private void flushTask() {
        RemindTaskBean.getInstance().flush(context);
        // flushNotify may return null, in which case startForegroundCompat skips startForeground.
        Notification notify = NotifyUIHelper.flushNotify(context);
        startForegroundCompat(notify);
    }

    /*
     * 显示提醒
     */
    public void showRemindView(List<RemindTaskBean.RemindTaskTime> nextReminds) {
        RemindTaskBean bean = RemindTaskBean.getInstance();
        for (RemindTaskBean.RemindTaskTime time : nextReminds) {
            // A task whose row no longer exists is skipped without being recorded through
            // flushAfterReminded.
            List<RemindBean> remindList = dao.findRemindByWhere(" autoPk = "
                    + time.getAutoPk());
            if (remindList.isEmpty()) {
                continue;
            }
            RemindBean remind = remindList.get(0);
            // If the row's nextRTs was edited after the schedule was built, equals fails and the
            // reminder is recorded as not delivered, even when the time is close.
            boolean isAccurate = time.getNextRTs().equals(remind.getNextRTs()) && checkRTs(time.getNextRTs());//证明数据没有更新过
            if (isAccurate) {
                // An exception while building or showing the view is only printed; the reminder is
                // still recorded with the on-time label.
                try {
                    showRemindView(new RemindShowBean(remind));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            bean.flushAfterReminded(context, time, remind, isAccurate ? "已准时提醒"
                    : "未提醒成功");
        }
    }

    private boolean checkRTs(String nextTs) {
        try {
            // Both times are cut to minute precision. Example: with now at 10:03 and the reminder
            // due at 10:00, diff is 180 000 ms, within the 300 000 ms limit, so the method returns
            // true; at 10:06 it returns false. A parse failure also returns false.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            long ts = sdf.parse(TimeUtils.getTs()).getTime();
            long nextRTs = sdf.parse(nextTs).getTime();
            // Flipped when negative, so the check is symmetric around now.
            Long diff = nextRTs - ts;
            if (diff<0){
                diff=ts-nextRTs;
            }
            if (diff<= 1000*60*5) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Arms a restart one minute after the service is destroyed.
        awakeSelf(60000L);
        super.onDestroy();
    }

    private void startForegroundCompat(Notification notify) {
        if (notify != null) {
            // Uses the fixed pinned-notification id, so each flush replaces the same foreground
            // notification.
            startForeground(IntentHelper.CODE_PINNED_NOTIFY, notify);
        }
    }

    @SuppressWarnings("unused")
    private void acquireLock() {
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "remindSeriver");
        }
        if (null != wakeLock) {
            wakeLock.acquire();
        }
    }

    /**
     * Clearing the field after release keeps a second call from releasing the same lock again.
     */
    private void releaseWakeLock() {
        if (null != wakeLock) {
            wakeLock.release();
            wakeLock = null;
        }

    }

}
