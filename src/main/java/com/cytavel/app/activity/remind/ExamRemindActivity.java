/*
 * Shows a sticky-list remind screen filtered by city. The middle title button shows the stored
 * city and opens the province picker. When no city is stored, it shows a prompt and opens the
 * picker at once. A province or city result goes into the shared params map under "city" in
 * shortened form and reloads page 1. requestData records the page, so setAdapter replaces the list
 * for page 1 and passes later pages to the base class.
 */
package com.cytavel.app.activity.remind;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.cytavel.app.R;
import com.cytavel.app.activity.SelectProvinceActivity;
import com.cytavel.app.activity.base.BaseRemindAdapter;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RDataBean;
import com.cytavel.app.common.IntentHelper;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.util.CityUtils;
import com.cytavel.app.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamRemindActivity extends AStickyListRemindActivity {
	/**
	 * Created on demand by getRequestParams and then reused, so each later request keeps the last
	 * city.
	 */
	private Map<String, String> params;
	private Button middleButton;
	/**
	 * The page of the latest request, set after the base request call returns.
	 */
	private int page;

	public static void start(Context context, String remindType) {
		AStickyListRemindActivity.type = remindType;
		Intent intent = new Intent(context, ExamRemindActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected Map<String, String> getRequestParams() {
		if (params == null)
			params = new HashMap<String, String>();
		return params;
	}

	@Override
	protected void initTitlebarMiddleButton(Button middleButton) {
		this.middleButton = middleButton;
		setRightDrawable(middleButton);
		middleButton.setClickable(true);
		middleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SelectProvinceActivity.startForResult(mContext, IntentHelper.REQUEST_CODE_CITY, false);
			}
		});

		// With no stored city, the button text is still set to the empty value until the picker
		// returns a result.
		String city = Config.App.getCity();
		if (StringUtils.isEmpty(city)) {
			UIHelper.toastMessage(getString(R.string.select_exam_city));
			SelectProvinceActivity.startForResult(mContext, IntentHelper.REQUEST_CODE_CITY, false);
		}
		middleButton.setText(city);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == IntentHelper.REQUEST_CODE_CITY) {
			if (resultCode == IntentHelper.RESULT_FROM_PROVINCE || resultCode == IntentHelper.RESULT_FROM_CITY) {
				String cityName = data.getStringExtra("city");
				// The shortened name is used for both the button text and the request parameter.
				cityName = CityUtils.getSimpleName(cityName);
				middleButton.setText(cityName);
				// Writes to the field directly, so getRequestParams must already have created the map
				// before a result arrives.
				params.put("city", cityName);
				requestData(1, params);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void requestData(int page, Map<String, String> params) {
		super.requestData(page, params);
		this.page = page;
	}

	@Override
	protected void setAdapter(BaseRemindAdapter adapter, List<RDataBean> beans) {
		// Page 1 replaces the adapter's data, so a new city does not mix with the old list.
		if (1 == page)
			adapter.setData(beans);
		else
			super.setAdapter(adapter, beans);
	}
}
