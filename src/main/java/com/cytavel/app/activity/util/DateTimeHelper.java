/*
 * Holds an activity and a start time, and shows a date or time picker dialog seeded with that time
 * through the activity's support fragment manager. Each show call builds a fresh picker fragment
 * and hands it the caller's listener.
 */
package com.cytavel.app.activity.util;

import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.cytavel.app.fragment.DatePickerFragment;
import com.cytavel.app.ui.picker.TimePickerFragment;

import org.joda.time.DateTime;

public class DateTimeHelper {

    private FragmentActivity mActivity;
    private DateTime mDateTime;

    public DateTimeHelper(FragmentActivity activity, DateTime dateTime) {
        this.mActivity = activity;
        this.mDateTime = dateTime;
    }

    public static DateTimeHelper newInstance(FragmentActivity activity,@Nullable DateTime dateTime) {
        // A null time falls back to the current moment, so both pickers open on now.
        if (dateTime == null) {
            dateTime = DateTime.now();
        }
        return new DateTimeHelper(activity,dateTime);
    }

    public void showDatePicker(DatePickerFragment.OnDateSetListener listener) {
        DatePickerFragment picker = new DatePickerFragment(mDateTime);
        picker.setOnDateSetListener(listener);
        picker.show(mActivity.getSupportFragmentManager(),null);
    }

    public void showTimePicker(TimePickerFragment.OnTimeSetListener listener) {
        TimePickerFragment picker = new TimePickerFragment(mDateTime);
        picker.setOnTimeSetListener(listener);
        picker.show(mActivity.getSupportFragmentManager(),null);
    }
}
