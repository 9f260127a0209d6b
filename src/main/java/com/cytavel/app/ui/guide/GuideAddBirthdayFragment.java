/*
 * Lets the user pick a birthday on a date picker that can switch to the lunar calendar and can
 * hide the year. The next button sends the host a Bundle holding one yearly birthday reminder, and
 * the skip button sends a null Bundle. The two listeners set in initView keep the isLunar and
 * showYear fields in step with the picker, and setBundle reads those fields together with the
 * title view's selection.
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
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.cytavel.app.R;
import com.cytavel.app.activity.remind.RemindType;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.ui.picker.DatePickerView;
import com.cytavel.app.util.LocalPicType;
import com.cytavel.app.view.DoubleTextView;

import org.joda.time.DateTime;

public class GuideAddBirthdayFragment extends Fragment implements View.OnClickListener {
    private DatePickerView dpv;
    private DoubleTextView dtvTitle;
    private OnCallbackListener callback;
    /**
     * False by default, so an untouched form gives date type 1.
     */
    private boolean isLunar;
    /**
     * True by default, so the full year-month-day date is stored unless the box is checked.
     */
    private boolean showYear = true;

    @Override
    public void onAttach(Activity activity) {
        try {
            callback = (OnCallbackListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException("宿主Activity必须实现OnCallbackListener接口");
        }
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_add_birthday, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initView(view);
        setupView();
    }

    private void initView(View view) {
        dtvTitle = (DoubleTextView) view.findViewById(R.id.dtv_title);
        dpv = (DatePickerView) view.findViewById(R.id.dpv);
        RadioButton rbtn = (RadioButton) view.findViewById(R.id.rbtn_pop_lunar);
        rbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sets both the flag and the picker, so the saved date type matches the calendar
                // the picker shows.
                isLunar = isChecked;
                dpv.setIsLunar(isLunar);
            }
        });
        CheckBox cb = (CheckBox) view.findViewById(R.id.cbox_ishow_year);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The logic is inverted on purpose: checking the box hides the year, so showYear
                // becomes false.
                showYear = !isChecked;
                dpv.setShowYear(showYear);
            }
        });
        view.findViewById(R.id.btn_skip_birthday).setOnClickListener(this);
        view.findViewById(R.id.btn_next_birthday).setOnClickListener(this);
    }

    private void setupView() {
        dpv.setPrimaryTextColor(Color.WHITE);
        dpv.setMinorTextColor(Color.WHITE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next_birthday:
                callback.onClick(v, setBundle(), getTag());
                break;
            case R.id.btn_skip_birthday:
                // Skip sends no data, so the host's getDataFromBirthday returns null and nothing
                // is saved.
                callback.onClick(v, null, getTag());
                break;
        }
    }

    private Bundle setBundle() {
        // The name is the first two characters of the title view's right text; substring throws if
        // that text is shorter than two characters.
        Bundle b = new Bundle();
        // 姓名
        String title = dtvTitle.getRightText().substring(0, 2);
        // 日期
        DateTime dt = dpv.getCurrentDateTime();
        // The head icons are picked by the title view's selected index, so this order must match
        // that view's choices, and an index of 4 or more would throw.
        int[] heads = {R.drawable.ic_mama_head, R.drawable.ic_dad_head,
                R.drawable.ic_wife_head, R.drawable.ic_husband_head};
        int index = dtvTitle.getSelectedIndex();
        RemindBean remind = new RemindBean();
        // For a date of 1990-03-15 this stores "1990-03-15", or "03-15" when the year is hidden.
        remind.setDate(showYear ? dt.toString("yyyy-MM-dd") : dt.toString("MM-dd"));
        // Date type 2 marks a lunar date and 1 a solar one.
        remind.setDateType(isLunar ? 2 : 1);
        remind.setName(title);
        remind.setIcon(LocalPicType.getName(heads[index]));
        remind.setRelation("2");
        remind.setIsTa(0);
        remind.setRType(RemindType.BIRTHDAY_CODE);
        remind.setRepeat(RemindBean.Repeat.EVERY_YEAR);
        // Birthday reminders always fire at a fixed 09:00.
        remind.setTime("09:00");
        b.putParcelable("data", remind);
        return b;
    }
}
