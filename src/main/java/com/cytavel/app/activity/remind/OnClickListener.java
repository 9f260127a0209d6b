/*
 * Default actions for a reminder item. Editing opens TimePickerActivity for a result with the edit
 * request code, and remind-Ta opens RemindTaPopActivity. setOnClickListener is editing with no
 * reminder, and both can* checks return true unless a subclass overrides them.
 */
package com.cytavel.app.activity.remind;

import android.app.Activity;

import com.cytavel.app.activity.RemindTaPopActivity;
import com.cytavel.app.activity.TimePickerActivity;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.common.IntentHelper;

abstract class OnClickListener {

    public void setOnClickListener(Activity mContext) {
        setEditListener(mContext, null);
    }

    public void setEditListener(Activity context,RemindBean bean) {
        // 打开编辑界面
        TimePickerActivity.startActivityForResult(context, bean, IntentHelper.REQUEST_CODE_EDIT_REMIND);
    }

    public void setRemindTaListener(Activity context,RemindBean bean) {
        RemindTaPopActivity.start(context, bean);
    }

    public boolean canEdit() {
        return true;
    }

    public boolean canRemindTa() {
        return true;
    }
}
