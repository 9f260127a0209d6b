/*
 * Shows a bottom-docked date picker for either a Gregorian or a lunar date and returns the chosen
 * date to the caller. Callers start it through startForResult. onCreate removes the title bar,
 * widens and docks the window, reads the extras, sets up the DatePickerView, then wires the
 * listeners, in that order: the picker setup reads dateStr and showYear, which getIntentParams
 * sets. The calendar mode and year visibility live in static fields, so every instance shares them
 * and the values carry over from one launch to the next. OK returns the picked value, a type code
 * and both flags in the result intent.
 */
package com.cytavel.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.cytavel.app.R;
import com.cytavel.app.ui.picker.DatePickerView;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.util.time.TimeUtils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * 阳历、农历选择日期的Activity Dialog
 * 传入的日期不带年份时，不显示年。
 */
public class DatePickerActivity extends Activity {

    public static final String DATE_FORMAT = "yyyy-MM-dd";//有年的格式
    public static final String DATE_FORMAT_NO_YEAR = "MM-dd";//无年的格式
    private DatePickerView dpv;
    /**
     * Fallback used by startForResult when the caller passes no date; its ten characters mean the
     * year is shown.
     */
    public static String BIRTHDAY_INIT_DATE = "1990-01-01";//初始时间，如果没有指定，就使用这个。
    /**
     * 是否为农历
     */
    private static boolean isLunar = false;
    /**
     * 是否显示年
     */
    private static boolean showYear = true;

    /**
     * An empty date is replaced by BIRTHDAY_INIT_DATE here, so getIntentParams' own fallback to
     * today only applies when the activity is started some other way.
     */
    public static void startForResult(Activity context, boolean isLunar, String date, int requestCode){
        Intent pop = new Intent(context, DatePickerActivity.class);
        pop.putExtra("isLunar", isLunar);
        pop.putExtra("date", StringUtils.isEmpty(date) ? BIRTHDAY_INIT_DATE : date);
        context.startActivityForResult(pop, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.birthday_picker);
        //修改Layout
        changeWindowLayoutParams();

        //获取传递过来的数据
        getIntentParams();

        initDatePickerView();

        initEvent();

    }

    /**
     * 获取Intent传递的参数
     */
    private void getIntentParams() {
        Intent intent = getIntent();
        // With no extra, the default is the static value left by the previous launch, not
        // necessarily false.
        isLunar = intent.getBooleanExtra("isLunar", isLunar);
        String date = intent.getStringExtra("date");
        if (StringUtils.isEmpty(date)) {
            date = TimeUtils.getToday();
        }
        // Only the length decides the year mode: "05-20" has length 5, so the year is hidden and
        // later parsed as MM-dd, while a full yyyy-MM-dd string has length 10 and keeps the year.
        dateStr = date;
        //不足"yyyy-MM-dd"的长度即视为不带年份
        if (dateStr.length() < 10) {
            showYear = false;
        } else {
            showYear = true;
        }
    }

    /**
     * 修改Layout
     */
    private void changeWindowLayoutParams() {
        //获取LayoutParams
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置Gravity
        window.setGravity(Gravity.BOTTOM);
        //设置WindowLayout
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The width change on lp only takes effect once it is written back with setAttributes.
        window.setAttributes(lp);
    }

    /**
     * Written by getIntentParams and read by initDatePickerView, so the two must run in that
     * order.
     */
    private String dateStr;

    /**
     * 初始化DatePickerView
     */
    private void initDatePickerView() {
        dpv = (DatePickerView) findViewById(R.id.dpv);
        dpv.setShowYear(showYear);
        //设置格式
        DateTimeFormatter formatter = DateTimeFormat.forPattern(showYear ? DATE_FORMAT : DATE_FORMAT_NO_YEAR);
        // The string must match the pattern picked by showYear, because DateTime.parse throws when
        // the text does not fit the formatter.
        dpv.setCurrentDateTime(DateTime.parse(dateStr, formatter), isLunar);
    }

    private void initEvent() {
        //隐藏年份复选框
        CheckBox cboxYear = (CheckBox) findViewById(R.id.cbox_ishow_year);
        // The box means "hide year", so its checked state is the inverse of showYear.
        cboxYear.setChecked(!showYear);

        //公历，农历切换，点击事件
        RadioButton rbtnGregorianPop = (RadioButton) findViewById(R.id.rbtn_pop_gregorian);
        // Checked states are set before the listeners are attached, so this initial setup does not
        // call dpv.setIsLunar.
        rbtnGregorianPop.setChecked(!isLunar);
        rbtnGregorianPop.setOnCheckedChangeListener(new CalendarChangeListener());
        RadioButton rbtnLunarPop = (RadioButton) findViewById(R.id.rbtn_pop_lunar);
        rbtnLunarPop.setChecked(isLunar);
        rbtnLunarPop.setOnCheckedChangeListener(new CalendarChangeListener());

        //取消、确定点击事件
        Button btnCancel = (Button) findViewById(R.id.btn_cancel);
        Button btnOk = (Button) findViewById(R.id.btn_commit);

        //勾选时隐藏年份
        cboxYear.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the picker's year display and the returned flag change here; dateStr and
                // its parse format are not revisited.
                showYear = !isChecked;
                dpv.setShowYear(showYear);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                //设置时间
                data.putExtra("birthday", dpv.getCurrentDateTime());
                //设置生日类型
                data.putExtra("birthday_type", isLunar?"2":"1");
                data.putExtra("isLunar", isLunar);
                data.putExtra("showYear", showYear);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * 公历、农历切换
     */
    private class CalendarChangeListener implements RadioButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only the button that becomes checked acts; the uncheck event from the other button
            // falls through without changing isLunar.
            switch (buttonView.getId()) {
                case R.id.rbtn_pop_gregorian:
                    if (isChecked) {
                        isLunar = false;
                        dpv.setIsLunar(isLunar);
                    }
                    break;
                case R.id.rbtn_pop_lunar:
                    if (isChecked) {
                        isLunar = true;
                        dpv.setIsLunar(isLunar);
                    }
                    break;
            }
        }
    }
}
