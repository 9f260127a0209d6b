package com.cytavel.app.activity.remind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cytavel.app.activity.base.ARemindDetailActivity;
import com.cytavel.app.bean.RDataBean;
import com.cytavel.app.bean.base.BaseBean;

public class NotAddedRemindDetailActivity extends ARemindDetailActivity {

    /**
     * Passed through a static field instead of the Intent, so it is shared by all instances and
     * lost if the process is recreated; the screen then closes.
     */
    private static RDataBean data;

    public static void start(Context context, RDataBean bean) {
        data = bean;
        Intent intent = new Intent(context, NotAddedRemindDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        if (data == null) {
            finish();
            return;
        }
        super.init(savedInstanceState);
    }

    @Override
    protected BaseBean setData() {
        return data;
    }
}
