/*
 * Lists stars from a paged web endpoint filtered by the static type, lets the user search them,
 * and adds a reminder when a star is checked. HttpTask fetches one page at a time. Page 1 builds a
 * fresh StarAdapter and installs a scroll listener that fetches the following pages when the
 * footer comes into view, and later pages append to that adapter. Every text change fires a page-1
 * request with the keyword, and the first edit snapshots the unfiltered data so that an empty box
 * can restore it. Checking an item runs SaveStarTask, which saves the returned reminder and marks
 * the position as selected. type and title are static and must be set through start before the
 * activity is created.
 */
package com.cytavel.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.activity.base.BaseRemindActivity;
import com.cytavel.app.adapter.StarAdapter;
import com.cytavel.app.app.AppException;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RDataBean;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.remind.PostResultBean;
import com.cytavel.app.common.HttpEngine;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.task.ABaseAsyncTask;
import com.cytavel.app.util.BeanUtils;
import com.cytavel.app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarRemindActivity extends BaseRemindActivity implements StarAdapter.CallBack {
	private View footview;
	private ListView lvStar;
	private StarAdapter adapter=null;
	/**
	 * Positions saved during this screen's life, created on the first successful save. The whole
	 * list is handed to the adapter after each save.
	 */
	private List<Integer> selectedPosList=null;
	/**
	 * The snapshot of the unfiltered list, taken only once because isFirstSearch turns false after
	 * the first edit.
	 */
	private List<RDataBean> firstSearchData=null;
	private boolean isFirstSearch=true;
	
	private static String type;
	private static String title;
	@Override
	protected int setLayoutId() {
		return R.layout.add_movie_remind_star;
	}
	
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		initView();
		
		// The initial load: page 1 with no keyword.
		new HttpTask(1).execute();
	}
	
	private void initView(){
		lvStar=(ListView) findViewById(R.id.lv_star);
		
		// The footer is attached before any adapter exists. It toggles between a progress bar with
		// loading text and a "no more" text.
		footview=View.inflate(mContext, R.layout.lv_footer, null);
		lvStar.addFooterView(footview);
		
		EditText etSearch=(EditText) findViewById(R.id.et_search);
		
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke starts its own page-1 request, and each response builds a new
				// adapter, so the request that finishes last decides the list. An empty string
				// adds no search parameter, which makes the request the same as the initial load.
				new HttpTask(s.toString(), 1).execute();
				// The saved snapshot is added to the current adapter straight away, before the
				// keyword-free request returns.
				if(StringUtils.isEmpty(s) && adapter!=null) 
					adapter.addData(firstSearchData);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// keep the unfiltered list once so it can be restored when the search is cleared
				if( adapter!=null && isFirstSearch) {
					firstSearchData=adapter.getData();
					adapter.clearData();
					isFirstSearch=false;
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	private class HttpTask extends AsyncTask<String, Void, Object>{
		private int  page;
		private String search;
		
		private HttpTask(int page){
			this(null, page);
		}
		
		private HttpTask(String search,int page){
			this.search=search;
			this.page=page;
			// The constructor runs on the thread that creates the task, so the footer switches to
			// loading before the request starts.
			setFooterWhenHasData();
		}
		
		@Override
		protected Object doInBackground(String... params) {
			Map<String, String> map=new HashMap<>();
			// pn carries the page number, and type is whatever start last stored.
			map.put("uid", Config.App.getUid());
			map.put("type", type);
			map.put("pn", String.valueOf(page));
			if(!StringUtils.isEmpty(search)) map.put("search", search);
			JSONObject js=null;
			try {
				String jsonStr = HttpEngine.post("https://api.remind-host.example/app/getCommonStar.json", map);
				js=new JSONObject(jsonStr);
			} catch (AppException | JSONException e) {
				e.printStackTrace();
			}
			// Stays null when the post or the JSON parse fails, and onPostExecute treats null as a
			// load error.
			return js;
		}

		@Override
		protected void onPostExecute(Object object) {
			super.onPostExecute(object);
			List<RDataBean> beans=null;
			JSONObject js=null;
			if(object!=null){
				js=(JSONObject) object;
				String errorMsg = js.optString("error");
				// A non-empty "error" field is shown as a toast and the footer is removed. Only an
				// empty one leads to parsing "data".
				if(StringUtils.isEmpty(errorMsg)){
					JSONArray jsonArr = js.optJSONArray("data");
					
					beans=BeanUtils.getBeans(jsonArr, RDataBean.class);
					
					footview.setVisibility(View.VISIBLE);
					
					// Page 1 replaces both the adapter and the scroll listener, so a new search
					// starts paging over. The footer is set to "no more" straight after this first
					// page.
					if(page==1){
						adapter=new StarAdapter(mContext, beans);
						adapter.setCallBack(StarRemindActivity.this);
						lvStar.setAdapter(adapter);
						lvStar.setOnScrollListener(new AbsListView.OnScrollListener() {
							public int lastVisibleIndex;
							
							@Override
							public void onScrollStateChanged(AbsListView view,int scrollState) {
								// footer reached: load the next page
								if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == adapter.getCount()) {
									page++;
									new HttpTask(search,page).execute();
								}
							}
							@Override
							public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount,
									int totalItemCount) {
								// For example, a first visible index of 12 with 9 visible views
								// gives 20.
								lastVisibleIndex = firstVisibleItem + visibleItemCount -1;
							}
						});
						setFooterWhenNoData();
						
						this.cancel(true);
					}else{
						// An empty later page only switches the footer to "no more". The counter
						// has already advanced, so the next scroll to the footer requests the page
						// after it.
						if(beans.isEmpty()){
							setFooterWhenNoData(); 
						}else{
							adapter.addData(beans);
						}
					}
				}else{
					UIHelper.toastMessage(mContext, errorMsg);
					// On an error the footer is detached, and later pages cannot be reached by
					// scrolling until a new page 1 re-adds content.
					lvStar.removeFooterView(footview);
					this.cancel(true);
				}
			}else{
				UIHelper.toastMessage(mContext, "数据载入出错");
				lvStar.removeFooterView(footview);
				this.cancel(true);
			}
		}
		
		private void setFooterWhenNoData(){
			TextView tvFooter = (TextView) footview.findViewById(R.id.tv_footer);
			footview.findViewById(R.id.pb_footer).setVisibility(View.GONE);
			tvFooter.setText(getString(R.string.loading_no_more));
		}
		
		private void setFooterWhenHasData(){
			TextView tvFooter = (TextView) footview.findViewById(R.id.tv_footer);
			footview.findViewById(R.id.pb_footer).setVisibility(View.VISIBLE);
			tvFooter.setText(getString(R.string.loading));
		}
	}

	@Override
	public void onChecked(CompoundButton buttonView, RDataBean bean,int position) {
		// Only the star's id and the row position are kept; the button is not stored by the task.
		new SaveStarTask(bean.getId(), buttonView,position).execute();
	}
	
	private class SaveStarTask extends ABaseAsyncTask{
		private String id;
		private int position;
		private SaveStarTask(String id, CompoundButton btn,int pos){
			this.id=id;
			this.position=pos;
		}
		@Override
		protected Context isShowDialog() {
			return StarRemindActivity.this.mContext;
		}
		
		@Override
		protected Map<String, String> setParams() {
			Map<String, String> map=new HashMap<>();
			map.put("id", id);
			map.put("type", type);
			return map;
		}
		
		@Override
		protected String setUrl() {
			return "https://api.remind-host.example/app/saveCommonStar.json";
		}
		
		@Override
		protected void onPostResultData(PostResultBean data) {
			// Only the first returned reminder is saved, through the base class's dao.
			List<RemindBean> remindBeans = data.getBeans(RemindBean.class);
			dao.saveToRemind(remindBeans.get(0));
			
			if(selectedPosList==null) selectedPosList=new ArrayList<>();
			selectedPosList.add(position);
			// The adapter gets the accumulated list, so earlier selections stay marked.
			adapter.setSelectedPositionList(selectedPosList);
			UIHelper.toastMessage("添加提醒成功");
		}
	}
	
	public static void start(Context context, String type, String title) {
		// Stored statically because the intent carries no extras; setTitleText and both tasks read
		// these values.
		StarRemindActivity.type = type;
		StarRemindActivity.title = title;
		Intent intent = new Intent(context, StarRemindActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected String setTitleText() {
		// Returns the title that start last stored.
		return title;
	}
}
