/*
 * Second step of password recovery: the user enters the verification code and a new password
 * twice. onCreate reads the account from the first step, registers an SMS receiver that can fill
 * in the code automatically, and starts a countdown. While the countdown shows text, the resend
 * area only toasts; once the text is empty, it resets the timer to 80 and requests a new code on a
 * background thread. confirm validates the three fields and checks that the passwords match. It
 * then posts account, identCode and new_password through UIHelper.handle and shows a toast on
 * success.
 */
package com.cytavel.app.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.cytavel.app.R;
import com.cytavel.app.common.HttpEngine;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.view.TimerTextView;
import com.cytavel.app.view.processbutton.iml.ActionProcessButton;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码第二步
 */
public class FindPasswordTwoActivity extends Activity {
    /**
     * Extra set by FindPasswordOneActivity; shown in tv_mobile and sent with both the resend and
     * confirm requests.
     */
    private String account;
    private FormEditText fetCode;
    private FormEditText fetNewPwd;
    private FormEditText fetSurePwd;
    private ActionProcessButton apbOk;
    /**
     * System broadcast action for incoming SMS, used both to register the filter and to check the
     * action in onReceive.
     */
    public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_password_two);
        //获取上activity传递的值
        account = getIntent().getStringExtra("account");
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(SMS_RECEIVED_ACTION);
        SmsReceiver smsReceiver = new SmsReceiver();
        registerReceiver(smsReceiver, filter);

        fetCode = (FormEditText) findViewById(R.id.fet_ident_code);
        fetNewPwd = (FormEditText) findViewById(R.id.fet_new_pwd);
        fetSurePwd = (FormEditText) findViewById(R.id.fet_sure_pwd);
        apbOk = (ActionProcessButton) findViewById(R.id.apb_ok);
        TextView tvMobile = (TextView) findViewById(R.id.tv_mobile);
        tvMobile.setText("手机号码："+account);
        // Declared final so the resend click listener can read and reset it.
        final TimerTextView timer = (TimerTextView) findViewById(R.id.timer);
        //计时开始
        timer.run();
        LinearLayout layoutResend = (LinearLayout) findViewById(R.id.layout_resend);

        layoutResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-empty timer text is treated as a countdown still running, so resending is
                // refused until the text is empty.
                if (!StringUtils.isEmpty(timer.getText().toString())) {
                    UIHelper.toastMessage(FindPasswordTwoActivity.this, "请稍等片刻");
                    return;
                }
                timer.invalidate();
                timer.setSecond(80);
                // The network call runs off the main thread, and null is passed for the last two
                // arguments.
                new Thread(){
                    @Override
                    public void run() {
                        // Uses the same account and type "2" as the first request made in
                        // FindPasswordOneActivity.
                        HttpEngine.getIdentCode(account, "2", null, null);
                    }
                }.start();
            }
        });
    }

    public void back(View v) {
        finish();
    }

    /**
     * 短信监听
     */
    private class SmsReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            //短信接收到
            if(intent.getAction().equals(SMS_RECEIVED_ACTION)){
                // Each entry of the "pdus" extra is one raw PDU byte array, decoded below with
                // SmsMessage.createFromPdu.
                Object[] pdus = (Object[]) intent.getExtras().get("pdus");
                SmsMessage[] smsMessages = new SmsMessage[pdus.length];
                // Messages are checked in order, and the loop stops at the first one from the
                // matching sender with a non-empty body.
                for(int i=0,len=pdus.length;i<len;i++){
                    byte[] pdu = (byte[]) pdus[i];
                    smsMessages[i] = SmsMessage.createFromPdu(pdu);
                    //发送方号码
                    String from = smsMessages[i].getDisplayOriginatingAddress();
                    // Stays null for any other sender, so the isEmpty check below skips that
                    // message.
                    String smsBody = null;
                    //匹配短信号码
                    if(from.equals("10690000000000")){
                        //获取收到的短信内容
                        smsBody = smsMessages[i].getMessageBody();
                    }
                    if (!StringUtils.isEmpty(smsBody)) {
                        //从短信内容中提取验证码
                        fetCode.setText(StringUtils.getCode(smsBody));
                        break;
                    }
                }
            }

        }
    }

    public void confirm(View v) {
        // && stops at the first invalid field, so later fields are only checked once the earlier
        // ones pass.
        if (fetCode.testValidity() && fetNewPwd.testValidity()
                && fetSurePwd.testValidity()) {
            String newPwd = fetNewPwd.getText().toString().trim();
            String surePwd = fetSurePwd.getText().toString().trim();
            String code = fetCode.getText().toString().trim();
            // Both values are trimmed before comparing, so differences only in surrounding spaces
            // are not reported.
            if (!newPwd.equals(surePwd)) {
                fetSurePwd.setError("两次密码不一致");
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("account", account);
            params.put("identCode", code);
            params.put("new_password", newPwd);
            //开启网络通讯任务
            String url = "https://j.service.example/app/findPs.json";
            UIHelper.handle(this, url, params, null, apbOk, fetCode, fetNewPwd, fetSurePwd);
            UIHelper.setHandleListener(new UIHelper.OnHandleListener() {
                @Override
                public void handerSuccess(Object obj) {
                    UIHelper.toastMessage(FindPasswordTwoActivity.this, "修改成功");
                }
            });
        }
    }
}
