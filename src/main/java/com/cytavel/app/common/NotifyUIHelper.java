/*
 * Builds or removes the app's pinned status-bar notification from the notification-bar setting and
 * the earliest pending remind stored in the database. flushNotify reads the setting: "2" cancels
 * the notification, and anything else has getFirthRemind query one remind, limited to today when
 * the setting is "1". A found remind is handed to RemindNotificationManager to show, and when none
 * matches the notification is cancelled. The title is today's month, day, weekday and lunar label
 * from getDate, and the content is the remind's full name followed by its next time.
 */
package com.cytavel.app.common;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.common.notification.RemindNotificationManager;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.util.time.CalendarUtil;
import com.cytavel.app.util.time.TimeUtils;

import java.util.Calendar;
import java.util.List;

public class NotifyUIHelper {

    public static class NotifFirthRemind {
        public String icon;
        public Bitmap iconBitmap;
        public String title;
        public String time;
        public String content;
    }

    /**
     * Returns null whenever the notification is cancelled, so callers must allow for null;
     * otherwise returns whatever showPinnedNotification produced.
     */
    public static Notification flushNotify(Context context) {
        RemindNotificationManager rnm = RemindNotificationManager.getInstance(context);

        Notification notification=null;
        String notifSet = Config.App.getNotificationBarStatus();
        if ("2".equals(notifSet)) {
            rnm.cancelPinnedNotification();
        } else {
            // A setting other than "1" or "2", including null, falls through to the all-dates
            // query, since equals on a null argument is false.
            boolean remindToday = "1".equals(notifSet);
            NotifFirthRemind notifFirthRemind = getFirthRemind(context, remindToday);
            if (null == notifFirthRemind) {
                rnm.cancelPinnedNotification();
            } else {
                notification=rnm.showPinnedNotification(notifFirthRemind, null);
            }
        }
        return  notification;
    }

    private static NotifFirthRemind getFirthRemind(Context context, boolean remindToday) {
        RemindDbDao remindDbDao = new RemindDbDao(context);
        // Only reminds with isDelete 0 and billstatus 1 qualify; the case expression sorts null
        // nextTs last, then ascending nextTs, and limit 1 keeps the earliest. The today filter is
        // a prefix match of nextTs against TimeUtils.getToday().
        String whereClause =
                (remindToday ? "nextTs like '" + TimeUtils.getToday() + "%'"
                        : " 1=1 ")
                        + " and isDelete = 0 and billstatus = 1 "
                        + "order by case when nextTs is null then 1 else 0 end , nextTs limit 1 ";
        List<RemindBean> remindBeans = remindDbDao.findRemindByWhere(whereClause);
        if (remindBeans.isEmpty()) {
            return null;
        }

        RemindBean remindBean = remindBeans.get(0);


        NotifFirthRemind notifFirthRemind = new NotifFirthRemind();
        notifFirthRemind.icon = remindBean.getIcon();
        notifFirthRemind.title = getDate();
        notifFirthRemind.time = "";
        notifFirthRemind.content = remindBean.getFullName() + " " +
                remindBean.getNextTsStr();
        return notifFirthRemind;
    }


    private static String getDate() {
        CalendarUtil calendarUtil = new CalendarUtil();
        calendarUtil.setTimeByGregorian(Calendar.getInstance());
        return TimeUtils.getMonth() + "月"
                + TimeUtils.getDay() + "日 "
                + calendarUtil.getWeek() + " 农历"
                + calendarUtil.getLunarMonthDayLable();
    }
}
