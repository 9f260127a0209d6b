/*
 * Shows a month calendar card as the scrolling header of a list of reminders for one day. The list
 * starts on today's reminders. Picking a day formats it as yyyy-MM-dd, shows that string on the
 * card, and refills the list from the same beans, filtered to that day. Two helpers open a
 * DatePickerFragment, either from a dash-separated date string or from separate numbers.
 */
package com.cytavel.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cytavel.app.R;
import com.cytavel.app.adapter.TimeLineCalendarRemindItemAdapter;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.fragment.DatePickerFragment;
import com.cytavel.app.util.UIDataUtil;
import com.cytavel.app.util.time.TimeUtils;
import com.cytavel.app.view.calendar.CalendarGridViewAdapter;
import com.cytavel.app.view.calendar.MyCalendarCardView;

import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;

public class TimelineCalendarFragment extends Fragment {
    private List<RemindBean> beans;

    public TimelineCalendarFragment() {
    }

    @SuppressLint("ValidFragment")
    public TimelineCalendarFragment(List<RemindBean> beans) {
        this.beans = beans;
    }

    private TimeLineCalendarRemindItemAdapter remindAdapter;

    private MyCalendarCardView mCalendarView;

    private GestureDetector gestureDetector;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gestureDetector = new GestureDetector(getActivity(),
                new CalendarGesture());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timeline_calendar_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final ListView remindList = (ListView) view.findViewById(R.id.lv_calendar_remind);
        // The card is created in code rather than inflated, and the card and its day filter share
        // the same beans list.
        mCalendarView = new MyCalendarCardView(getActivity());
        mCalendarView.setRemindData(beans);
        mCalendarView.setCurrentDate(Calendar.getInstance());
        mCalendarView.setOnDaySelectListener(new CalendarGridViewAdapter.OnDaySelectListener() {

            @Override
            public void onDaySelectListener(Calendar date) {
                // Joda's DateTime accepts a Calendar directly. The pattern zero-pads the month and
                // day, so the fifth day of a month becomes "05" in the key.
                String dateStr = new DateTime(date).toString("yyyy-MM-dd");
                mCalendarView.setDateTextViewDate(dateStr);

                // Uses remindAdapter, which is assigned further down in this method, so any day
                // picked after onViewCreated returns finds it set.
                remindAdapter.setRemindContents(UIDataUtil.getRemindDataByDay(beans, dateStr));
            }
        });
        String today = TimeUtils.getToday();
        // Added before setAdapter, because older ListView versions reject a header added after the
        // adapter is set.
        remindList.addHeaderView(mCalendarView);
        remindAdapter = new TimeLineCalendarRemindItemAdapter(getActivity(), UIDataUtil.getRemindDataByDay(beans, today));
        remindList.setAdapter(remindAdapter);


    }

    protected void showDatePicker(final String tag, final DatePickerFragment.OnDateSetListener listener, String date) {
        // Needs at least three dash-separated numeric parts, or the parse or the array index
        // throws. Leading zeros are dropped, so parts "07" and "04" give month 7 and day 4, and
        // the month is passed on with no offset.
        String[] dateParts = date.split("-");
        showDatePicker(tag, listener, Integer.parseInt(dateParts[0]),
                Integer.parseInt(dateParts[1]), Integer.parseInt(dateParts[2]));
    }

    protected void showDatePicker(final String tag, final DatePickerFragment.OnDateSetListener listener,
                                  int year, int month, int day) {
        // The picker gets its starting date through its constructor and is shown under the given
        // tag through this fragment's fragment manager.
        DatePickerFragment datePicker = new DatePickerFragment(year, month, day);
        datePicker.setOnDateSetListener(listener);
        datePicker.show(getFragmentManager(), tag);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private class CalendarGesture extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Returning false means a fling is never consumed by this listener.
            return false;
        }
    }

}
