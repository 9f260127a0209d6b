/*
 * Shows the detail page for a shared remind and lets the user add it, forward it to someone else
 * or share it. init takes the bean from setData. An RDataBean is wrapped in a new RemindBean, and
 * the original is kept in data for the forward button. initRemindLayout fills the header from
 * local fields, then BaseLoadData fetches extra data in the background. On success it updates the
 * count, memo, content and a list of links, and writes the memo back through dao. The add button
 * saves the remind with RemindSaveTask and disables itself once the save succeeds.
 */
package com.cytavel.app.activity.base;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.activity.remind.RemindType;
import com.cytavel.app.adapter.RemindDetailAdapter;
import com.cytavel.app.app.AppException;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.ErrorBean;
import com.cytavel.app.bean.MovieDetailBean;
import com.cytavel.app.bean.RDataBean;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.Urls;
import com.cytavel.app.bean.base.BaseBean;
import com.cytavel.app.common.HttpEngine;
import com.cytavel.app.common.ImageEngine;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.common.share.ShareHelper;
import com.cytavel.app.task.RemindSaveTask;
import com.cytavel.app.util.ArrayUtils;
import com.cytavel.app.util.BeanUtils;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.util.time.TimeUtils;
import com.cytavel.app.view.ListView4ScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:提醒详情的基类,主要是设置对外展示的提醒详情数据(统计在一起的提醒)
 */
