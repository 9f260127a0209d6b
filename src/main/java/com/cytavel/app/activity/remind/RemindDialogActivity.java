/*
 * Small dialog-style screen offering two actions on the reminder set by start or startForResult.
 * Cancel deletes the reminder through RemindDeleteTask. Remind-Ta is shown only when RemindType
 * allows it for the reminder's type. onCreate closes at once if no reminder was set; otherwise it
 * sizes the window and wires up the buttons.
 */
package com.cytavel.app.activity.remind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cytavel.app.R;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.task.RemindDeleteTask;

public class RemindDialogActivity extends Activity implements View.OnClickListener {
    /**
     * Set by start before launching; a second call before this dialog opens will replace the
     * reminder it acts on. Lost if the process is recreated; the dialog then closes.
     */
    private static RemindBean remind;

    public static void start(Context context, RemindBean remindBean) {
        remind = remindBean;
        Intent intent = new Intent(context, RemindDialogActivity.class);
        context.startActivity(intent);
    }

    public static void startForResult(Activity context, RemindBean remindBean) {
        remind = remindBean;
        Intent intent = new Intent(context, RemindDialogActivity.class);
        // Request code 3 is the value the caller sees in onActivityResult.
        context.startActivityForResult(intent, 3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (remind == null) {
            finish();
            return;
        }
        setContentView(R.layout.dialog_edit_remind);
        @SuppressWarnings("deprecation")
        int width = getWindowManager().getDefaultDisplay().getWidth();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog takes two thirds of the screen width; for example, 1080px gives 720px.
        lp.width = width * 2 / 3;
        window.setAttributes(lp);
        initView();
    }

    private void initView() {
        findViewById(R.id.btn_cancel_remind).setOnClickListener(this);
        if (RemindType.canRemindTa(remind.getRType())) {
            findViewById(R.id.btn_remind_ta).setOnClickListener(this);
        } else {
            // When remind-Ta is not allowed, the button is hidden and gets no listener.
            findViewById(R.id.btn_remind_ta).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_remind_ta:
            RemindType.setRemindTaListener(this, remind);
            // Closes right after handing off to the remind-Ta screen, unlike the cancel branch.
            finish();
            break;
        case R.id.btn_cancel_remind:
            // finish is called only from deleteSuccess, so the dialog stays open until the task
            // reports success.
            new RemindDeleteTask(remind, this) {
                @Override
                protected void deleteSuccess() {
					/*  完全关闭Activity */
                    RemindDialogActivity.this.finish();
                }
            }.execute();
            break;
        default:
            break;
        }
    }
}
