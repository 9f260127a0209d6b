/*
 * Shows three cyclic wheels (year, month, day) in a dialog so the user can pick a Gregorian date,
 * then hands it to a listener as year, month and day strings. The starting date comes from a
 * constructor or from today's date. The year wheel holds 100 years, and its index 0 is the field
 * year. Scrolling the year or month wheel reads the current selection through getSelectDate and
 * rebuilds the day wheel in updateDays, so the day count matches the chosen month. Commit splits
 * the yyyy-MM-dd text, calls the listener and dismisses the dialog.
 */
package com.cytavel.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.cytavel.app.R;
import com.cytavel.app.adapter.CommonWheelArrayAdapter;
import com.cytavel.app.adapter.DateNumericAdapter;
import com.cytavel.app.fragment.base.BaseDialogFragment;
import com.cytavel.app.util.Lunar;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.util.time.TimeUtils;
import com.cytavel.app.ui.picker.wheelview.WheelView;

import org.joda.time.DateTime;

import java.util.Calendar;

/**
 * 日期滚动选择器
 * 时间格式yyyy-MM-dd
 */
public class DatePickerFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Receives the committed date. While it is null, commit only dismisses the dialog.
     */
    private OnDateSetListener onDateSetListener = null;
    public interface OnDateSetListener {
        /**
         * The values are the three parts of getSelectDate's text: the year unpadded, and month and
         * day zero-padded, e.g. "2025", "02", "05".
         */
        void onDateSet(String year, String month, String day);
    }

    private WheelView wvYear;
    private WheelView wvMonth;
    private WheelView wvDay;
    /**
     * Shared by the year and month wheels.
     */
    private WheelView.OnWheelChangedListener listener;

    private Context context;

    /**
     * Start year. It is both the first item of the year wheel and the base that wheel indexes are
     * added to.
     */
    private int year;
    /**
     * Month in 1-12. setWheelView subtracts 1 to get the month wheel index.
     */
    private int month;
    private int day;

    public DatePickerFragment() {
        //默认使用当前的日期
        initDefaultDate();
    }

    /**
     * Expects month in 1-12, not Calendar's 0-11.
     */
    @SuppressLint("ValidFragment")
    public DatePickerFragment(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @SuppressLint("ValidFragment")
    public DatePickerFragment(DateTime dateTime) {
        this(dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth());
    }

    private void initDefaultDate() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        //Calendar的月份从0开始，这里统一使用1-12
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DATE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the wheel adapters built in setWheelView and updateDays.
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        removeOriginalTitlebar();

        return inflater.inflate(R.layout.date_picker_fragment, container, true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Must be assigned before initView, which registers it on the wheels.
        listener = new WheelView.OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Always passes isLunar false, so scrolling always yields Gregorian month lengths.
                updateDays(wvYear, wvMonth, wvDay, false, getSelectDate());
            }
        };

        initView(view);
    }

    /**
     * Rebuilds the day wheel as 1..maxDays. A non-empty birthday of exactly 5 characters skips the
     * month lookup and keeps the default maximum. current is the day read from birthday, or 1 when
     * birthday is empty.
     */
    private void updateDays(WheelView yearWheel, WheelView monthWheel, WheelView dayWheel, boolean isLunar, String birthday) {
        boolean yearHide = false;
        if (!StringUtils.isEmpty(birthday) && birthday.length() == 5) {//yearHide
            yearHide = true;
        }

        // Fallback maximum when the year lookup is skipped: 30 for lunar, 31 otherwise.
        int maxDays = isLunar ? 30 : 31;
        int current = StringUtils.isEmpty(birthday) ? 1 : TimeUtils.getDayByDate(birthday);
        if(!yearHide){
            Calendar cal = Calendar.getInstance();
            // Day 1 first, so that today's 29th to 31st cannot roll a shorter month into the next.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            // The year wheel's index counts from the field year, as in getSelectDate.
            cal.set(Calendar.YEAR, DatePickerFragment.this.year + yearWheel.getCurrentItem());
            System.out.println("update天,年"+cal.get(Calendar.YEAR)+"加"+yearWheel.getCurrentItem());
            // The month wheel index is 0-based, which matches Calendar.MONTH. Example: start year
            // 2024, year index 1 and month index 1 give February 2025, so maxDays is 28.
            cal.set(Calendar.MONTH, monthWheel.getCurrentItem());
            System.out.println("update天,月"+ monthWheel.getCurrentItem());
            // The lunar month length is used only when isLunar is true.
            Lunar lunar = new Lunar(cal.getTime());
            //最大天数
            maxDays = isLunar ? lunar.getMaxDayInMonth() : cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        //重置天数
        dayWheel.setViewAdapter(new DateNumericAdapter(context, 1, maxDays, current - 1, isLunar));

        // Clamps the wheel's current position to the new month. Example: index 30 (day 31) with
        // maxDays 30 gives curDay 30, which is index 29.
        int curDay = Math.min(maxDays, dayWheel.getCurrentItem() + 1);//重置的时候所在哪一天，先用maxDays过滤
        dayWheel.setCurrentItem(curDay - 1, true);
    }

    private void initView(View view) {
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_commit).setOnClickListener(this);

        wvYear = (WheelView) view.findViewById(R.id.wheel_year);
        initWheelStyle(wvYear);

        wvMonth = (WheelView) view.findViewById(R.id.wheel_month);
        initWheelStyle(wvMonth);

        wvDay = (WheelView) view.findViewById(R.id.wheel_day);
        initWheelStyle(wvDay);

        //init calendar view
        setWheelView(false,
                year + "-" + (month < 10 ? ("0" + month) : month) +
                        "-" + (day < 10 ? ("0" + day) : day));

        //添加滚动监听器
        wvYear.addChangingListener(listener);
        wvMonth.addChangingListener(listener);
    }

    private void setWheelView(boolean isLunar, String displayDate) {
        // Item i means year + i, a relation that getSelectDate and updateDays both rely on.
        wvYear.setViewAdapter(new DateNumericAdapter(context, year, year + 99, 0, isLunar));
        wvYear.addChangingListener(listener);

        String[] hanMonths = getResources().getStringArray(R.array.months_han);
        String[] digitMonths = getResources().getStringArray(R.array.months_digit);
        // isLunar picks the label array, and month - 1 is the adapter's initial index.
        wvMonth.setViewAdapter(new CommonWheelArrayAdapter(context, isLunar ? hanMonths : digitMonths, month - 1));
        wvMonth.addChangingListener(listener);

        // The day wheel is built from displayDate's day before the three wheels are positioned
        // below.
        updateDays(wvYear, wvMonth, wvDay, isLunar, displayDate);

        // Index 0 shows the start year itself.
        wvYear.setCurrentItem(0);
        wvMonth.setCurrentItem(TimeUtils.getMonthByDate(displayDate) - 1);
        wvDay.setCurrentItem(TimeUtils.getDayByDate(displayDate) - 1);
    }

    /**
     * Anchors the dialog window to the bottom edge, full width, with the height taken from a
     * dimension resource.
     */
    private void changeWindow(Dialog dialog) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = (int) getResources().getDimension(R.dimen.calendar_popup_height);
        window.setAttributes(lp);
    }

    /**
     * Each wheel shows one row at a time and wraps around at both ends.
     */
    private void initWheelStyle(WheelView wheel) {
        wheel.setDrawShadows(false);
        wheel.setWheelBackground(R.drawable.transparent);
        wheel.setWheelForeground(R.drawable.transparent_pink);
        wheel.setVisibleItems(1);//一行只显示一个
        wheel.setCyclic(true);
    }

    /**
     * Rebuilds the date from wheel positions. Example: year 2024 with indexes 1, 1, 4 gives
     * "2025-02-05".
     */
    private String getSelectDate() {
        int yearIndex = wvYear.getCurrentItem();
        int monthIndex = wvMonth.getCurrentItem();
        int dayIndex = wvDay.getCurrentItem();

        //重组日期yyyy-MM-dd
        int birthYear = year + yearIndex;
        int birthMonth = monthIndex + 1;
        int birthDay = dayIndex + 1;
        String monthTep = birthMonth < 10 ? "0" + birthMonth : "" + birthMonth;
        String dayTep = birthDay < 10 ? "0" + birthDay : "" + birthDay;
        return birthYear + "-" + monthTep + "-" + dayTep;
    }

    public void setOnDateSetListener(OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
    }

    @Override
    public void onClick(View v) {
        // Only the cancel and commit buttons register this listener.
        switch (v.getId()) {
            case R.id.btn_cancel:
                cancel();
                break;
            case R.id.btn_commit:
                commit();
                break;
        }
    }

    public void cancel() {
        dismiss();
    }

    /**
     * The yyyy-MM-dd text has two dashes, so split yields three parts. The dialog is dismissed
     * whether or not a listener is set.
     */
    public void commit() {
        if (onDateSetListener != null) {
            String[] date = getSelectDate().split("-");
            onDateSetListener.onDateSet(date[0], date[1], date[2]);
        }
        dismiss();
    }
}
