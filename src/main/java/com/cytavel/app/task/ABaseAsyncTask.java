/*
 * Template for a single POST request whose JSON reply drives the UI. onPreExecute can show a
 * progress dialog. doInBackground takes the URL and parameters from the subclass, adds uid, then
 * posts and parses the reply. onPostExecute dismisses the dialog and routes to onPostResultData,
 * an error toast, or the failure hooks. Subclasses pick the dialog through isShowDialog and the
 * failure toast through showFailureMakeToast.
 */
package com.cytavel.app.task;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cytavel.app.app.AppException;
import com.cytavel.app.app.AppLogger;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.android.AsyncTaskResultBean;
import com.cytavel.app.bean.remind.PostResultBean;
import com.cytavel.app.common.HttpEngine;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.util.StringUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ABaseAsyncTask extends AsyncTask<Object,Object,AsyncTaskResultBean<PostResultBean>> {

    /**
     * Set only when isShowDialog returned a Context; onPostExecute dismisses it.
     */
    private Dialog dialog = null;

    protected ABaseAsyncTask() {
    }

    /**
     * 是否显示对话框，默认不显示
     * @return
     */
    protected Context isShowDialog() {
        // A returned Context both turns the dialog on and supplies its context; null means no
        // dialog.
        return null;
    }

    @Override
    protected void onPreExecute() {
        // Dialog errors are printed and ignored, so the request still runs.
        try {
            Context context = isShowDialog();
            if (null!=context) {
                dialog = getDialog(context);
                dialog.show();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        super.onPreExecute();
    }

    /**
     * One result object per task instance, which AsyncTask executes only once.
     */
    private AsyncTaskResultBean<PostResultBean> asyncResult = new AsyncTaskResultBean<>();

    @Override
    protected AsyncTaskResultBean<PostResultBean> doInBackground(Object... params) {
        String url = setUrl();
        Map<String,String> attrs = getParams();
        try {
            JSONObject json = postData(url,attrs);
            asyncResult.data = new PostResultBean(json);
        } catch (AppException e) {
            e.printStackTrace();
            // An AppException from the request or from parsing lands in e and leaves data null,
            // which sends onPostExecute to its failure branch.
            asyncResult.e = e;
        }
        return asyncResult;
    }

    protected abstract Map<String,String >setParams();

    protected abstract String setUrl();

    /**
     * 请求失败调用
     * @param e
     */
    protected void postFailure(AppException e) {
    }

    /**
     * 是否显示失败时候的toast，default true
     * @return
     */
    protected boolean showFailureMakeToast() {
        return true;
    }

    /**
     * Adds uid to the subclass map; if setParams returns null, no uid is added and null is passed
     * on to the post.
     */
    private Map<String,String> getParams() {
        Map<String, String> params = setParams();
        if (null!=params) {
            params.put("uid", Config.App.getUid());
        }
        return params;
    }

    @Override
    protected void onPostExecute(AsyncTaskResultBean<PostResultBean> asyncResult) {
        dismissDialog(dialog);
        // There are three outcomes. No exception and empty error text calls onPostResultData. No
        // exception but error text toasts that text. An exception gives an optional toast, then
        // postFailure and a log entry.
        if (null==asyncResult.e) {
            if (StringUtils.isEmpty(asyncResult.data.getError())) {
                onPostResultData(asyncResult.data);
            } else {
                UIHelper.toastMessage(asyncResult.data.getError());
            }
        } else {
            if (showFailureMakeToast()) {
                AppException.http(asyncResult.e).makeToast();
            }
            postFailure(asyncResult.e);
            AppLogger.e("",asyncResult.e);
        }
    }

    /**
     * post请求成功
     * @param data
     */
    protected abstract void onPostResultData(PostResultBean data);


    protected JSONObject postData(String url, Map<String,String> params) throws AppException {
        String post = HttpEngine.post(url, params);
        try {
            return new JSONObject(post);
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed reply becomes an AppException, so it follows the same failure path as
            // errors thrown by HttpEngine.post.
            throw new AppException("数据解析失败，请稍后重试！",e);
        }
    }

    /**
     * Dismiss failures are printed and ignored.
     */
    private void dismissDialog(Dialog dialog) {
        if (null!=dialog) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private Dialog getDialog(Context context) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("正在处理");
        return pd;
    }
}
