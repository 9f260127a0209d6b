/*
 * Shows a paged list with sticky headers of common data items for one remind type. Pages come from
 * the getCommonDataList endpoint when the network is up and are cached through RemindDbDao; the
 * cached page is read instead when offline or when the request fails. The type reaches the
 * activity through a static field set by start(), not through an intent extra. LoadDataAsync
 * serves both a refresh of page 1 and load-more; StickyScrollListener starts load-more when the
 * list comes to rest on its last row. For festivals, the title bar opens a filter list whose
 * position becomes fType and triggers a new refresh.
 */
package com.cytavel.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cytavel.app.R;
import com.cytavel.app.activity.remind.DataDialogActivity;
import com.cytavel.app.activity.remind.RemindType;
import com.cytavel.app.adapter.RemindAdapter;
import com.cytavel.app.app.AppException;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RDataBean;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.common.HttpEngine;
import com.cytavel.app.common.IntentHelper;
import com.cytavel.app.common.PopupWindowManager;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.util.ArrayUtils;
import com.cytavel.app.util.NetUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CommonAddRemindActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private Context context;
	/**
	 * Shared by every instance; start() writes it before launching, so starting another instance
	 * from here also overwrites it for the running one.
	 */
	private static String type;
	private StickyListHeadersListView slhlv;
	private static final String REFRESH = "refresh";
	private static final String LOAD_MORE = "loadMore";
	/**
	 * Page size reported by the server. It is written on the background thread in postData and
	 * read in onPostExecute to decide whether the list has ended; it keeps the value of the last
	 * successful response.
	 */
	private int pNumber;
	private RemindAdapter adapter = null;
	private boolean isConNet = false;
	private List<RemindBean> remindBeans;
	private RemindDbDao dao;
	private View footerView;
	/**
	 * While attached, this footer keeps the footer count at 1 or more, which stops the scroll
	 * listener from loading further pages.
	 */
	private View endFooter;
	private PopupWindow pop;
	private View titlebar;
	private Button btnTitlebar;
	/**
	 * The first festival filter. It is passed to every load task, but postData sends it only for
	 * the festival type.
	 */
	private String fType = "1";

	public static void start(Context context, String remindType) {
		type = remindType;
		Intent intent = new Intent(context, CommonAddRemindActivity.class);
		context.startActivity(intent);
	}

	public static String getNameByType(String type) {
		return RemindType.getLabel(type);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// start() keeps the type in a static, which a process recreated by the system no longer has
		if (type == null) {
			finish();
			return;
		}
		setContentView(R.layout.common_remind);
		context = this;
		dao = new RemindDbDao(context);
		initView();
		// Read once on the UI thread and given to every adapter built after a refresh.
		remindBeans = dao.findRemindByType(type);
		// Executed with no argument, so params[0] throws inside doInBackground, is caught, and
		// fType stays null. The first request therefore carries no fType.
		new LoadDataAsync(REFRESH, 1).execute();
	}

	private void initView() {
		titlebar = findViewById(R.id.titlebar);
		btnTitlebar = (Button) findViewById(R.id.btn_titlebar_middle);
		btnTitlebar.setText(getTitles(type)[0]);
		btnTitlebar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickTitlebar(v);
			}
		});
		slhlv = (StickyListHeadersListView) findViewById(R.id.slhlv);
		slhlv.setOnScrollListener(new StickyScrollListener());
		slhlv.setLongClickable(true);
		slhlv.setOnItemLongClickListener(new RemindOnItemLongClickListener());
		slhlv.setOnItemClickListener(this);
		findViewById(R.id.ibtn_titlebar_right).setOnClickListener(this);
	}

	private void clickTitlebar(View view) {
		PopupWindowManager manager = PopupWindowManager.getInstance(this);
		View rootView = View.inflate(this, R.layout.titlebar_popup, null);
		ListView lvPop = (ListView) rootView.findViewById(R.id.lv_pop);
		final String[] titles = getTitles(type);
		lvPop.setAdapter(new ArrayAdapter<String>(this, R.layout.array_adapter_item,
				R.id.tv, titles));
		final PopupWindowManager.CustomPopupWindow popupWindow = manager
				.getPopupWindow(rootView);
		lvPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (type) {
				case "1004":
					if (!btnTitlebar.getText().equals(titles[position])) {
						// The popup position maps to fType as position + 1: row 0 gives "1" and
						// row 2 gives "3". Picking the title already on the button loads nothing
						// and only dismisses.
						fType = position + 1 + "";
						new LoadDataAsync(REFRESH, 1)
								.execute(fType);
						btnTitlebar.setText(titles[position]);
					}
					popupWindow.dismiss();
					break;
				case "1011":

					break;
				case "1010":
					
					break;
				}
			}
		});
		popupWindow.showPopAsDropDown(titlebar);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_titlebar_right:
			// Movie and TV types open the full-screen choice popup; any other type starts a new
			// instance of this activity with the same type.
			switch (type) {
			case "1010":
				pop = showPopWindow();
				break;
			case "1011":
				pop = showPopWindow();
				break;
			default:
				start(CommonAddRemindActivity.this, type);
				break;
			}
			break;
		case R.id.btn_titlebar_middle:
			UIHelper.toastMessage(this, "做点什么呢?");
			break;
		// btn_star and btn_category exist only in the popup built by showPopWindow, so pop has
		// been set before these cases run.
		case R.id.btn_star:
			StarRemindActivity.start(context, type, ((Button) v).getText().toString());
			pop.dismiss();
			break;
		case R.id.btn_category:
			CategoryRemindActivity.start(context, type, ((Button) v).getText().toString());
			pop.dismiss();
			break;
		}
	}

	/**
	 * Used for pages after the first. A fetched page is cached under its number; on AppException
	 * or with no network, the cached copy of that page is returned instead.
	 */
	private List<RDataBean> loadData(String fType, int page) {
		List<RDataBean> beans = null;
		isConNet = NetUtils.checkNet(context);
		if (isConNet) {
			try {
				beans = postData(fType, page);
				dao.saveToRData(beans, page);
			} catch (AppException e) {
				e.printStackTrace();
				beans = dao.findRDataByPage(type, page);
			}
		} else {
			beans = dao.findRDataByPage(type, page);
		}
		return beans;
	}

	private List<RDataBean> refresh(String fType) {
		List<RDataBean> beans = null;
		isConNet = NetUtils.checkNet(context);
		if (isConNet) {
			try {
				beans = postData(fType, 1);
				// Cached rows of the type are cleared only after a successful fetch, so a failed
				// request still finds the old page 1.
				dao.clearDataByType(type);
				dao.saveToRData(beans, 1);
			} catch (AppException e) {
				e.printStackTrace();
				beans = dao.findRDataByPage(type, 1);
			}
		} else {
			beans = dao.findRDataByPage(type, 1);
		}
		return beans;
	}

	private List<RDataBean> postData(String fType, int page)
			throws AppException {
		List<RDataBean> dataBean = null;
		try {
			Map<String, String> args = new HashMap<>();
			args.put("uid", Config.App.getUid());
			args.put("type", type);
			args.put("pn", String.valueOf(page));// 当前页数。1,2,3…，从1开始
			args.put("city", Config.App.getCity(context));
			// fType is sent only for the festival type and only when the task was given one.
			if (type.equals(RemindType.FESTIVAL.getCode()) && fType != null) {
				args.put("fType", fType);
			}
			String response = HttpEngine.post("https://j.app.example/app/getCommonDataList.json",
					args);
			JSONObject json = new JSONObject(response);
			// optInt yields 0 when the key is absent; the end check beans.size() < 0 then never
			// holds, and the end footer appears only for an empty page.
			pNumber = json.optInt("pNumber");
			dataBean = RDataBean.getDataBean(context, json, type);
		} catch (JSONException e) {
			e.printStackTrace();
			// The JSON error is toasted here before it is rethrown as an AppException.
			AppException ae = AppException.json(e);
			ae.makeToast(context);
			// the callers fall back to the saved page, as when the request fails
			throw ae;
		}
		return dataBean;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		RDataBean data = (RDataBean) adapter.getDataByPosition(position);
		Intent intent = new Intent();
		intent.putExtra("data", data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void back(View view) {
		finish();
	}

	private PopupWindow showPopWindow() {
		PopupWindow pop = new PopupWindow(context);
		View contentView = View.inflate(context, R.layout.pop_add_remind, null);
		contentView.findViewById(R.id.btn_movie).setOnClickListener(this);
		contentView.findViewById(R.id.btn_star).setOnClickListener(this);
		contentView.findViewById(R.id.btn_category).setOnClickListener(this);
		pop.setContentView(contentView);
		pop.setFocusable(true);
		// A background drawable is set so the focusable, full-screen popup can be dismissed by
		// back or by touch.
		pop.setBackgroundDrawable(new ColorDrawable());
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.MATCH_PARENT);
		pop.showAsDropDown(titlebar);
		return pop;
	}

	@Override
	protected void onDestroy() {
		// dao stays null when onCreate returned early because no type was set.
		if (dao != null) {
			// closed on the executor that runs the load tasks, after any still running or queued
			AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					dao.closeDb();
				}
			});
		}
		super.onDestroy();
	}

	/**
	 * Each task inflates its own header and writes a new footer into the shared footerView field,
	 * replacing the footer an earlier task will later try to remove.
	 */
	private class LoadDataAsync extends AsyncTask<String, Integer, Object> {
		private String flag;
		private int page;
		private View headerView;

		private LoadDataAsync(String flag, int page) {
			super();
			this.flag = flag;
			this.page = page;
			headerView = View.inflate(context, R.layout.lv_header, null);
			footerView = View.inflate(context, R.layout.lv_footer, null);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (flag.equals(REFRESH)) {
				// a new list (another festival filter) is not at its end yet, and loads on from page 1
				if (endFooter != null) {
					slhlv.removeFooterView(endFooter);
				}
				// A new listener starts again from page 1 and clears the last-position tracking.
				slhlv.setOnScrollListener(new StickyScrollListener());
				slhlv.addHeaderView(headerView);
			} else if (flag.equals(LOAD_MORE)) {
				// This loading footer also counts as a footer, so no second load-more starts while
				// this one runs.
				slhlv.addFooterView(footerView);
			}
		}

		@Override
		protected Object doInBackground(String... params) {
			String fType = null;
			try {
				fType = params[0];
			} catch (Exception e) {
				e.printStackTrace();
			}
			Object result = null;
			switch (flag) {
			case REFRESH:
				result = refresh(fType);
				break;
			case LOAD_MORE:
				result = loadData(fType, page);
				break;
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object result) {
			// An empty refresh result keeps the previous adapter and rows. Load-more relies on an
			// adapter created by an earlier non-empty refresh.
			List<RDataBean> beans = (List<RDataBean>) result;
			switch (flag) {
			case REFRESH:
				if (!ArrayUtils.isEmpty(beans)) {
					adapter = new RemindAdapter(context, beans, remindBeans);
					slhlv.setAdapter(adapter);
				}
				break;
			case LOAD_MORE:
				if (!ArrayUtils.isEmpty(beans)) {
					adapter.addPageData(beans);
					adapter.notifyDataSetChanged();
				}
				break;
			}
			if (slhlv.getHeaderViewsCount() > 0 && headerView != null) {
				slhlv.removeHeaderView(headerView);
			}
			if (slhlv.getFooterViewsCount() > 0 && footerView != null) {
				slhlv.removeFooterView(footerView);
			}
			// With pNumber 10, a page of 7 rows adds the end footer and stops further loading; a
			// page of 10 leaves the list open.
			if (ArrayUtils.isEmpty(beans) || beans.size() < pNumber) {
				endFooter = View.inflate(context, R.layout.list_end, null);
				slhlv.addFooterView(endFooter);
			}
		}
	}

	private class RemindOnItemLongClickListener implements
			AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			RDataBean bean = (RDataBean) adapter.getDataByPosition(position);
			Intent intent = new Intent();
			intent.putExtra(IntentHelper.REMIND_DATA, bean);
			DataDialogActivity.start(context, intent);
			// Returns false, so the long press is not reported as consumed.
			return false;
		}
	}

	private String[] getTitles(String type) {
		String[] titles;
		switch (type) {
		case "1010":
			titles = getResources().getStringArray(R.array.movie_titles);
			break;
		case "1011":
			titles = getResources().getStringArray(R.array.tv_titles);
			break;
		case "1004":
			titles = getResources().getStringArray(R.array.festival_titles);
			break;
		default:
			// Types without a title array get a single entry holding their label.
			titles = new String[] { getNameByType(type) };
			break;
		}
		return titles;
	}

	private String getFType(int position) {
		return type.equals(RemindType.FESTIVAL.getCode()) ? position
						+ 1 + "" : "";
	}

	private class StickyScrollListener implements AbsListView.OnScrollListener {
		/**
		 * The page counter lives in the listener, so replacing the listener on refresh resets
		 * paging.
		 */
		private int lastVisiblePosition = 0, lastVisiblePositionY = 0,
				page = 1;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// Triggers only when scrolling stops with the adapter's last row visible. getCount
				// includes header and footer rows.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					View v = view.getChildAt(view.getChildCount() - 1);
					int[] location = new int[2];
					v.getLocationOnScreen(location);
					int x = location[0];
					int y = location[1];
					Log.e("x" + x, "y" + y);
					// Both the position and the screen y must differ from the last trigger, so
					// resting again at the same spot does not load the same page twice.
					if (view.getLastVisiblePosition() != lastVisiblePosition
							&& lastVisiblePositionY != y) {
						lastVisiblePosition = view.getLastVisiblePosition();
						lastVisiblePositionY = y;
						// A count below 1 means neither a loading footer nor the end footer is
						// attached.
						if (slhlv.getFooterViewsCount() < 1) {
							page += 1;
							new LoadDataAsync(LOAD_MORE, page)
									.execute(fType);
						}
						return;
					}
				}
				// reset the last position
				lastVisiblePosition = 0;
				lastVisiblePositionY = 0;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	}

}
