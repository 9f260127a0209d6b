/*
 * Saves one or more reminds that share the first remind's settings. Non-push saves are written
 * locally in onPreExecute, before the request, and saveRemindSuccess fires at that point. Push
 * saves are written only after the server succeeds, with the server ids filled in. Any successful
 * reply then brings a toast and postRemindSuccess.
 */
package com.cytavel.app.task;

import android.content.Context;

import com.cytavel.app.activity.remind.RemindType;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.remind.PostResultBean;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.util.time.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RemindSaveTask extends ABaseRemindAsyncTask {

    private List<RemindBean> reminds;

    public RemindSaveTask(RemindBean remind,Context context){
        super(remind.isPush(),context);
        reminds = new ArrayList<>();
        reminds.add(remind);
    }

    public RemindSaveTask(List<RemindBean> reminds,Context context){
        // The list must not be empty; its first element decides isPush for all of them.
        super(reminds.get(0).isPush(),context);
        this.reminds = reminds;
    }

    @Override
    protected Context isShowDialog() {
        // The dialog shows for batch saves or push saves; a single non-push remind gets none.
        return reminds.size()>1||isPush?context:null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread after the dialog is shown and before doInBackground.
        init(reminds);
    }

    private void init(List<RemindBean> reminds) {
        if (!isPush) {
            for (RemindBean remind : reminds) {
                // Movie reminds without a date get TimeUtils.getMovieNullDefDate() before the
                // local save.
                if (RemindType.MOVIE.getCode().equals(remind.getRType())) {
                    if (StringUtils.isEmpty(remind.getDate())) {
                        remind.setDate(TimeUtils.getMovieNullDefDate());
                    }
                }
            }
            saveRemind(reminds);
            saveRemindSuccess();
        }
    }

    @Override
    protected void onPostResultData(PostResultBean data) {
        if (data.isRetOk()) {
            if (isPush) {
                // Push: ids from the reply are set on the beans, which are then saved locally.
                data.setRemindsId(reminds);
                saveRemind(reminds);
            } else {
                RemindDbDao dao = new RemindDbDao(context);
                // Non-push rows already exist, so only their ids are updated, using the first
                // remind's type.
                dao.updateRemindId(data,reminds.get(0).getRType());
                dao.closeDb();
            }
            UIHelper.toastMessage(context, "添加提醒成功");
            postRemindSuccess();
        }
    }

    private void saveRemind(List<RemindBean> reminds) {
        // A remind for Ta is kept on the device only when "remind me too" is checked.
        if (reminds.get(0).getIsTa() == 1 && reminds.get(0).getRemindMe() == 0) {
            return;
        }
        RemindDbDao dao = new RemindDbDao(context);
        dao.saveToRemind(reminds);
        dao.closeDb();
    }

    protected void postRemindSuccess(){
    }

    protected void saveRemindSuccess(){
    }

    @Override
    protected Map<String, String> setParams() {
        RemindBean remind = reminds.get(0);
        String dId = "";
        // dIds are joined with ';'. Example: "d1" and "d2" become "d1;d2" once the trailing
        // separator is cut. All other fields come from the first remind only.
        for (RemindBean bean : reminds) {
            dId += bean.getDId() + ";";
        }
        dId = dId.substring(0,dId.lastIndexOf(";"));
        Map<String,String> params = new HashMap<>();
        params.put("uid",Config.App.getUid());
        params.put("type",remind.getRType());
        params.put("dId",dId);
        params.put("time",remind.getTime());
        params.put("moveUpDay",remind.getMoveUpDay());
        params.put("city", Config.App.getCity());
        params.put("moveUpTime", remind.getMoveUpTime());
        params.put("isTa", remind.getIsTa()+"");
        params.put("taName", remind.getTaName());
        params.put("mobile", remind.getTaMobile());
        params.put("sign", remind.getSign());
        params.put("remindMe", remind.getRemindMe()+"");
        return params;
    }

    @Override
    protected String setUrl() {
        return "https://api.appserver.example/app/saveCommonRemind.json";
    }

}
