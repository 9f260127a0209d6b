/*
 * Login screen that sends its back, forgot-password, register and login clicks through one onClick
 * switch keyed by view id. Login runs only when the account passes its validator and the password
 * passes its own. handleLogin then hands the trimmed values, the button and both fields to
 * UIHelper.handleLogin. The forgot-password link opens FindPasswordOneActivity and register opens
 * RegisterActivity. onComplete from ProgressGenerator does nothing.
 */
package com.cytavel.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.andreabaccega.formedittextvalidator.EmailValidator;
import com.andreabaccega.formedittextvalidator.OrValidator;
import com.andreabaccega.formedittextvalidator.RegexpValidator;
import com.andreabaccega.widget.FormEditText;
import com.cytavel.app.R;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.view.processbutton.ProgressGenerator;
import com.cytavel.app.view.processbutton.iml.ActionProcessButton;

/**
 * 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener, ProgressGenerator.OnCompleteListener {

    private ActionProcessButton apbLogin;
    private FormEditText fetAccount;
    private FormEditText fetPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        TextView tvForgotPwd = (TextView) findViewById(R.id.tv_forgot_password);
        // Underlines the forgot-password text so it reads as a link.
        tvForgotPwd.getPaint().setUnderlineText(true);
        tvForgotPwd.setOnClickListener(this);
        findViewById(R.id.ibtn_titlebar_left).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        apbLogin = (ActionProcessButton) findViewById(R.id.apb_login);
        apbLogin.setOnClickListener(this);

        fetAccount = (FormEditText) findViewById(R.id.fet_account);
        // The account must be an email or an 11-character number starting with 1, matched by
        // ^1\d{10}$ (a 1 followed by ten digits).
        fetAccount.addValidator(new OrValidator(getString(R.string.invalid_mobile_email),
                new EmailValidator(null), new RegexpValidator(null, "^1\\d{10}$")));
        fetPassword = (FormEditText) findViewById(R.id.fet_password);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_titlebar_left:
                finish();
                break;
            case R.id.tv_forgot_password:
                UIHelper.startActivity(this, FindPasswordOneActivity.class);
                break;
            case R.id.btn_register:
                Intent register = new Intent(this, RegisterActivity.class);
                startActivity(register);
                break;
            case R.id.apb_login:
                // && stops early, so the password field is only validated once the account is
                // valid.
                if (fetAccount.testValidity() && fetPassword.testValidity()) {
                    handleLogin();
                }
                break;
        }
    }

    private void handleLogin() {
        String account = fetAccount.getText().toString().trim();
        String pwd = fetPassword.getText().toString().trim();
        // Whitespace around both values is trimmed before they are sent.
        UIHelper.handleLogin(this, account, pwd, apbLogin, fetAccount, fetPassword);
    }

    /**
     * Required by ProgressGenerator.OnCompleteListener; left empty, so nothing happens when
     * progress completes.
     */
    @Override
    public void onComplete() {
    }
}
