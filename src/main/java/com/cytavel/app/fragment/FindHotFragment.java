/*
 * Fetches popular reminds for the user's city from the server and lists them with sticky headers.
 * Creating the view looks up the list and empty-text views, then posts the city and uid. toRemind
 * turns the JSON reply into RDataBean objects. An empty result shows the empty text. Otherwise
 * setAdapter installs the adapter and a click handler that opens the detail screen for the tapped
 * bean.
 */
package com.cytavel.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cytavel.app.R;
import com.cytavel.app.activity.remind.NotAddedRemindDetailActivity;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RDataBean;
import com.cytavel.app.common.HttpEngine;
import com.cytavel.app.fragment.adapter.FindHotAdapter;
import com.cytavel.app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FindHotFragment extends Fragment {

	private StickyListHeadersListView slhlv;
	private TextView tvEmpty;
	/**
	 * Host activity kept from onAttach, used by the adapter and for starting the detail screen.
	 */
	private Activity context;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.find_hot_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		initView(view);
		super.onViewCreated(view, savedInstanceState);
	}
	
	private void initView(View view) {
		slhlv = (StickyListHeadersListView) view.findViewById(R.id.slhlv);
		tvEmpty = (TextView) view.findViewById(R.id.tv_empty);
		
		initRDate();
	}

	private void initRDate() {
		RequestParams params = new RequestParams();
		// With no stored city, the request asks for the nationwide list, sent as 全国.
		String city = Config.App.getCity();
		if (StringUtils.isEmpty(city)) {
			city = "全国";
		}
		params.put("city", city);
		params.put("uid", Config.App.getUid());

		// The screen changes only on a successful JSON-object reply, and the views are touched
		// inside this callback.
		HttpEngine.post("app/getHotRemind.json", params, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				final List<RDataBean> beans = toRemind(response);
				if (beans.isEmpty()) {
					tvEmpty.setVisibility(View.VISIBLE);
				} else {
					tvEmpty.setVisibility(View.GONE);
					setAdapter(beans);
				}
			}
		});

	}
	
	private void setAdapter(final List<RDataBean> data) {
		// The click position indexes straight into the list the adapter shows, so both must stay
		// the same list.
		slhlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NotAddedRemindDetailActivity.start(context, data.get(position));
			}
		});
        FindHotAdapter<RDataBean> adapter = new FindHotAdapter<>(context, data);
        slhlv.setAdapter(adapter);
	}
	
	/**
	 * Returns null for a null reply and an empty list when data is missing or empty. Otherwise it
	 * returns one bean per array entry.
	 */
	private List<RDataBean> toRemind(JSONObject json) {
		List<RDataBean> reminds = null;
		if (json != null) {
			// 80 is only an initial capacity; longer arrays still fit.
			reminds = new ArrayList<>(80);
			String picPre = json.optString("picPre");
			JSONArray jsonArray = json.optJSONArray("data");
			if (jsonArray == null || jsonArray.length() == 0) {
				return reminds;
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				RDataBean remind = new RDataBean();
				JSONObject item = jsonArray.optJSONObject(i);
				// optJSONObject gives null for a non-object entry, and item.optString would then
				// throw NullPointerException.
				String icon = item.optString("icon");
				// Relative icon paths get the reply's picPre prefix: picPre "img/" with icon
				// "a.png" gives "img/a.png". Values starting with "http" pass through unchanged.
				if (!icon.startsWith("http")) {
					icon = picPre + icon;
				}
				remind.setId(item.optString("id"));
				remind.setRType(item.optString("rType"));
				remind.setName(item.optString("name"));
				remind.setTitle(item.optString("title"));
				remind.setContent(item.optString("content"));
				remind.setIcon(icon);
				remind.setCount(item.optString("count"));
				remind.setRepeat(item.optString("repeat"));
				remind.setTime(item.optString("time"));
				remind.setDate(item.optString("date"));
				// dateType is set only when present; a non-numeric value makes Integer.parseInt
				// throw NumberFormatException.
				String dateType = item.optString("dateType");
				if (StringUtils.notEmpty(dateType)) {
					remind.setDateType(Integer.parseInt(dateType));
				}
				reminds.add(remind);
			}
		}
		return reminds;
	}
}
