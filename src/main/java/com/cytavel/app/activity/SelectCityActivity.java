/*
 * Shows the cities of the province given in the "province" extra in a list that a search box
 * filters, and hands the picked city back to the caller. One CityUtils instance, built on
 * SelectProvinceActivity's data file with the county flag passed on from that screen, serves both
 * the full list and the search results. Tapping a row stores the city in the "user" config and
 * finishes with result code 11, the code SelectProvinceActivity checks in onActivityResult.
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
import android.widget.ListView;

import com.cytavel.app.R;
import com.cytavel.app.adapter.SelectAdapter;
import com.cytavel.app.app.Config;
import com.cytavel.app.util.CityUtils;
import com.cytavel.app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectCityActivity extends Activity {
	private SelectAdapter adapter;
	private CityUtils cityUtils;
	private String province;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);
		
		ListView lvCity=(ListView) findViewById(R.id.lv_city);
		final EditText etSearch=(EditText) findViewById(R.id.et_search);
	
		findViewById(R.id.ibtn_titlebar_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Both extras are put by SelectProvinceActivity, and isShowCounty falls back to true when
		// it is absent.
		province=getIntent().getStringExtra("province");
        final boolean isShowCounty=getIntent().getBooleanExtra("isShowCounty", true);
        
		cityUtils=new CityUtils(this,SelectProvinceActivity.FILENAME,isShowCounty);
		// Held final so that the search watcher can put the full list back when the keyword is
		// cleared.
		final List<String> citys=cityUtils.getCitys(province);
		adapter=new SelectAdapter(this, citys,false);
		lvCity.setAdapter(adapter);
		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				String city = (String) adapter.getItem(position);
				// Only the part before the first middle dot is saved to config: "A·B" saves "A".
				// The result intent still carries the whole "A·B".
				Config.saveConfig(SelectCityActivity.this, "user", "city", city.contains("·")?city.split("·")[0]:city);
				Intent intent=new Intent();
				intent.putExtra("city", city);
				// Result code 11 is the value SelectProvinceActivity tests before it forwards this
				// intent.
				setResult(11, intent);
				finish();
			}
		});
		
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String keyword=s.toString();
				List<String> filterList=new ArrayList<>();
				// An empty keyword shows the full citys list again. Any other keyword is searched
				// within the current province only, and the new ArrayList made above is replaced
				// in both branches.
				if(StringUtils.isEmpty(keyword)){
					filterList=citys;
				}else{
					filterList.clear();
					filterList=cityUtils.search(keyword,province);
				}
				adapter.updateListView(filterList,false);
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
	protected void onDestroy() {
		// Runs on every destruction, including after the item-click path has already set result
		// 11.
		Intent intent=new Intent();
		intent.putExtra("city", "");
		setResult(RESULT_OK, intent);
		super.onDestroy();
	}
}
