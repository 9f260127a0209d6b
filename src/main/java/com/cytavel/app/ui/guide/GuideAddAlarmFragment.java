/*
 * Shows a time picker and seven weekday check boxes, and turns them into one weekly repeating
 * reminder when the finish button is tapped. onAttach binds the host activity as the listener.
 * onViewCreated finds the views, tags each box with its day number and wires the button. The
 * picker and boxes are read only at click time, when setBundle builds the RemindBean and hands it
 * to the host.
 */
package com.cytavel.app.ui.guide;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.cytavel.app.R;
import com.cytavel.app.activity.remind.RemindType;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.ui.picker.TimePickerView;
import com.cytavel.app.util.LocalPicType;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class GuideAddAlarmFragment extends Fragment {
    private TimePickerView timePicker;
    /**
     * Filled in Monday-to-Sunday order by initView, so the list order matches the day tags 1 to 7.
     */
    private List<CheckBox> checkBoxes = new ArrayList<CheckBox>();
    private OnCallbackListener callback;

    @Override
    public void onAttach(Activity activity) {
        try {
            // A host that does not implement the interface makes this cast throw, and the fragment
            // then refuses to attach, so callback is never null after attach.
            callback = (OnCallbackListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException("宿主Activity为实现OnCallbackListener");
        }
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_add_alarm, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initView(view);
        setupView(view);
    }

    private void initView(View view) {
        timePicker = (TimePickerView) view.findViewById(R.id.tpv);
        int[] checkBoxIds = {R.id.cb_monday, R.id.cb_tuesday, R.id.cb_wednesday, R.id.cb_thursday,
                R.id.cb_friday, R.id.cb_saturday, R.id.cb_sunday};
        for (int i = 0; i < checkBoxIds.length; i++) {
            // For example, cb_wednesday sits at index 2 and gets the tag 3, and cb_sunday gets 7.
            initOneDay(view, checkBoxIds[i], i + 1);//id从1开始
        }
    }

    private void initOneDay(View view, int checkBoxId, int day) {
        CheckBox cbOneday = (CheckBox) view.findViewById(checkBoxId);
        cbOneday.setTag(day);
        checkBoxes.add(cbOneday);
    }

    /**
     * Joins the tags of the checked boxes with spaces; Monday, Wednesday and Friday checked give
     * "1 3 5". With nothing checked the result is an empty string, because trim removes the lone
     * trailing space.
     */
    private String getCheckBoxes() {
        StringBuilder sb = new StringBuilder();
        for (CheckBox c : checkBoxes) {
            if (c.isChecked()) {
                Object tag = c.getTag();
                sb.append(tag).append(" ");
            }
        }
        return sb.toString().trim();
    }

    private void setupView(View view) {
        timePicker.setPrimaryTextColor(Color.WHITE);
        timePicker.setMinorTextColor(Color.WHITE);
        final View btnFinish = view.findViewById(R.id.btn_finish);
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Bundle is built on each tap, so it holds the picker and box state at that
                // moment, together with the tag the fragment was added under.
                callback.onClick(btnFinish, setBundle(), getTag());
            }
        });
    }

    private Bundle setBundle() {
        Bundle b = new Bundle();
        DateTime time = timePicker.getCurrentDateTime();
        RemindBean remind = new RemindBean();
        remind.setName("起床闹钟");
        remind.setContent("贪睡5分钟");
        remind.setRepeat(RemindBean.Repeat.EVERY_WEEK);
        remind.setDate(getCheckBoxes());//1 2 3 4 (毎周几)
        // Formats the picked time on a 24-hour clock, so 7:30 in the morning becomes "07:30".
        remind.setTime(time.toString("HH:mm"));
        remind.setIcon(LocalPicType.getName(R.drawable.ic_alarm));
        remind.setRType(RemindType.OTHER.getCode());
        // 提前提醒时间
        remind.setMoveUpTime("-00:05");
        // WelcomeActivity reads this "data" key back as a single RemindBean when btn_finish is
        // handled.
        b.putParcelable("data", remind);
        return b;
    }
}
