/*
 * Saves a birthday remind. The constructor stores it locally as unsynced right away. Running the
 * task posts its fields to the server, and on success writes the server id back and marks the row
 * synced, matched by dId. The progress dialog and failure toasts appear only when isTa is 1.
 */
package com.cytavel.app.task;

import com.cytavel.app.app.AppContext;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.remind.PostResultBean;
import com.cytavel.app.db.RemindDbDao;

import java.util.HashMap;
import java.util.Map;

public class BirthdaySaveTask extends ABaseRemindAsyncTask {

    private RemindBean remind;

    private RemindDbDao dao;

    public BirthdaySaveTask(RemindBean remind,RemindDbDao dao){
        // isTa == 1 makes this a push run, with the application context used for the dialog.
        super(remind.getIsTa()==1,AppContext.getInstance());
        this.remind = remind;
        this.dao = dao;
        remind.setIsSynch(0);
        // Status is 3 for an existing remind and 1 for a new one. The row is saved with isSynch =
        // 0 before any request, so SyncService uploads it later if this request does not succeed.
        remind.setStatus(!remind.isNew()?3:1);
        dao.saveToRemind(remind);
    }

    private void successDo() {
    }

    @Override
    protected Map<String, String> setParams() {
        // Calls this class's own getParams, not the private one in the base. The map already holds
        // uid, and the base then puts uid again with the same value.
        Map<String,String> params = getParams();
        params.put("id", remind.getId());
        params.put("name",remind.getName());
        params.put("sex",remind.getSex() + "");
        params.put("relation", remind.getRelation());
        params.put("icon", remind.getIcon());
        params.put("date", remind.getDate());
        params.put("dateType", remind.getDateType() + "");
        params.put("mobile", remind.getTaMobile());
        params.put("isTa", remind.getIsTa() + "");
        params.put("time", remind.getTime());
        params.put("moveUpDay", remind.getMoveUpDay());
        return params;
    }

    protected Map<String,String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", Config.App.getUid());
        return params;
    }

    @Override
    protected String setUrl() {
        return "https://api.appserver.example/app/saveBirthday.json";
    }

    @Override
    protected void onPostResultData(PostResultBean data) {
        if (data.isRetOk()) {
            remind.setIsSynch(1);
            remind.setId(data.getJson("id"));
            // The row is matched by dId because the id column itself is being replaced.
            String sql = "update remind set isSynch = 1, id = '" + escapeSql(remind.getId())+ "' where dId = '" + escapeSql(remind.getDId()) + "' ";
            dao.update(sql);
            if (isPush){
                successDo();
            }
        }
    }

    // 转义单引号，避免拼接 SQL 时被注入
    private static String escapeSql(String value) {
        return String.valueOf(value).replace("'", "''");
    }
}
