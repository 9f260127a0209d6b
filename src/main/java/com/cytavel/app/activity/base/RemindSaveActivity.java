/*
 * Submits reminder data through an async request. commit and postData both call execute, which
 * asks the subclass for the request map. When that map is non-null, execute runs a LoadData task;
 * the task reads the map, the URL from getUri and the dialog context from isShowDialog, and passes
 * the parsed reply to onSuccessPostData.
 */
package com.cytavel.app.activity.base;

import android.content.Context;
import android.view.View;

import com.cytavel.app.app.Config;
import com.cytavel.app.bean.remind.PostResultBean;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.task.ABaseAsyncTask;
import com.cytavel.app.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class RemindSaveActivity extends BaseRemindActivity {
    private Map<String, String> params;

    /**
     * Shows a toast for an empty or malformed number and returns true only when both checks pass.
     */
    protected boolean checkTaMobile(String taMobile) {
        boolean valid = false;
        if (StringUtils.isEmpty(taMobile)) {
            UIHelper.toastMessage("要提醒人的手机号不能为空哦！");
        } else if (!StringUtils.isMobile(taMobile)) {
            UIHelper.toastMessage("要提醒人的手机号格式不正确");
        } else {
            valid = true;
        }
        return valid;
    }

    protected void postData() {
        execute();
    }

    @Override
    public void commit(View view) {
        execute();
    }

    public void execute() {
        params = getRequestParams();

        // An override of getRequestParams that returns null stops the submit, and no task is
        // started.
        if (params != null) {
            new LoadData().execute();
        }
    }

    /**
     * 点击提交建时所需要的post的params map
     */
    protected Map<String, String> getRequestParams() {
        // The base map carries only the uid; overrides can extend it.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", Config.App.getUid());
        return params;
    }

    /**
     * 点击提交建时请求的uri
     */
    protected String getUri() {
        // Null by default; the task takes its URL from this method.
        return null;
    }

    protected void onSuccessPostData(PostResultBean data) {

    }

    private class LoadData extends ABaseAsyncTask {

        @Override
        protected Map<String, String> setParams() {
            return RemindSaveActivity.this.params;
        }

        @Override
        protected String setUrl() {
            return getUri();
        }

        @Override
        protected void onPostResultData(PostResultBean data) {
            onSuccessPostData(data);
        }

        @Override
        protected Context isShowDialog() {
            return RemindSaveActivity.this.isShowDialog();
        }
    }

    /**
     * Handed to the task through LoadData; null by default.
     */
    protected Context isShowDialog() {
        return null;
    }
}
