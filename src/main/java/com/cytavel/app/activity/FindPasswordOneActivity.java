/*
 * First step of password recovery: the user enters an account, the server is asked to send a
 * verification code, and the second step receives that account. The field accepts a phone number
 * or an email address. next only proceeds once the validators pass. It then posts the account with
 * use_type "2" to the code endpoint and hands UIHelper.handle an intent for
 * FindPasswordTwoActivity that carries the account.
 */
package com.cytavel.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.andreabaccega.formedittextvalidator.EmailValidator;
import com.andreabaccega.formedittextvalidator.OrValidator;
import com.andreabaccega.formedittextvalidator.PhoneValidator;
import com.andreabaccega.widget.FormEditText;
import com.cytavel.app.R;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.view.processbutton.iml.ActionProcessButton;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码第一步
 */
public class FindPasswordOneActivity extends Activity {
    private ActionProcessButton apbNext;
    private FormEditText fetAccount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_password);
        apbNext = (ActionProcessButton) findViewById(R.id.apb_next);
        fetAccount = (FormEditText) findViewById(R.id.fet_account);
        // OrValidator accepts the text if either the phone or the email validator accepts it, and
        // shows the invalid_mobile_email message otherwise.
        fetAccount.addValidator(new OrValidator(getString(R.string.invalid_mobile_email),
                new PhoneValidator(null), new EmailValidator(null)));
    }

    public void back(View v) {
        finish();
    }

    public void next(View v) {
        if (fetAccount.testValidity()) {
            String account = fetAccount.getText().toString().trim();
            Map<String, String> params = new HashMap<>();
            params.put("account", account);
            // The same "2" is passed by FindPasswordTwoActivity when it asks for the code again.
            params.put("use_type", "2");
            //开启网络通讯任务
            String url = "https://j.service.example/app/identCode.json";
            // The intent is handed to UIHelper.handle instead of being started here, so moving on
            // depends on how handle treats the request.
            Intent intent = new Intent(this, FindPasswordTwoActivity.class);
            intent.putExtra("account", account);
            UIHelper.handle(this, url, params, intent, apbNext, fetAccount);
        }
    }
}
