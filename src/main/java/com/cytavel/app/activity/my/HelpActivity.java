/*
 * Lists frequently asked questions, one row per question, with an answer panel that expands or
 * collapses when the row is tapped. onCreate pairs the titles and details string arrays into
 * HelpBean items. HelpAdapter binds these items to rows, using a view holder stored in each row's
 * tag.
 */
package com.cytavel.app.activity.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.bean.HelpBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助：常见问题，点击展开答案
 */
public class HelpActivity extends Activity {
	private List<HelpBean> list;
	/**
	 * Holder of the row most recently bound; getView reassigns it on every call.
	 */
	private HoldView hold;

	public static void start(Context context) {
		context.startActivity(new Intent(context, HelpActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		
		list = new ArrayList<HelpBean>();
		// Questions and answers are parallel arrays of the app's resources.
		String[] titles = getResources().getStringArray(R.array.help_titles);
		String[] details = getResources().getStringArray(R.array.help_details);
		// The loop runs over titles, so help_details needs at least as many entries.
		for (int i = 0; i < titles.length; i++) {
			list.add(new HelpBean(titles[i], details[i]));
		}
		
		ListView lvHelp = (ListView) findViewById(R.id.lv_help);
		HelpAdapter adapter = new HelpAdapter();
		lvHelp.setAdapter(adapter);

		lvHelp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The expanded state lives only in the tapped row's view, not in the adapter's
				// data.
				LinearLayout layoutDetail = (LinearLayout) view.findViewById(R.id.layout_detail);
				layoutDetail.setVisibility(layoutDetail.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
	}

	/**
	 * Finishes the screen; it is public with a View parameter, the form used for a layout onClick
	 * handler.
	 */
	public void back(View view) {
		finish();
	}

	private class HelpAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, since the list is built once in onCreate.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HelpBean bean = list.get(position);
			// A new row is inflated and its views looked up; a recycled row reuses the holder kept
			// in its tag.
			if (convertView == null) {
				hold = new HoldView();
				convertView = View.inflate(HelpActivity.this, R.layout.help_item, null);
				hold.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				hold.tvDetail = (TextView) convertView.findViewById(R.id.tv_detail);
				hold.layoutDetail = (LinearLayout) convertView.findViewById(R.id.layout_detail);
				convertView.setTag(hold);
			} else {
				hold = (HoldView) convertView.getTag();
			}
			hold.tvTitle.setText(bean.getTitle());
			hold.tvDetail.setText(bean.getDetail());
			
			return convertView;
		}

	}

	/**
	 * View holder that caches the row's title, answer text and answer panel, so findViewById is
	 * not repeated.
	 */
	class HoldView {
		TextView tvTitle;
		LinearLayout layoutDetail;
		TextView tvDetail;
	}

}
