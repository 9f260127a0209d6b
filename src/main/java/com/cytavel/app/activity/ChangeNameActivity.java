/*
 * Lets the user edit the stored user name and sends the trimmed name with the uid to the
 * changeInfo endpoint through UIEngine. When the request succeeds, handerSuccess saves the name
 * locally, toasts and closes the activity. newName is kept in a field between the click and that
 * callback, so the value saved is the one submitted last.
 */
package com.cytavel.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.andreabaccega.widget.FormEditText;
import com.cytavel.app.R;
import com.cytavel.app.app.Config;
import com.cytavel.app.common.UIEngine;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.view.processbutton.iml.ActionProcessButton;

import java.util.HashMap;
import java.util.Map;

public class ChangeNameActivity extends Activity implements
		UIEngine.OnHandleComplete {
	private UIEngine uiEngine;
	private FormEditText fetName;
	private ActionProcessButton apbOk;
	private String newName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_name);
		uiEngine = UIEngine.getInstence(this);
		fetName = (FormEditText) findViewById(R.id.fet_name);
		String name=Config.getConfig(this, "user", "name");
		// Only a non-empty stored name is put into the field.
		if(!StringUtils.isEmpty(name)){
			fetName.setText(name);
		}
		apbOk = (ActionProcessButton) findViewById(R.id.apb_ok);
		apbOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fetName.testValidity()) {
					newName = fetName.getText().toString().trim();
					Map<String, String> params = new HashMap<>();
					params.put("uid", Config.App.getUid());
					params.put("name", newName);
					uiEngine.handle("https://j.app.example/app/changeInfo.json", params, apbOk,
							fetName);
					// Registered on every click, after the request is handed to the engine;
					// handerSuccess depends on it to persist the name.
					uiEngine.setHandleListener(ChangeNameActivity.this);
				}
			}
		});
	}

	/**
	 * Has the View-argument form used by click handlers declared in layouts; nothing in this code
	 * wires it, and it only closes the activity.
	 */
	public void finish(View v) {
		finish();
	}

	@Override
	public void handerSuccess(Object obj) {
		Config.saveConfig(this, "user", "name", newName);
		UIHelper.toastMessage(ChangeNameActivity.this, "修改成功");
		finish();
	}

	/**
	 * On failure nothing happens here: the activity stays open and the saved name is unchanged.
	 */
	@Override
	public void handerFail(Object obj) {

	}

}
