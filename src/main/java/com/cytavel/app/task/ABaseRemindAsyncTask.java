/*
 * For remind tasks, isPush decides both UI extras: a push run shows the progress dialog on the
 * given context and toasts failures, while a non-push run does neither.
 */
package com.cytavel.app.task;

import android.content.Context;

public abstract class ABaseRemindAsyncTask extends ABaseAsyncTask {

    /**
     * 是否是推送功能，是的话，是同步云端数据，需要显示对话框
     */
    protected boolean isPush;
    protected Context context;

    public ABaseRemindAsyncTask(boolean isPush,Context context){
        this.context = context;
        this.isPush = isPush;
    }

    @Override
    protected Context isShowDialog() {
        return isPush?context:null;
    }

    @Override
    protected boolean showFailureMakeToast() {
        return isPush;
    }
}
