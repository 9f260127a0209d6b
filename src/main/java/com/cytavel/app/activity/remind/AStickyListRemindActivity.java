/*
 * Shows one type of remind in a sticky-header list, mixing reminds already saved in the local
 * content provider with pages of not-yet-added remind data fetched from the server. A CursorLoader
 * feeds the saved reminds, sorted by days until due, into the adapter, while BaseAsyncTask loads
 * server pages, caches them through dao and falls back to the cached page on failure. Scrolling to
 * the bottom requests the next page. A long press or the title bar's right button enters
 * multi-choice mode, where datas tracks the checked rows until they are saved as reminds or the
 * mode is left. The static type is shared by the loader query, the request parameters, the cache
 * and the title.
 */
package com.cytavel.app.activity.remind;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.activity.base.BaseRemindAdapter;
import com.cytavel.app.activity.base.BaseRemindSetActivity;
import com.cytavel.app.app.AppException;
import com.cytavel.app.app.Config.App;
import com.cytavel.app.bean.RDataBean;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.base.BaseBean;
import com.cytavel.app.bean.remind.PostResultBean;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.constant.Db;
import com.cytavel.app.task.ABaseAsyncTask;
import com.cytavel.app.task.RemindSaveTask;
import com.cytavel.app.util.ArrayUtils;
import com.cytavel.app.util.BeanUtils;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.util.time.TimeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public abstract class AStickyListRemindActivity extends BaseRemindSetActivity implements OnClickListener,
		OnItemClickListener, OnItemLongClickListener {

	/**
	 * Static, so all instances of every subclass read the same value. It is the loader's rType
	 * argument, the request's type parameter, the dao cache key and the title label key.
	 */
	protected static String type;
	private View headerView;
	private View footerView;
	protected StickyListHeadersListView list;
	protected StickyRemindAdapter adapter;
	protected HashMap<RDataBean, Boolean> numberSelected;
	private ImageButton btnRight;
	private Button btnMiddle;
	private CheckBox cbSelect;
	private View tabView;
	/**
	 * Keys are list positions and values the checked RDataBean rows. Its size drives the selected
	 * count, and its values are what addRemind saves.
	 */
	private Map<Integer, RDataBean> datas = new HashMap<Integer, RDataBean>();
	/**
	 * True only while exitMutiChoice replays clicks, so that onItemClick unchecks rows without
	 * changing datas while its key set is being iterated.
	 */
	private Boolean isExit = false;

	/*
	 * 方法已过时
	 */
	@Deprecated
	protected String getType() {
		return null;
	}

	@Override
	protected int setLayoutId() {
		return R.layout.common_remind;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		initLoader();
		numberSelected = new HashMap<RDataBean, Boolean>();
		// initView must come before anything that calls setMiddleBtnText, and the header and
		// footer must exist before initAdapter adds them to the list.
		initView();
		initheaderAndFooter();
		initAdapter(new ArrayList<RemindBean>());
		// Null params skip the header handling in requestData, so this only starts the page 1
		// task.
		requestData(1, null);
	}

	private void initLoader() {
		getSupportLoaderManager().initLoader(0, null, new LoaderCallbacks<Cursor>() {

			@Override
			public Loader<Cursor> onCreateLoader(int id, Bundle args) {
				// In LIKE, "_" matches any single character, so these patterns exclude every dId
				// that starts with s or t and has at least two characters, not only those with a
				// literal underscore.
				return new CursorLoader(mContext, Db.URI_REMIND, null, "rType = ? and isDelete = ? and billstatus = ? and dId not like ? and dId not like ?",
						new String[] { type, "0", "1", "s_%", "t_%" }, null);
			}

			@Override
			public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
				try {
					// If conversion or sorting throws, the stack trace is printed and the adapter
					// keeps its previous reminds.
					List<RemindBean> reminds = BeanUtils.getRemindBean(data);
					Collections.sort(reminds, new Comparator<RemindBean>() {
						@Override
						public int compare(RemindBean left, RemindBean right) {
							// Reminds are sorted by the day count from getDateBetweenInt, so one
							// due in 2 days comes before one due in 10; one without a next time or
							// day count goes last.
							Integer leftDays = TimeUtils.getDateBetweenInt(left.getRepeat(), left.getDateType() + "", left.getDate());
							Integer rightDays = TimeUtils.getDateBetweenInt(right.getRepeat(), right.getDateType() + "", right.getDate());
							if (left.getNextTs() == null || leftDays == null) {
								leftDays = Integer.MAX_VALUE;
							}
							if (right.getNextTs() == null || rightDays == null) {
								rightDays = Integer.MAX_VALUE;
							}
							// Collections.sort is stable, so reminds that tie, including all those
							// pushed to Integer.MAX_VALUE, keep their cursor order.
							return leftDays.compareTo(rightDays);
						}
					});
					adapter.setReminds(reminds);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onLoaderReset(Loader<Cursor> loader) {

			}
		});
	}

	/**
	 * 子类可重写以初始化搜索按钮
	 */
	protected void initSearch() {

	}

	/**
	 * When params are given for page 1, the loading header is shown again and the footer is reset
	 * to its loading text. With two items or fewer the footer is hidden first, because
	 * restoreFooter does not change visibility. Every call starts one task for the given page.
	 */
	protected void requestData(int page, Map<String, String> params) {
		if (params != null && page == 1) {
			try {
				list.addHeaderView(headerView, null, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (adapter.getCount() <= 2) {
				footerView.setVisibility(View.GONE);
			}
			restoreFooter();
		}
		new BaseAsyncTask(page).execute();
	}

	private void initView() {
		ImageButton btnLeft = (ImageButton) findViewById(R.id.ibtn_titlebar_left);
		btnLeft.setOnClickListener(this);
		btnRight = (ImageButton) findViewById(R.id.ibtn_titlebar_right);
		list = (StickyListHeadersListView) findViewById(R.id.slhlv);
		btnMiddle = (Button) findViewById(R.id.btn_titlebar_middle);
		// The list is not yet in multi-choice mode, so this shows the title rather than a count.
		setMiddleBtnText(0);
		initTitlebarMiddleButton(btnMiddle);
		btnRight.setOnClickListener(this);
		initSearch();
	}

	private void initheaderAndFooter() {
		headerView = View.inflate(mContext, R.layout.lv_header, null);
		footerView = View.inflate(mContext, R.layout.lv_footer, null);
	}

	private void initAdapter(List<RemindBean> reminds) {
		// The header is attached before setAdapter and removed right after, so the list starts
		// with only the footer. requestData and removeHeader later add or remove the header.
		list.addHeaderView(headerView, null, false);
		list.addFooterView(footerView, null, false);
		adapter = new StickyRemindAdapter(mContext, reminds);
		list.setOnItemLongClickListener(this);
		list.setOnItemClickListener(this);
		// The listener keeps its own page counter, separate from the page passed by init.
		list.setOnScrollListener(new ScrollBottomListener());
		list.setAdapter(adapter);
		list.removeHeaderView(headerView);
	}

	/**
	 * 默认让这个按钮不能点击
	 *
	 * @param middleButton
	 */
	protected void initTitlebarMiddleButton(Button middleButton) {
		middleButton.setClickable(false);
	}

	/**
	 * 没有特殊情况，设置为平常的Drawble（向下箭头）
	 *
	 * @param middleButton
	 */
	protected void setRightDrawable(Button middleButton) {
		Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_down);
		middleButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// These two buttons live in the tab stub, so their clicks only arrive after
		// intoMultiChoice has inflated it.
		case R.id.btn_add_remind:
			addRemind((Button) v);
			break;
		case R.id.btn_remind_ta:
			RemindType.setRemindTaListener(mContext, remind);
			break;
		case R.id.ibtn_titlebar_left:
			this.finish();
			break;
		case R.id.ibtn_titlebar_right:
			onClickTitlebarRightButton(v);
			break;
		}
	}

	private void addRemind(final Button btnAddRemind) {
		Collection<RDataBean> values = datas.values();
		// setRemindTimeParams turns the checked rows into RemindBeans for the current type. On a
		// successful save the button shows the added state and multi-choice ends with these beans
		// handed to the adapter.
		final List<RemindBean> beans = setRemindTimeParams(values, type);
		new RemindSaveTask(beans, this) {
			@Override
			protected void saveRemindSuccess() {
				btnAddRemind.setText("添加成功");
				btnAddRemind.setClickable(false);
				exitMutiChoice(beans);
			}

			@Override
			protected void postRemindSuccess() {
				// After a post, the success UI runs only when isPush is set.
				if (isPush) {
					saveRemindSuccess();
				}
			}
		}.execute();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Multi-choice starts only from a data row (RDataBean), not from a saved remind. Returning
		// true consumes the press, so no item click follows it.
		if (list.getWrappedList().getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE && list.getAdapter().getItem(position) instanceof RDataBean) {
			intoMultiChoice(position);
		}
		return true;
	}

	protected void intoMultiChoice(int position) {
		// The stub inflates once. Later entries reuse tabView and its listeners.
		if (tabView == null) {
			ViewStub vs = (ViewStub) findViewById(R.id.vs_tab);
			tabView = vs.inflate();
			cbSelect = (CheckBox) findViewById(R.id.cb_select_all);
			cbSelect.setText("全选");
			TextView tvBtnRemindTime = (TextView) findViewById(R.id.tv_btn_remind_time);
			Button btnAddRemind = (Button) findViewById(R.id.btn_add_remind);
			Button btnRemindTa = (Button) findViewById(R.id.btn_remind_ta);
			btnAddRemind.setOnClickListener(this);
			btnRemindTa.setOnClickListener(this);
			initRemindTime(tvBtnRemindTime, type);
			cbSelect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checkbox text doubles as its state. Select all checks and records every
					// adapter position, casting each item to RDataBean.
					if (cbSelect.getText().equals("全选")) {
						for (int i = 0; i < list.getAdapter().getCount(); i++) {
							list.setItemChecked(i, true);
							RDataBean bean = (RDataBean) list.getAdapter().getItem(i);
							datas.put(i, bean);
						}
						cbSelect.setText("全不选");
					} else {
						datas.clear();
						for (int i = 0; i < list.getAdapter().getCount(); i++) {
							list.setItemChecked(i, false);
							datas.remove(i);
						}
						cbSelect.setText("全选");
					}
					setMiddleBtnText(datas.size());
				}
			});

		}

		if (list.getWrappedList().getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE) {
			tabView.setVisibility(View.VISIBLE);
			// A tab reused after a save shows its add button again as the layout has it.
			Button btnAddRemind = (Button) findViewById(R.id.btn_add_remind);
			btnAddRemind.setText("添加提醒");
			btnAddRemind.setClickable(true);
			btnRight.setVisibility(View.GONE);
			cbSelect.setVisibility(View.VISIBLE);
			list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			if (-1 != position) {
				// The checked index is offset by the number of saved reminds. With 3 reminds and a
				// long press at position 5, index 2 is checked and used as the datas key, while
				// the stored bean is the item at position 5.
				int index = position - adapter.getReminds().size();
				list.setItemChecked(index, true);
				datas.put(position - adapter.getReminds().size(), (RDataBean) list.getAdapter().getItem(position));
			} else {
				// Entered from the title button (position -1), nothing is pre-checked and a hint
				// toast is shown instead.
				UIHelper.toastMessage(mContext, "轻触可多选");
			}
			adapter.setIsMultiChoice(true, null);

		}
		setMiddleBtnText(list.getCheckedItemCount());
	}

	/**
	 * 点击标题栏右侧按钮时进入多选模式
	 *
	 * @param v
	 */
	protected void onClickTitlebarRightButton(View v) {
		intoMultiChoice(-1);
	}

	/**
	 * Triggers when scrolling stops with the last row visible. The count includes the footer, so
	 * with 20 rows plus the footer, count is 21 and last visible position 20 requests page 2. Each
	 * later stop at the bottom increments the page again.
	 */
	private class ScrollBottomListener implements OnScrollListener {

		private int page = 1;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_FLING:
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			case OnScrollListener.SCROLL_STATE_IDLE:
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					page++;
					requestData(page, null);
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ListView realList = list.getWrappedList();
		if (realList.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
			// In multi-choice mode a click toggles the row keyed by its raw position. Otherwise it
			// opens a detail screen.
			if (datas.containsKey(position)) {
				list.setItemChecked(position, false);
				if (!isExit)
					datas.remove(position);
			} else {
				list.setItemChecked(position, true);
				if (!isExit)
					datas.put(position, (RDataBean) list.getAdapter().getItem(position));
			}
			setMiddleBtnText(datas.keySet().size());
		} else {
			startDetailRemindActivity(position);
		}
	}

	/**
	 * 多选模式下显示已选数目，否则显示标题
	 *
	 * @param size
	 */
	protected void setMiddleBtnText(int size) {
		if (list.getWrappedList().getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
			// Below one item it asks the user to pick. exitMutiChoice passes -1 only after setting
			// CHOICE_MODE_NONE, so the title branch runs instead.
			btnMiddle.setText(size < 1 ? "请选择条目" : "已选" + size + "个条目");
		} else {
			btnMiddle.setText(setTitleText());
		}
	}

	/**
	 * 这个方法实际在setMiddleBtnText中调用。
	 *
	 * @return
	 */
	@Override
	protected String setTitleText() {
		return RemindType.getLabel(type);
	}

	private void startDetailRemindActivity(int position) {
		// Saved reminds open the added-detail screen and data rows open the not-added one. Any
		// other item type does nothing.
		BaseBean bean = (BaseBean) list.getAdapter().getItem(position);
		if (bean instanceof RemindBean) {
			AddedRemindDetailActivity.start(mContext, (RemindBean) bean);
		} else if (bean instanceof RDataBean) {
			NotAddedRemindDetailActivity.start(mContext, (RDataBean) bean);
		}
	}

	@Override
	public void onBackPressed() {
		if (list.getWrappedList().getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
			exitMutiChoice(null);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * @param reminds
	 *            退出多选时传给adapter的RemindList；没有reminds时，传入null即可
	 */
	private void exitMutiChoice(Collection<RemindBean> reminds) {
		// Each selected position is clicked again with isExit set, which unchecks it through
		// onItemClick without editing datas during the loop. Choice mode is reset before
		// setMiddleBtnText so that the title is shown.
		isExit = true;
		Set<Integer> positions = datas.keySet();
		for (Integer i : positions) {
			list.getWrappedList().performItemClick(list.getAdapter().getView(i, null, null), i, list.getAdapter().getItemId(i));
		}
		tabView.setVisibility(View.GONE);
		datas.clear();
		list.setChoiceMode(ListView.CHOICE_MODE_NONE);
		setMiddleBtnText(-1);
		btnRight.setVisibility(View.VISIBLE);
		cbSelect.setVisibility(View.GONE);
		isExit = false;
		adapter.setIsMultiChoice(false, reminds);
	}

	private void restoreFooter() {
		// Only the spinner and text are reset. Visibility is left to the caller.
		footerView.findViewById(R.id.pb_footer).setVisibility(View.VISIBLE);
		((TextView) footerView.findViewById(R.id.tv_footer)).setText("正在加载");
	}

	/**
	 * 如果应用有区别地添加页面，可以重写这个父类的方法
	 * 
	 * @param adapter
	 * @param beans
	 */
	protected void setAdapter(BaseRemindAdapter adapter, List<RDataBean> beans) {
		// By default each page is appended to what the adapter already holds.
		adapter.addPageData(beans);
	}

	/**
	 * 请求列表数据时使用的参数
	 * 
	 * @return
	 */
	protected abstract Map<String, String> getRequestParams();

	protected class BaseAsyncTask extends ABaseAsyncTask {
		private int page;
		/**
		 * Read from the response. A task that falls back to local data keeps 0, so the size check
		 * never marks the last page then.
		 */
		private int pNumber;

		protected BaseAsyncTask(int page) {
			this.page = page;
		}

		@Override
		protected Map<String, String> setParams() {
			// The subclass map gets uid, type and pn written over any existing entries. city is
			// added only when missing or empty.
			Map<String, String> args = getRequestParams();
			args.put("uid", App.getUid());
			args.put("type", type);
			args.put("pn", String.valueOf(page));
			if (StringUtils.isEmpty(args.get("city")))
				args.put("city", App.getCity(mContext));
			return args;
		}

		@Override
		protected String setUrl() {
			return "https://api.remind.example/app/getCommonDataList.json";
		}

		@Override
		protected void onPostResultData(PostResultBean data) {
			if (data.isRetOk()) {
				// Results are shown before they are cached. Page 1 first clears the cached data of
				// this type, so the cache restarts with the fresh first page.
				pNumber = data.getJson().optInt("pNumber");
				List<RDataBean> beans = RDataBean.getDataBean(mContext, data.getJson(), type);
				onPostSuccess(beans, false);
				if (page == 1) {
					dao.clearDataByType(type);
				}
				dao.saveToRData(beans, page);
			} else {
				// A response that is not OK takes the same local fallback as a failed request.
				postFailure(null);
			}
		}

		@Override
		protected boolean showFailureMakeToast() {
			// The base task shows no failure toast, since onPostSuccess shows its own messages for
			// page 1.
			return false;
		}

		@Override
		protected void postFailure(AppException e) {
			List<RDataBean> beans = dao.findRDataByPage(type, page);
			onPostSuccess(beans, true);
		}

		private void onPostSuccess(List<RDataBean> beans, boolean isLocalData) {
			removeHeader();
			if (ArrayUtils.isEmpty(beans)) {
				// With nothing to show, the adapter gets an empty page and the footer switches to
				// its no-more text. The network toast appears only for local page 1.
				if (isLocalData && page == 1)
					UIHelper.toastMessage("亲，网络不稳定！请稍后重试");
				setAdapter(adapter, new ArrayList<RDataBean>());
				changToNoDataFooter();
			} else {
				onPostSuccess(adapter, beans);
				if (isLocalData && page == 1)
					UIHelper.toastMessage("亲，网络不稳定！正在为您显示本地数据");
				// A short page is taken as the last one. For example, pNumber 20 with 12 beans
				// shows the no-more footer.
				if (beans.size() < pNumber) {
					changToNoDataFooter();
				}
			}
		}

		private void changToNoDataFooter() {
			footerView.setVisibility(View.VISIBLE);
			footerView.findViewById(R.id.pb_footer).setVisibility(View.GONE);
			((TextView) footerView.findViewById(R.id.tv_footer)).setText("暂无更多");
		}

		private void removeHeader() {
			// The header is removed only if requestData re-added it.
			if (list.getHeaderViewsCount() > 0)
				list.removeHeaderView(headerView);
		}

		private void onPostSuccess(BaseRemindAdapter adapter, List<RDataBean> beans) {
			setAdapter(adapter, beans);
			footerView.setVisibility(View.VISIBLE);
		}

	}

}
