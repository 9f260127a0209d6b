/*
 * Deletes a remind. For a non-push remind, the constructor marks the row deleted and unsynced at
 * once and calls deleteSuccess. For a push remind, the local delete and deleteSuccess wait until
 * the server confirms. The progress dialog is always shown; failure toasts appear only for push.
 */
package com.cytavel.app.task;

import android.content.Context;

import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.remind.PostResultBean;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.db.RemindDbDao;

import java.util.HashMap;
import java.util.Map;

public abstract class RemindDeleteTask extends ABaseRemindAsyncTask {

    private RemindBean remind;

    @Override
    protected Context isShowDialog() {
        // Overrides the parent so the dialog also appears for non-push deletes.
        return context;
    }

    public RemindDeleteTask(RemindBean remind,Context context) {
        super(remind.isPush(),context);
        this.remind = remind;
        if (!remind.isPush()) {
            // The non-push path finishes locally before the request runs. isDelete = 1 with
            // isSynch = 0 leaves the row for SyncService to upload and then purge.
            updateDeleteStatus();
            deleteSuccess();
        }
    }

    @Override
    protected Map<String, String> setParams() {
        Map<String,String> attrs = new HashMap<>();
        attrs.put("id",remind.getId());
        attrs.put("type", remind.getRType());
        attrs.put("dId", remind.getDId());
        return attrs;
    }

    @Override
    protected String setUrl() {
        return "https://api.appserver.example/app/deleteRemind.json";
    }

    @Override
    protected void onPostResultData(PostResultBean data) {
        if (data.isRetOk()) {
            RemindDbDao dao = new RemindDbDao(context);
            dao.delete(remind,isPush);
            dao.closeDb();
            if (remind.isPush()) {
                UIHelper.toastMessage(context, "同步删除提醒成功");
                // Only push deletes call deleteSuccess here; non-push ones already did in the
                // constructor.
                deleteSuccess();
            }
        }
    }

    private void updateDeleteStatus() {
        remind.setIsSynch( 0);
        remind.setIsDelete(1);
        remind.setStatus(RemindDbDao.STATUS_DELETE);
        RemindDbDao dao = new RemindDbDao(context);
        dao.updateRemindStausForDelete(remind);
        dao.closeDb();
        UIHelper.toastMessage(context, "删除提醒成功");
    }

    protected abstract void deleteSuccess();
}