public abstract class ARemindDetailActivity extends BaseRemindSetActivity
		implements View.OnClickListener {

	private TextView tvName;
	private ImageView ivIcon;
	private TextView tvDay;
	private TextView tvContent;
	private TextView tvCount;
	private View tvMemoParent;
	private ListView lvRemind;
	private Button btnAddRemind;
	private View lvsvParent;
	private BaseBean data;
	protected String type;
	private View viewCount;

	@Override
	protected int setLayoutId() {
		return R.layout.common_remind_detail;
	}

	@Override
	protected String setTitleText() {
		return "提醒详情";
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		init(setData());
	}

	/**
	 * Data that is not an RDataBean must be a RemindBean, or the cast throws ClassCastException.
	 */
	protected void init(BaseBean data) {
		this.data = data;
		if (data instanceof RDataBean) {
			remind = new RemindBean((RDataBean) data);
		} else {
			remind = (RemindBean) data;
		}
		initView();
	}

	private void initView() {
		lvsvParent = findViewById(R.id.view_lvsv);

		initHeader();

		findViewById(R.id.ibtn_titlebar_right).setOnClickListener(this);

		btnAddRemind = (Button) findViewById(R.id.btn_add_remind);
		btnAddRemind.setOnClickListener(this);

		Button btnRemindTa = (Button) findViewById(R.id.btn_remind_ta);
		btnRemindTa.setOnClickListener(this);

		tvMemoParent = findViewById(R.id.view_memo);
		lvRemind = (ListView4ScrollView) findViewById(R.id.lvsv_remind);

		// type has to be set before initRemindLayout, because that method starts BaseLoadData and
		// setParams reads type.
		type = remind.getRType();
		initRemindLayout(remind);
		initRemindTime((TextView) findViewById(R.id.tv_btn_remind_time), type);

	}

	protected void initHeader() {
		tvName = (TextView) findViewById(R.id.tv_name);
		tvContent = (TextView) findViewById(R.id.tv_content);
		tvDay = (TextView) findViewById(R.id.tv_day);
		tvCount = (TextView) findViewById(R.id.tv_count);
		ivIcon = (ImageView) findViewById(R.id.iv_icon);
		viewCount = findViewById(R.id.view_count);
	}

	protected void initRemindLayout(RemindBean bean) {
		remind = bean;
		tvName.setText(bean.getFullName());
		tvContent.setText(bean.getContent());
		setCount(bean.getCount());
		// A stored day-difference string is preferred; when it is empty, it is recomputed from
		// repeat, date type and date. The day layout is made visible only when TimeUtils yields a
		// number; otherwise it is left as it is.
		String dateBettween = bean.getDateBettween();
		if (StringUtils.isEmpty(dateBettween)) {
			dateBettween = TimeUtils.getDateBetweenStr(bean.getRepeat(),
					bean.getDateType(), bean.getDate());
		}

		Integer dateBettweenInt = TimeUtils.getDateBetweenInt(dateBettween);
		if (dateBettweenInt != null) {
			findViewById(R.id.layout).setVisibility(View.VISIBLE);
			tvDay.setText(dateBettweenInt + "");
		}
		// The local memo is shown first; BaseLoadData may replace it with the server's memo later.
		if (!StringUtils.isEmpty(remind.getDetContent())) {
			tvMemoParent.setVisibility(View.VISIBLE);
			TextView tvMemo = (TextView) tvMemoParent.findViewById(R.id.tv_memo);
			tvMemo.setText(remind.getDetContent());
		}

		if (remind.getIsTa() == 1) {
			// This badge view may be absent from a layout, hence the null check.
			View ivIconTa = findViewById(R.id.iv_icon_ta);
			if (ivIconTa != null) {
				ivIconTa.setVisibility(View.VISIBLE);
			}
		}

		ImageEngine.loadImage(bean.getIcon(), ivIcon);
		// Extra data is requested by DId; the remind's own id travels separately as rId in
		// setParams.
		new BaseLoadData(bean.getDId()).execute();
	}

	/**
	 * The count view is only ever shown, never hidden, so an empty count leaves its current state
	 * unchanged.
	 */
	private void setCount(String count) {
		if (!StringUtils.isEmpty(count)) {
			viewCount.setVisibility(View.VISIBLE);
			tvCount.setText(count);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_remind:
			onClickAddRemindButton();
			break;
		case R.id.btn_remind_ta:
			// When the page was built from an RDataBean, the original data is converted with
			// BeanUtils rather than reusing the wrapped remind.
			RemindType.setRemindTaListener(mContext, data instanceof RDataBean
					? BeanUtils.toRemindBean((RDataBean) data) : remind);
			break;
		case R.id.ibtn_titlebar_right:
			onClickRightButton(v);
			break;
		default:
			break;
		}

	}

	@Override
	public void onClickRightButton(View v) {
		showShare();
	}
	
	private void showShare() {
		
		String fullName = remind.getFullName();
		// "提醒" is appended only when missing, so a name such as X becomes "X提醒" and is never
		// doubled.
		if (!fullName.contains("提醒")) {
			fullName = fullName + "提醒";
		}
		String content = "我在#云提醒#，添加了" + fullName
				+ "，小伙伴们快来下载体验一下吧！http://remindapp.example";
		ShareHelper.showShareSdk(this, content);
		
	}

	private void onClickAddRemindButton() {
		// Time settings are applied to remind before the save task reads it.
		setRemindTimeParams(remind);
		new RemindSaveTask(remind, mContext) {

			@Override
			protected void postRemindSuccess() {
				// Success relabels the button and stops further clicks, so the same remind is not
				// added twice from this page.
				btnAddRemind.setText("添加成功");
				btnAddRemind.setClickable(false);
			}
		}.execute();
	}

	/**
	 * 设置数据
	 */
	protected abstract BaseBean setData();

	/**
	 * @description:用于加载除有的数据,在listview底部的数据
	 */
	private class BaseLoadData extends AsyncTask<Object, Integer, Object> {

		private String id;

		private BaseLoadData(String id) {
			this.id = id;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			Map<String, String> requestParams = setParams(id);
			Object bean = null;
			try {
				String response = HttpEngine.post("https://j.remindapp.example/app/getCommonData.json",
						requestParams);
				JSONObject json = new JSONObject(response);
				if (StringUtils.isEmpty(json.optString("error"))) {
					bean = new MovieDetailBean(json);
				} else {
					bean = new ErrorBean(json);
				}
			} catch (AppException | JSONException e) {
				e.printStackTrace();
			}
			return bean;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result instanceof MovieDetailBean) {
				MovieDetailBean bean = (MovieDetailBean) result;
				String memo = bean.getMemo();
				String content = bean.getContent();
				setCount(bean.getCount());
				if (!StringUtils.isEmpty(memo)) {
					// The memo block may already be visible from local data, so it is only
					// switched on when hidden.
					if (tvMemoParent.getVisibility() != View.VISIBLE) {
						tvMemoParent.setVisibility(View.VISIBLE);
					}
					TextView tvMemo = (TextView) tvMemoParent
							.findViewById(R.id.tv_memo);
					tvMemo.setText(memo);
					// Stores the fetched memo against the remind's DId and type, so later local
					// loads show it.
					dao.updateRemindDetContent(memo, remind.getDId(),
							remind.getRType());
				}
				if (!StringUtils.isEmpty(content)) {
					tvContent.setText(bean.getContent());
				}
				ArrayList<Urls> urls = bean.getUrls();
				if (!ArrayUtils.isEmpty(urls)) {
					lvsvParent.setVisibility(View.VISIBLE);
					lvRemind.setAdapter(new RemindDetailAdapter(mContext, urls));
				}

				// The position indexes bean.getUrls(), the same list given to the adapter.
				lvRemind.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String url = bean.getUrls().get(position).getUrl();
						if (!StringUtils.isEmpty(url)) {
							// Only addresses containing an http or https scheme are opened with a
							// viewer intent. Anything else, such as a bare domain, shows a toast
							// with the address.
							if (url.contains("http://") || url.contains("https://")) {
								Intent intent = new Intent(
										Intent.ACTION_VIEW, Uri.parse(url));
								mContext.startActivity(intent);
							} else {
								UIHelper.toastMessage(mContext,
										"url地址不合法:" + url);
							}
						}
					}
				});

			} else if (result instanceof ErrorBean) {
				UIHelper.toastMessage(mContext, ((ErrorBean) result).getError());
			}
		}

	}

	/**
	 * Builds the request for BaseLoadData. rId is added only when remind is set; type comes from
	 * the field set in initView.
	 */
	protected Map<String, String> setParams(String id) {
		Map<String, String> params = new HashMap<>();
		params.put("uid", Config.App.getUid());
		params.put("type", type);
		params.put("id", id);
		params.put("city", Config.App.getCity());
		if (remind != null) {
			params.put("rId", remind.getId());
		}
		return params;
	}
}
