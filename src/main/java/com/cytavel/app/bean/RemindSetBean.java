/*
 * Pairs a display label with optional reminder-time strings and pushes the non-empty ones onto a
 * RemindBean; toString returns only the label, so the label is what appears wherever the object is
 * turned into a string.
 */
package com.cytavel.app.bean;

import com.cytavel.app.util.StringUtils;

public class RemindSetBean {

    private String text;//显示的内容

    private String time;//如果有，要设置提醒时间

    private String moveUpDay;//天
    private String moveUpTime;//时

    public RemindSetBean(String text) {
        this.text = text;
    }

    public RemindSetBean(String text, String time) {
        this.text = text;
        this.time = time;
    }

    public RemindSetBean(String text, String time, String moveUpDay) {
        this.text = text;
        this.time = time;
        this.moveUpDay = moveUpDay;
    }

    public RemindSetBean(String text, String time, String moveUpDay, String moveUpTime) {
        this.text = text;
        this.time = time;
        this.moveUpDay = moveUpDay;
        this.moveUpTime = moveUpTime;
    }


    /**
     * Each value is copied only when non-empty, so a field left null or empty keeps whatever the
     * RemindBean already holds rather than clearing it.
     */
    public void setRemindTimeParams(RemindBean remind) {
        if (!StringUtils.isEmpty(time)) {
            remind.setTime(time);
        }
        if (!StringUtils.isEmpty(moveUpDay)) {
            remind.setMoveUpDay(moveUpDay);
        }
        if (!StringUtils.isEmpty(moveUpTime)) {
            remind.setMoveUpTime(moveUpTime);
        }
    }


    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }

    @Override
    public String toString() {
        return text;
    }
}
