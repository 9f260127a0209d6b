/*
 * Shows the add-reminder layout as a full-width popup pinned to the top of the screen, with its
 * height read from a dimension resource.
 */
package com.cytavel.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cytavel.app.R;

public class PopupAddRemindActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_add_remind);

		Window window = getWindow();
		window.setGravity(Gravity.TOP);
		WindowManager.LayoutParams attrs = window.getAttributes();
		attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
		attrs.height = (int) getResources().getDimension(R.dimen.pop_remind_height);
		window.setAttributes(attrs);
	}
	
	/**
	 * The three add methods take the clicked View, the signature Android requires for handlers
	 * named in a layout's onClick attribute.
	 */
	public void addByMovie(View view){
		
	}

	public void addByStar(View view) {

	}

	public void addByCategory(View view) {

	}

}
