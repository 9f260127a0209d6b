/*
 * Lets the user pick an SMS template and set a signature, then hands the choice back to the
 * caller. init reads isSign, sign and templetCode from the starting intent and wires the signature
 * toggle and the list. It then starts LoadTask, which fetches templates from the subclass's URL
 * and parameters and fills the list through TempleAdapter. Tapping a row stores that template's
 * code and name and redraws the list so that only that row stays checked. commit returns isSign,
 * sign, templetCode and templetCodeName as a RESULT_OK intent and finishes. The request parameters
 * and the URL come from the subclass.
 */
package com.cytavel.app.activity.remind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.activity.base.ARemindDialogActivity;
import com.cytavel.app.bean.remind.PostResultBean;
import com.cytavel.app.bean.remind.Sms;
import com.cytavel.app.task.ABaseAsyncTask;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ABaseMouldActivity extends ARemindDialogActivity {
	private ListView lvContent;
	private ArrayList<Sms> sms;
	/**
	 * "1" when the signature is on and "0" when it is off, as set by the toggle; until then it
	 * holds whatever the caller passed, which may be null.
	 */
	private String isSign;
	private String sign;
	private String templetCode;
	/**
	 * Not read from the intent; it is filled only by a row tap or when the adapter draws the
	 * checked row, so a commit before the list loads returns it null.
	 */
	private String templetCodeName;
	private EditText etSign;
	@Override
	protected int setLayoutId() {
		return R.layout.sms_temple;
	}
	
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		etSign = (EditText) findViewById(R.id.et_sign);
		Intent intent = getIntent();
		isSign = intent.getStringExtra("isSign");
		sign = intent.getStringExtra("sign");
		templetCode = intent.getStringExtra("templetCode");
		final ToggleButton tbtnIsSign = (ToggleButton) findViewById(R.id.tbtn_isSign);
		tbtnIsSign.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				isSign = on?"1":"0";
				// Turning the signature off only hides the field; its text stays and commit still
				// returns it.
				etSign.setVisibility(on?View.VISIBLE:View.GONE);
			}
		});
		lvContent = (ListView) findViewById(R.id.lv_temple);
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// This row's box is set checked here; the other rows are redrawn below, unchecked.
				CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
				cb.setChecked(true);
				Sms selectSms = sms.get(position);
				templetCode = selectSms.getCode();
				templetCodeName = selectSms.getName();
				((BaseAdapter) lvContent.getAdapter()).notifyDataSetChanged();
			}
		});
		etSign.setText(sign);
		// The toggle starts on only when the caller passed exactly "1"; null or any other value
		// starts it off.
		tbtnIsSign.setToggle("1".equals(isSign));
		// Started after the listeners and the signature text are set; the list has no adapter, and
		// sms stays null, until the task's result arrives.
		new LoadTask().execute();
	}
	

	@Override
	protected abstract Map<String, String> getRequestParams();
	
	/**
	 * Address for the template request, handed to LoadTask as its URL.
	 */
	protected abstract String setUri();
	
	@Override
	public void commit(View view) {
		// The text is trimmed, so a signature of only spaces comes back empty.
		sign = etSign.getText().toString().trim();
		Intent intent = new Intent();
		intent.putExtra("isSign", isSign);
		intent.putExtra("sign", sign);
		intent.putExtra("templetCode", templetCode);
		intent.putExtra("templetCodeName", templetCodeName);
		
		// The same four values are written again through a Bundle under the same keys, so the
		// intent carries identical extras either way.
		Bundle b = new Bundle();
		b.putString("isSign", isSign);
		b.putString("sign", sign);
		b.putString("templetCode", templetCode);
		b.putString("templetCodeName", templetCodeName);
		intent.putExtras(b);
		
		
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Feeds the subclass's parameters and URL into ABaseAsyncTask; each result replaces the sms
	 * field and sets a fresh adapter on the list.
	 */
	private class LoadTask extends ABaseAsyncTask{

		@Override
		protected Map<String, String> setParams() {
			return getRequestParams();
		}

		@Override
		protected String setUrl() {
			return setUri();
		}

		@Override
		protected void onPostResultData(PostResultBean data) {
			sms = data.getSms();
			lvContent.setAdapter(new TempleAdapter(sms));
		}
		
	}
	
	/**
	 * Keeps its own reference to the list it is given, apart from the outer sms field.
	 */
	private class TempleAdapter extends BaseAdapter{
		private List<Sms> sms;
		public TempleAdapter(List<Sms> sms){
			this.sms = sms;
		}
		@Override
		public int getCount() {
			return sms.size();
		}

		@Override
		public Object getItem(int position) {
			return sms.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Sms s = sms.get(position);
			if(convertView==null)
				convertView = View.inflate(mContext, R.layout.weather_temple_list_item, null);
			
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			TextView tvLikeCount = (TextView) convertView.findViewById(R.id.tv_likeCount);
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb);
			
			tvName.setText(s.getName());
			tvLikeCount.setText(s.getLikeCount());
			tvContent.setText(s.getContent());
			// The code is compared as the receiver, so a template with a null code throws here. A
			// recycled row is unchecked unless it is the chosen template.
			cb.setChecked(s.getCode().equals(templetCode));
			// Drawing the checked row also sets templetCodeName, so a code passed in by the caller
			// gets its name once that row is drawn.
			if(cb.isChecked()){
				templetCodeName = s.getName();
			}
			return convertView;
		}
		
	}
	
}
