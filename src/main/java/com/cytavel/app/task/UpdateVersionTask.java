/*
 * Checks for a newer app version. It posts mobile_type "1", compares the versionCode in the reply
 * with the installed one, and opens an update dialog when the server's is higher. showDialog marks
 * a user-started check: it shows the progress dialog and, when the app is already current, a toast
 * saying so.
 */
package com.cytavel.app.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentManager;

import com.cytavel.app.bean.UpdateBean;
import com.cytavel.app.bean.remind.PostResultBean;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.fragment.common.UpdateDialogFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateVersionTask extends ABaseAsyncTask {

    private Context context;

    private FragmentManager fragmentManager;

    /**
     * Controls both the progress dialog and the up-to-date toast.
     */
    private boolean showDialog;


    public UpdateVersionTask(Context context,FragmentManager fragmentManager,boolean showDialog){
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.showDialog = showDialog;
    }

    @Override
    protected Context isShowDialog() {
        return showDialog?context:null;
    }

    @Override
    protected Map<String, String> setParams() {
        Map<String,String> params = new HashMap<>();
        params.put("mobile_type","1");
        return params;
    }

    @Override
    protected String setUrl() {
        return "https://api.appserver.example/app/update.json";
    }

    @Override
    protected void onPostResultData(PostResultBean data) {
        JSONObject json = data.getJson();
        String versionCode = json.optString("versionCode");
        // The reply must carry versionCode as a decimal integer string.
        int lastVersion = Integer.parseInt(versionCode);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            int localVersion = info.versionCode;
            // Example: a reply of "12" against installed 11 shows the dialog; 11 or lower does
            // not.
            if (lastVersion > localVersion) {
                // version, memo and url from the reply fill the dialog.
                UpdateBean bean = new UpdateBean(json.optString("version"),json.optString("memo"),json.optString("url"));
                showUpdateDialog(bean);
            } else {
                if (showDialog) {
                    UIHelper.toastMessage("恭喜你,使用是最新版本");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showUpdateDialog(UpdateBean bean) {
        try {
            UpdateDialogFragment updateDialogFragment = new UpdateDialogFragment(bean);
            // Shown under the tag "update"; exceptions from show are printed and ignored.
            updateDialogFragment.show(fragmentManager, "update");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
