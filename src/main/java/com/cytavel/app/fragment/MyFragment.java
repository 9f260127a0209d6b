/*
 * Builds the "me" page: an account header, an unread-message badge, the remind count and rows that
 * open other screens. The header depends on isLogin, which is set only through the constructor.
 * When logged in, it shows the name, account and coin amount from the "user" preferences.
 * Otherwise it shows a row that opens login. onAttach requires the host to implement
 * FragmentCallback, and the host can call flushCount to refresh the count once the view exists.
 */
package com.cytavel.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.activity.HistoryRemindManagerActivity;
import com.cytavel.app.activity.MyCoinActivity;
import com.cytavel.app.activity.MyDataActiviy;
import com.cytavel.app.activity.MyMessageActivity;
import com.cytavel.app.activity.MySettingActivity;
import com.cytavel.app.activity.RemindManagerActivity;
import com.cytavel.app.activity.my.HelpActivity;
import com.cytavel.app.app.Config;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.util.UIDataUtil;

/**
 * 我，主页
 */
public class MyFragment extends Fragment implements View.OnClickListener {
	private Context mContext;
	private TextView tvNewsCount;
	private TextView tvRemindCount;
	/**
	 * Defaults to false, so the deprecated no-argument constructor always gives the logged-out
	 * header.
	 */
	private boolean isLogin = false;
	
	private FragmentCallback mListener;

	@Deprecated
	public MyFragment() {
		super();
	}
	
	@SuppressLint("ValidFragment")
	public MyFragment(boolean isLogin) {
		super();
		this.isLogin = isLogin;
	}

	@Override
	public void onAttach(Activity activity) {
		// A host that is not a FragmentCallback fails here with an IllegalArgumentException
		// wrapping the ClassCastException, before super.onAttach runs.
		try {
			mListener = (FragmentCallback) activity;
		} catch (Exception e) {
			throw new IllegalArgumentException("必须实现IFragment接口", e);
		}
		super.onAttach(activity);
		mContext = activity;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		initView(view);
	}

	private void initView(View view) {
		FrameLayout myDataLogin = (FrameLayout) view.findViewById(R.id.layout_data_login);
		FrameLayout mySetting = (FrameLayout) view.findViewById(R.id.layout_setting);
		mySetting.setOnClickListener(this);
		FrameLayout layoutHistory = (FrameLayout) view.findViewById(R.id.layout_history);
		layoutHistory.setOnClickListener(this);
		FrameLayout layoutMessage = (FrameLayout) view.findViewById(R.id.layout_message);
		layoutMessage.setOnClickListener(this);
		FrameLayout layoutCoin = (FrameLayout) view.findViewById(R.id.layout_coin);
		layoutCoin.setOnClickListener(this);
		FrameLayout layoutHelp = (FrameLayout) view.findViewById(R.id.layout_help);
		layoutHelp.setOnClickListener(this);
		FrameLayout layoutManager = (FrameLayout) view.findViewById(R.id.layout_manager);
		layoutManager.setOnClickListener(this);
		FrameLayout myDataUnlogin = (FrameLayout) view.findViewById(R.id.layout_data_unlogin);
		TextView tvNameAndAccount = (TextView) view.findViewById(R.id.tv_name_account);
		TextView tvYunAmount = (TextView) view.findViewById(R.id.tv_yun_amount);
		tvRemindCount = (TextView) view.findViewById(R.id.tv_remind_count);
		
		// Exactly one of the two header layouts is made visible and clickable.
		if (isLogin) {
			SharedPreferences sp = Config.getSharedPreferences(mContext, "user");
			String name = sp.getString("name", "");
			// The account shown is the stored mobile number, or the email when no mobile number is
			// saved.
			String account = Config.getConfig(mContext, "user", "mobile");
			if (StringUtils.isEmpty(account)){
				account = Config.getConfig(mContext, "user", "email");
			}
			String yunAmount = sp.getString("yun_amount", "0");
			myDataLogin.setVisibility(View.VISIBLE);
			myDataLogin.setOnClickListener(this);
			// With name "A" and account "B" this shows "A，B"; with no name it shows just "B".
			tvNameAndAccount.setText(StringUtils.isEmpty(name) ? "" + account : name + "，" + account);
			// The coin count defaults to "0", which is shown as "0个".
			tvYunAmount.setText(yunAmount + "个");
			myDataUnlogin.setVisibility(View.GONE);
		} else {
			myDataUnlogin.setVisibility(View.VISIBLE);
			myDataLogin.setVisibility(View.GONE);
			myDataUnlogin.setOnClickListener(this);
		}

		tvNewsCount = (TextView) view.findViewById(R.id.tv_news_count);
		String newsCount = Config.getSharedPreferences(mContext, "user")
				.getString("news_count", "0");
		// The badge shows only for a stored count other than "0"; a missing count is read as "0".
		if ("0".equals(newsCount)) {
			tvNewsCount.setVisibility(View.GONE);
		} else {
			tvNewsCount.setVisibility(View.VISIBLE);
			tvNewsCount.setText(newsCount);
		}
		
		// A count of 3 reads "(3个)".
		tvRemindCount.setText("("+(UIDataUtil.getBdRemindCount(mContext))+"个)");
	}

	/**
	 *  刷新提醒数量
	 */
	public void flushCount(){
		// Refreshes only the remind count. Any exception, such as tvRemindCount still being null
		// before the view is created, is printed and ignored.
		try{
			tvRemindCount.setText("("+(UIDataUtil.getBdRemindCount(mContext))+"个)");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_data_login:
			UIHelper.startActivity(mContext, MyDataActiviy.class);
			break;
		// Only the logged-out header has this listener, so this branch opens login.
		case R.id.layout_data_unlogin:
			UIHelper.showLoginActivity(mContext);
			break;
		case R.id.layout_coin:
			UIHelper.startActivity(mContext, MyCoinActivity.class);
			break;
		case R.id.layout_message:
			// Hides the badge and stores "0" before opening messages, so the badge stays hidden
			// when the page is built again.
			tvNewsCount.setVisibility(View.GONE);
			Config.saveConfig(mContext, "user", "news_count", "0");
			UIHelper.startActivity(mContext, MyMessageActivity.class);
			break;
		case R.id.layout_manager:
			UIHelper.startActivity(mContext, RemindManagerActivity.class);
			break;
		case R.id.layout_history:
			UIHelper.startActivity(mContext, HistoryRemindManagerActivity.class);
			break;
		case R.id.layout_help:
			HelpActivity.start(mContext);
			break;
		case R.id.layout_setting:
			UIHelper.startActivity(mContext, MySettingActivity.class);
			break;
		default:
			break;
		}
	}
}
