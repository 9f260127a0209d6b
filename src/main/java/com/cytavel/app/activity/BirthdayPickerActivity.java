/*
 * Shows a bottom-docked picker with year, month and day wheels for choosing a birthday in the
 * Gregorian or lunar calendar, optionally without a year. Callers launch it through
 * startForResult, which passes the calendar mode and a starting date, and onCreate reads these,
 * builds the wheels and wires the listeners. setWheelView rebuilds all three wheels from a date
 * string, and updateDays sizes the day wheel to the selected month. getSelectDate turns the wheel
 * positions back into "yyyy-MM-dd" or "MM-dd". The calendar mode is held in a static flag that the
 * radio buttons, the listeners and the result all read.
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
import com.cytavel.app.adapter.CommonWheelArrayAdapter;
import com.cytavel.app.adapter.DateNumericAdapter;
import com.cytavel.app.util.Lunar;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.util.time.TimeUtils;
import com.cytavel.app.ui.picker.wheelview.WheelView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class BirthdayPickerActivity extends Activity {
	private WheelView wvYear;
	private WheelView wvMonth;
	private WheelView wvDay;
	private WheelView.OnWheelChangedListener listener;
	private CheckBox cboxYear;
	private Map<String, String> params = new HashMap<String, String>();
	/**
	 * Year that setWheelView selects; it is set from a full date in onCreate and by each
	 * getSelectDate call while the year is shown.
	 */
	private String oldYear = "1990";
	public static String BIRTHDAY_INIT_DATE = "1990-01-01";

	private static Intent intent;
	
	/**
	 * Static, so the mode is shared by every instance of this activity and outlives any one of
	 * them.
	 */
	private static boolean isLunar=false;

	/**
	 * An empty birthday falls back to BIRTHDAY_INIT_DATE, so the picker is always given a date
	 * string.
	 */
	public static void startForResult(Activity context, Boolean isLunar, String birthday,int requestCode) {
		Intent pop = new Intent(context, BirthdayPickerActivity.class);
		pop.putExtra("isLunar", isLunar);
		pop.putExtra("date", !StringUtils.isEmpty(birthday) ? birthday : BIRTHDAY_INIT_DATE);
		context.startActivityForResult(pop,requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.birthday_picker);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Docks the window to the bottom at full width with a fixed height, so the activity looks
		// like a popup panel.
		window.setGravity(Gravity.BOTTOM);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = (int) getResources().getDimension(R.dimen.calendar_popup_height);
		window.setAttributes(lp);

		String birthdayStr= null;
		if (intent == null) {
			// A missing extra defaults to lunar mode.
			isLunar = getIntent().getBooleanExtra("isLunar", true);
			birthdayStr = getIntent().getStringExtra("date");
		}
		if (StringUtils.isEmpty(birthdayStr)) {
			birthdayStr = TimeUtils.getToday();
		}
		// Only a ten-character yyyy-MM-dd string supplies the year; a five-character MM-dd keeps
		// the previous oldYear.
		if(birthdayStr.length()==10){
			oldYear = birthdayStr.substring(0, 4);
		}
		// year
		wvYear = (WheelView) findViewById(R.id.wheel_year);
		initWheel(wvYear);
		// month
		wvMonth = (WheelView) findViewById(R.id.wheel_month);
		initWheel(wvMonth);
		// day
		wvDay = (WheelView) findViewById(R.id.wheel_day);
		initWheel(wvDay);

		cboxYear = (CheckBox) findViewById(R.id.cbox_ishow_year);

		RadioButton rbtnGregorianPop = (RadioButton) findViewById(R.id.rbtn_pop_gregorian);
		rbtnGregorianPop.setChecked(!isLunar);
		rbtnGregorianPop.setOnCheckedChangeListener(new CalendarChangeListener());

		RadioButton rbtnLunarPop = (RadioButton) findViewById(R.id.rbtn_pop_lunar);
		rbtnLunarPop.setChecked(isLunar);
		rbtnLunarPop.setOnCheckedChangeListener(new CalendarChangeListener());

		// Any wheel change resizes the day wheel, since the length of a month depends on both the
		// year and the month.
		listener = new WheelView.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(wvYear, wvMonth, wvDay, isLunar, getSelectDate());
			}
		};

		final Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		final Button btnOk = (Button) findViewById(R.id.btn_commit);

		// Runs before the checkbox listener is set, so checking the box here for a year-less date
		// does not trigger a second rebuild.
		setWheelView(isLunar,birthdayStr);
		cboxYear.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					wvYear.setVisibility(View.GONE);
				} else {
					wvYear.setVisibility(View.VISIBLE);
				}
				// Rebuilds the wheels with the current selection; while the box is checked,
				// getSelectDate returns MM-dd, which setWheelView treats as year hidden.
				setWheelView(isLunar,getSelectDate());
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
				final Intent data = new Intent();
				data.putExtra("birthday", getSelectDate());
				// Result code is 909; birthday_type is "2" for lunar and "1" for Gregorian.
				data.putExtra("birthday_type", isLunar?"2":"1");
				data.putExtra("isLunar", isLunar);
				setResult(909, data);
				finish();
			}
		});
	}

	private String getSelectDate() {
		int year = wvYear.getCurrentItem();
		int month = wvMonth.getCurrentItem();
		int day = wvDay.getCurrentItem();

		int nowYear = TimeUtils.getNowYear();
		// Year wheel index 0 is 99 years before the current year and index 99 is the current year,
		// so index 89 gives a birth year ten years back.
		int birthYear = nowYear - 99 + year;
		int birthMonth = month + 1;
		int birthDay = day + 1;

		String monthText;
		if (birthMonth < 10) {
			monthText = "0" + birthMonth;
		} else {
			monthText = "" + birthMonth;
		}
		// Zero-pads month and day, so month index 0 with day index 4 gives "01-05"; with the year
		// shown, the year is added in front.
		String birthdayStr = monthText + "-" + (birthDay < 10 ? "0" + birthDay : "" + birthDay);
		if (!cboxYear.isChecked()) {
			birthdayStr = birthYear + "-" + birthdayStr;
			// Remembers the chosen year so that a later setWheelView, which selects from oldYear,
			// keeps it.
			oldYear = "" + birthYear;
		}
		return birthdayStr;
	}

	private void initWheel(WheelView wheel) {
		wheel.setDrawShadows(false);
		wheel.setWheelBackground(R.drawable.transparent);
		wheel.setWheelForeground(R.drawable.transparent_pink);
		wheel.setVisibleItems(3);
		// Cyclic wheels wrap from the last item back to the first.
		wheel.setCyclic(true);
	}

	/**
	 * Set wheel View for year/month/day
	 */
	private void setWheelView(boolean isLunar, String birthday) {
		Calendar cal = Calendar.getInstance();
		int curYear = cal.get(Calendar.YEAR); // 当前系统年
		int curMonth = cal.get(Calendar.MONTH);// 当前系统月,当前月份-1

		// Year entries end at the current year, matching the index arithmetic in getSelectDate.
		wvYear.setViewAdapter(new DateNumericAdapter(this, curYear - 99, curYear, 99, isLunar));
		wvYear.addChangingListener(listener);

		// A five-character string is MM-dd, meaning the year was left out, so the year wheel is
		// hidden and the box is checked to match.
		boolean yearHide = (!StringUtils.isEmpty(birthday) && birthday.length() == 5) ? true : false;
		if (yearHide) {
			wvYear.setVisibility(View.GONE);
			cboxYear.setChecked(true);
		}
		String[] hanMonths = getResources().getStringArray(R.array.months_han);
		String[] digitMonths = getResources().getStringArray(R.array.months_digit);
		wvMonth.setViewAdapter(new CommonWheelArrayAdapter(this, isLunar?hanMonths:digitMonths, curMonth - 1));
		wvMonth.addChangingListener(listener);

		// Days are sized before the selections are set, so the day index fits the month.
		updateDays(wvYear, wvMonth, wvDay, isLunar, birthday);

		int year = Integer.parseInt(oldYear);
		// Maps oldYear back to its index; a year ten years before now gives 99 - 10 = 89.
		wvYear.setCurrentItem(99 - (curYear - year));
		// Month and day wheels are zero-based, so the parsed 1-based values are reduced by one.
		wvMonth.setCurrentItem(TimeUtils.getMonthByDate(birthday) - 1);
		wvDay.setCurrentItem(TimeUtils.getDayByDate(birthday) - 1);
	}

	/**
	 * Updates day wheel. Sets max days according to selected month and year
	 */
	private void updateDays(WheelView year, WheelView month, WheelView day, boolean isLunar, String birthday) {
		boolean yearHide = (!StringUtils.isEmpty(birthday) && birthday.length() == 5) ? true : false;
		// With no year to check, the day wheel falls back to the longest possible month: 30 days
		// for lunar, 31 for Gregorian.
		int maxDays=isLunar ? 30 : 31;
		int current = (StringUtils.isEmpty(birthday)) ? 1 : TimeUtils.getDayByDate(birthday);

		if (!yearHide) {
			Calendar cal = Calendar.getInstance();
			// the year wheel starts 99 years before the current year
			cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 99 + year.getCurrentItem());
			System.out.println("update天,年" + cal.get(Calendar.YEAR) + "加" + year.getCurrentItem());
			// Month wheel index is zero-based, matching Calendar.MONTH; from the 1st, so that today's
			// 29th to 31st does not roll a shorter month into the next.
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, month.getCurrentItem());
			System.out.println("update天,月" + month.getCurrentItem());
			Lunar lunar = new Lunar(cal.getTime());
			// Lunar mode asks Lunar for the length of the month containing that Gregorian date;
			// Gregorian mode uses Calendar's own maximum.
			maxDays = isLunar ? lunar.getMaxDayInMonth() : cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, current - 1, isLunar));
		// Clamps the day to the new month, so day index 30 (the 31st) in a 30-day month becomes
		// day 30, index 29.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}
	
	/**
	 * Both radio buttons share this listener, and only the one becoming checked acts, so one
	 * switch rebuilds the wheels once.
	 */
	private class CalendarChangeListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.rbtn_pop_gregorian:
				if (isChecked) {
					isLunar = false;
					setWheelView(isLunar,getSelectDate());
				}
				break;
			case R.id.rbtn_pop_lunar:
				if (isChecked) {
					isLunar = true;
					setWheelView(isLunar,getSelectDate());
				}
				break;
			}
		}
	}
}
