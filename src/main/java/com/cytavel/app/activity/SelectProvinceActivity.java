/*
 * Lets the user choose a province, or pick a city directly by searching, and returns the choice to
 * whichever activity called startForResult. With the search box empty, a tap opens
 * SelectCityActivity for that province and waits for its result. With a keyword, the list holds
 * search matches, and a tap saves and returns that entry at once. Once a child result arrives,
 * this screen always finishes, and a result code of 11 is forwarded under
 * IntentHelper.RESULT_FROM_CITY. The isShowCounty flag passes from startForResult through this
 * screen into CityUtils and on to SelectCityActivity.
 */
package com.cytavel.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.adapter.SelectAdapter;
import com.cytavel.app.app.Config;
import com.cytavel.app.common.IntentHelper;
import com.cytavel.app.util.CityUtils;
import com.cytavel.app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectProvinceActivity extends Activity {

	/**
	 * Name of the city data file that CityUtils reads, both here and in SelectCityActivity.
	 */
	public static final String FILENAME="city.txt";
	private SelectAdapter adapter;
	private CityUtils cityUtils;
	/**
	 * The full province list, kept so that clearing the search can restore it.
	 */
	private List<String> provinces;
	
	private EditText etSearch;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_province);
		ListView lvProvince=(ListView) findViewById(R.id.lv_province);
		etSearch=(EditText) findViewById(R.id.et_search);
		LinearLayout layoutAutoLocation=(LinearLayout) findViewById(R.id.layout_auto_location);
		TextView tvLocation=(TextView) findViewById(R.id.tv_location_city);
		TextView tvLocationTips=(TextView) findViewById(R.id.tv_location_tips);
		String city = getIntent().getStringExtra("city");
		// The located-city row is shown only when the caller passed a non-empty "city" extra.
		// Tapping the row just closes this screen and sets no result of its own.
		if(StringUtils.isEmpty(city)) layoutAutoLocation.setVisibility(View.GONE);
		else{
			tvLocation.setText(city);
			tvLocationTips.setText("(定位城市)");
			layoutAutoLocation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		// Defaults to true, the same value the two-argument startForResult passes.
		final boolean isShowCounty=getIntent().getBooleanExtra("isShowCounty", true);
		
		cityUtils=new CityUtils(this,FILENAME,isShowCounty);
		provinces=cityUtils.getProvinces();
		adapter=new SelectAdapter(this, provinces);
		lvProvince.setAdapter(adapter);
		lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				String province = (String) adapter.getItem(position);
				// The search text decides the branch, not the row that was tapped. A non-empty
				// keyword means the list holds search results, and those can be returned directly.
				if(!StringUtils.isEmpty(etSearch.getText().toString())){
					// This saves the part after the first middle dot ("P·C" saves "C"), while
					// SelectCityActivity keeps the part before it. The intent carries the full
					// string either way.
					Config.saveConfig(SelectProvinceActivity.this, "user", "city", province.contains("·")?province.split("·")[1]:province);
					Intent intent=new Intent();
					intent.putExtra("city", province);
					setResult(IntentHelper.RESULT_FROM_PROVINCE, intent);
					finish();
				}		
				else{
					Intent intent=new Intent(SelectProvinceActivity.this, SelectCityActivity.class);
					intent.putExtra("province", province);
					intent.putExtra("isShowCounty", isShowCounty);
					// onActivityResult ignores this request code and checks only the result code.
					startActivityForResult(intent, 11);
				}
			}
		});
		
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String keyword=s.toString();
				List<String> filterList=new ArrayList<>();
				// The adapter flag is true for the full province list and false for search
				// results. Its meaning lives in SelectAdapter.
				if(StringUtils.isEmpty(keyword)) {
		            filterList=provinces;
		            adapter.updateListView(filterList,true);
				}
				else{
					filterList.clear();
					// Unlike the city screen, this search is called without a province.
					filterList=cityUtils.search(keyword);
					adapter.updateListView(filterList,false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 11 passes the child's intent on as RESULT_FROM_CITY. super always
		// receives RESULT_FROM_CITY, and finish closes this screen whatever the child returned.
		if(resultCode==11) setResult(IntentHelper.RESULT_FROM_CITY,data);
		super.onActivityResult(requestCode, IntentHelper.RESULT_FROM_CITY, data);
		finish();
	}
	/**
	 * A View-argument overload, the signature an XML onClick handler needs.
	 */
	public void finish(View v){finish();}
	
	public static void startForResult(Activity activity, int requestCode){
		// The default overload asks for selection down to county level.
		startForResult(activity, requestCode, true);
	}
	
	/**
	 * @param isShowCounty 是否选择到区县
	 */
	public static void startForResult(Activity activity, int requestCode, boolean isShowCounty){
		// No "city" extra is put, so the located-city row stays hidden when the screen is started
		// this way.
		activity.startActivityForResult(
				new Intent(activity,SelectProvinceActivity.class)
				.putExtra("isShowCounty", isShowCounty)
				, requestCode);
	}
	
	@Override
	protected void onDestroy() {
		// Runs on every destruction, including after a result was already set by a tap or by a
		// forwarded child result.
		Intent intent=new Intent();
		intent.putExtra("city", "");
		setResult(RESULT_OK, intent);
		super.onDestroy();
	}
}
