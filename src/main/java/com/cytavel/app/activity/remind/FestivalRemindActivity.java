/*
 * Shows a sticky-list remind screen of festivals filtered by an fType parameter, starting at "1".
 * The middle title button opens a dropdown of the titles from the festival_titles array. Picking a
 * title different from the button text sets fType to that title's 1-based position, shows the
 * title's first space-separated word on the button, and reloads page 1. The recorded page makes
 * setAdapter replace the data for page 1 and pass later pages to the base class.
 */
package com.cytavel.app.activity.remind;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.cytavel.app.R;
import com.cytavel.app.activity.base.BaseRemindAdapter;
import com.cytavel.app.bean.RDataBean;
import com.cytavel.app.common.PopupWindowManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FestivalRemindActivity extends AStickyListRemindActivity {
	private int page;
	private Map<String, String> params;

	public static void start(Context context, String remindType) {
		AStickyListRemindActivity.type = remindType;
		Intent intent = new Intent(context, FestivalRemindActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected Map<String, String> getRequestParams() {
		if (params == null) {
			params = new HashMap<String, String>();
			// "1" matches the first title, since a pick sets fType to its position plus one.
			params.put("fType", "1");
		}
		return params;
	}

	@Override
	protected void initTitlebarMiddleButton(Button middleButton) {
		setRightDrawable(middleButton);
		middleButton.setClickable(true);
		middleButton.setText("重要节日");
		middleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickTitlebarMiddleButton(v);
			}
		});
	}

	private void clickTitlebarMiddleButton(View view) {
		final Button btn = (Button) view;
		final PopupWindowManager popupWindowManager = PopupWindowManager.getInstance(this);
		View contentView = View.inflate(this, R.layout.titlebar_popup, null);
		final ListView lvPop = (ListView) contentView.findViewById(R.id.lv_pop);

		final String[] titles = getTitles();
		lvPop.setAdapter(new ArrayAdapter<String>(this, R.layout.array_adapter_item, R.id.tv, titles));

		final PopupWindowManager.CustomPopupWindow popupWindow = popupWindowManager.getPopupWindow(contentView);

		// The popup drops down under the button's grandparent view, not the button itself.
		View parent = (View) view.getParent().getParent();
		popupWindow.showPopAsDropDown(parent);
		lvPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// If the text is the same, nothing reloads; the popup closes either way.
				if (!btn.getText().equals(titles[position])) {
					// For example, the third title (position 2) gives fType "3".
					String fType = "" + (position + 1);
					btn.setText(titles[position].split(" ")[0]);
					// Makes sure the shared map, with its default fType, exists before it is
					// changed.
					if (params == null)
						params = getRequestParams();
					params.put("fType", fType);
					requestData(1, params);
				}
				popupWindow.dismiss();
			}
		});
	}

	@Override
	protected void requestData(int page, Map<String, String> params) {
		super.requestData(page, params);
		this.page = page;
	}

	@Override
	protected void setAdapter(BaseRemindAdapter adapter, List<RDataBean> beans) {
		if (1 == page)
			adapter.setData(beans);
		else
			super.setAdapter(adapter, beans);
	}

	/**
	 * The order of this array sets the fType value of each title, so reordering it changes which
	 * filter each entry sends.
	 */
	protected String[] getTitles() {
		return getResources().getStringArray(R.array.festival_titles);
	}
}
