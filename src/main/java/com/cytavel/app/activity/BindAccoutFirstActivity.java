/*
 * Starts binding a phone number or an email. The "type" extra picks the layout, with "1" meaning
 * phone. Tapping next validates the entered account and builds an intent that carries the account
 * and type on to ChangeMobileActivity. It then posts the account and the user id to the ident-code
 * endpoint through UIHelper.handle.
 */
package com.cytavel.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.andreabaccega.widget.FormEditText;
import com.cytavel.app.R;
import com.cytavel.app.app.Config;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.view.processbutton.iml.ActionProcessButton;

import java.util.HashMap;
import java.util.Map;

/**
 * 1. 绑定手机；2. 绑定邮箱；
 */
public class BindAccoutFirstActivity extends Activity implements View.OnClickListener {

    private FormEditText fetNewMobile;
    private ActionProcessButton apbNext;
    private String type; // 1:绑定手机；其他：绑定邮箱

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getStringExtra("type");
        if (type.equals("1")) {
            setContentView(R.layout.bind_mobile_first);
        } else {
            setContentView(R.layout.bind_email_first);
        }

        findViewById(R.id.ibtn_titlebar_left).setOnClickListener(this);
        // Both layouts are read through the same field id, fet_new_mobile, so the email layout
        // must define it too.
        fetNewMobile = (FormEditText) findViewById(R.id.fet_new_mobile);
        apbNext = (ActionProcessButton) findViewById(R.id.apb_next);
        apbNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_titlebar_left:
                finish();
                break;
            case R.id.apb_next:
                if (fetNewMobile.testValidity()) {
                    String newMobile = fetNewMobile.getText().toString().trim();

                    Map<String, String> params = new HashMap<>();
                    params.put("account", newMobile);
                    params.put("uid", Config.App.getUid());
                    params.put("use_type", "4");// 4:绑定手机或者邮箱
                    Intent i = new Intent(this, ChangeMobileActivity.class);
                    // ChangeMobileActivity reads the "newMobile" and "type" extras; no
                    // "oldAccount" extra is added here, so it reads null there.
                    i.putExtra("newMobile", newMobile);
                    i.putExtra("type", type);
                    UIHelper.handle(this, "https://j.app-server.example/app/identCode.json", params, i, apbNext,
                            fetNewMobile);
                }
                break;

            default:
                break;
        }
    }
}
