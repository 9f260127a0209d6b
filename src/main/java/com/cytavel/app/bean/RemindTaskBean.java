/*
 * Keeps, in one shared instance, the schedule of locally stored reminders due within the next 30
 * minutes. flush reads those rows from the database, drops the ones already fired at that same
 * time, and sorts the rest. It then stores the earliest group in nextReminds and the milliseconds
 * until that group in spaceTime. A caller calls flush first, then reads getSpaceTime and
 * getNextReminds; after firing an entry it calls flushAfterReminded, which records the entry as
 * fired, writes history, advances the stored next time and flushes again.
 */
package com.cytavel.app.bean;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.cytavel.app.common.IntentHelper;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.util.time.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RemindTaskBean {
    /**
     * Lead time in milliseconds taken off the wait, so the returned wait ends 20 seconds before
     * the due time.
     */
    private static final int MOVE_UP_TIME = 20 * 1000;

    private static final int MAX_SPACE_TIME = 30 * 60 * 1000;
    private static final String MAX_SPACE_DELAY = "00:30";
    /**
     * The pattern yields 16-character strings, which the length check in flush relies on; because
     * the width is fixed, these strings sort in chronological order.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private static RemindTaskBean remindTask;

    public static RemindTaskBean getInstance() {
        if (remindTask == null) {
            remindTask = new RemindTaskBean();
        }
        return remindTask;
    }

    public class RemindTaskTime {
        private String autoPk;
        private String nextRTs;

        public String getAutoPk() {
            return autoPk;
        }

        public String getNextRTs() {
            return nextRTs;
        }

        public void setNextRTs(String nextRTs) {
            this.nextRTs = nextRTs;
        }

        public void setAutoPk(String autoPk) {
            this.autoPk = autoPk;
        }

        @Override
        public String toString() {
            return "RemindTaskTime{" +
                    "autoPk='" + autoPk + '\'' +
                    ", nextRTs='" + nextRTs + '\'' +
                    '}';
        }
    }

    private int dbQueryTime;
    /**
     * Milliseconds until the earliest loaded reminder, or 30 minutes when none is due sooner.
     */
    private int spaceTime;
    private List<RemindTaskTime> nextReminds = new ArrayList<RemindTaskTime>();
    private List<RemindTaskTime> reminds = new ArrayList<RemindTaskTime>();
    private List<RemindTaskTime> lastReminds = new ArrayList<RemindTaskTime>();    //上一次提醒了的事务

    /**
     * 从数据库重新加载30分钟内待提醒的事务
     */
    public boolean flush(Context context) {
        long startTime = SystemClock.elapsedRealtime();
        String time = getDelayTime(MAX_SPACE_DELAY);
        // Comparing nextRTs as text against now plus 30 minutes works because both use the same
        // fixed-width pattern; overdue rows also match.
        String where = " billstatus = 1 and isDelete = 0 and wayType = 2 " +
                "and nextRTs is not null and nextRTs <= '" + time + "' ";
        RemindDbDao dao = new RemindDbDao(context);
        List<RemindBean> list = dao.findRemindByWhere(where);
        dao.closeDb();


        reminds.clear();

        for (RemindBean remindBean : list) {
            Log.d("30分钟内的提醒：", remindBean.toString());

            // Only timestamps of exactly the SDF length are kept, so every later parse and string
            // comparison sees one pattern.
            if (remindBean.getNextRTs().length() == 16) {
                int autoPk = remindBean.getAutoPk();
                String nextRTs = remindBean.getNextRTs();
                // A reminder whose autoPk and nextRTs match an entry in lastReminds has already
                // fired and is skipped, so it is not scheduled twice.
                if (!isReminded(autoPk, nextRTs)) {
                    reminds.add(toRemindTaskTime(remindBean));
                }
            }
        }
        Log.d("30分钟内的提醒30分钟内的提醒：", reminds.toString());
        flushSpaceTime();
        dbQueryTime = Integer.parseInt("" + (SystemClock.elapsedRealtime() - startTime));
        return true;
    }

    /**
     * 提醒后保存历史、更新下次提醒时间并重新加载
     */
    public boolean flushAfterReminded(Context context, RemindTaskTime remindTaskTime, RemindBean remindBean, String defter) {
        // lastReminds holds only entries fired at one timestamp: two reminders firing at 08:00
        // both stay, but a reminder firing at 09:00 clears them first.
        if (!lastReminds.isEmpty()
                && !lastReminds.get(0).getNextRTs().equals(remindTaskTime.getNextRTs())) {
            lastReminds.clear();
        }
        lastReminds.add(remindTaskTime);
        RemindDbDao dao = new RemindDbDao(context);
        // A failure saving history is logged and does not stop the next-time update.
        try {
            RemindHistoryBean historyBean = new RemindHistoryBean(remindBean, remindTaskTime.getNextRTs(), defter);
            dao.saveToRemindHistory(historyBean);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            TimeUtils.setNextTsByLastRTs(remindBean, remindTaskTime.getNextRTs());
            dao.updateRemind(remindBean, false);
            context.sendBroadcast(new Intent(IntentHelper.HOME_FLUSH));
            dao.closeDb();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flush(context);
    }


    /**
     * 获得时间间隔
     */
    public int getSpaceTime() {
        // Example: spaceTime 600000 and dbQueryTime 40 give 600000 - 40 - 20000 = 579960 ms;
        // overdue or very near reminders give zero or less, which becomes a 1000 ms floor.
        int time = spaceTime - dbQueryTime - MOVE_UP_TIME;
        if (time <= 0) {
            time = 1000;
        }
        return time;
    }


    public List<RemindTaskTime> getNextReminds() {
        List<RemindTaskTime> tempList = new ArrayList<RemindTaskTime>();
        tempList.addAll(nextReminds);
        return tempList;
    }

    private boolean isReminded(int autoPk, String nextRTs) {
        boolean isReminded = false;
        for (RemindTaskTime tTime : lastReminds) {
            if (tTime.getAutoPk().equals(String.valueOf(autoPk)) &&
                    nextRTs.equals(tTime.getNextRTs())) {
                isReminded = true;
                break;
            }
        }
        return isReminded;
    }

    private RemindTaskTime toRemindTaskTime(RemindBean remindBean) {
        RemindTaskTime remindTaskTime = new RemindTaskTime();
        remindTaskTime.setAutoPk("" + remindBean.getAutoPk());
        remindTaskTime.setNextRTs(remindBean.getNextRTs());

        return remindTaskTime;
    }

    /**
     * Returns true when the set of autoPk and nextRTs pairs in nextReminds differs from the set
     * before the call.
     */
    private boolean flushSpaceTime() {
        String oldKey = "";
        for (RemindTaskTime tTime : nextReminds) {
            oldKey += tTime.getAutoPk() + tTime.getNextRTs();
        }
        spaceTime = MAX_SPACE_TIME;
        nextReminds.clear();
        if (!reminds.isEmpty()) {
            Collections.sort(reminds, new Comparator<RemindTaskTime>() {
                public int compare(RemindTaskTime lhs, RemindTaskTime rhs) {
                    return lhs.getNextRTs().compareTo(rhs.getNextRTs());
                }
            });
            String nextRTs = reminds.get(0).getNextRTs();
            try {
                // Negative for an overdue reminder, which passes the check below and yields a
                // negative spaceTime that getSpaceTime turns into 1000 ms.
                Long untilDue = SDF.parse(nextRTs).getTime() - System.currentTimeMillis();
                if (untilDue <= MAX_SPACE_TIME) {
                    this.spaceTime = Integer.parseInt("" + untilDue);
                    for (RemindTaskTime tTime : reminds) {
                        // Every reminder sharing the earliest timestamp joins nextReminds, so
                        // getNextReminds returns them together.
                        if (tTime.getNextRTs().equals(nextRTs)) {
                            nextReminds.add(tTime);
                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String newKey = "";
        for (RemindTaskTime tTime : nextReminds) {
            newKey += tTime.getAutoPk() + tTime.getNextRTs();
        }
        return !newKey.equals(oldKey);
    }

    /**
     * Parses an HH:mm offset, drops any minus sign so the offset is always added, and formats now
     * plus that offset: "00:30" adds 30 minutes and "01:15" adds 75.
     */
    private String getDelayTime(String delay) {
        if (delay.startsWith("-")) {
            delay = delay.replace("-", "");
        }
        String[] hoursAndMinutes = delay.split(":");
        int minutes = Integer.parseInt(hoursAndMinutes[0]) * 60 + Integer.parseInt(hoursAndMinutes[1]);

        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);

        return SDF.format(c.getTime());
    }
}
