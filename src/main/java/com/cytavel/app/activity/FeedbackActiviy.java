/*
 * Collects user feedback and posts it to the server. send reads the feedback and contact text,
 * sends nothing when the feedback is empty, and otherwise builds the uid, content and connections
 * parameters. It passes them to UIHelper.handle together with the send button and contact field,
 * and registers a listener that shows a thank-you toast on success. back only closes the screen.
 */
package com.cytavel.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.app.Config;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.view.processbutton.iml.ActionProcessButton;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */
public class FeedbackActiviy extends Activity {
    private ActionProcessButton apbSend;
    private TextView tvFeedback;
    private EditText etContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        apbSend = (ActionProcessButton) findViewById(R.id.apb_send);
        tvFeedback = (TextView) findViewById(R.id.tv_feedback);
        etContact = (EditText) findViewById(R.id.et_contact);
    }

    public void back(View v) {
        finish();
    }

    public void send(View v) {
        String feedback = tvFeedback.getText().toString().trim();
        String contact = etContact.getText().toString().trim();
        // Empty or whitespace-only feedback just changes the hint; no request is made.
        if (StringUtils.isEmpty(feedback)) {
            tvFeedback.setHint("不打算写点东西吗？");
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", Config.App.getUid());
            params.put("content", feedback);
            // The contact may be an empty string and is sent as is.
            params.put("connections", contact);
            //开启网络通讯任务
            String url = "https://j.service.example/app/feedback.json";
            UIHelper.handle(this, url, params, null, apbSend, etContact);
            // The success listener is registered after handle is called, and only a toast is shown
            // on success.
            UIHelper.setHandleListener(new UIHelper.OnHandleListener() {
                @Override
                public void handerSuccess(Object obj) {
                    UIHelper.toastMessage(FeedbackActiviy.this, "谢谢你的反馈");
                }
            });
        }
    }
}
