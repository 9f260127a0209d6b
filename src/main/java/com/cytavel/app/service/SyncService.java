/*
 * Synchronises locally stored reminders with the server in two stages each time the service is
 * started. SynchTask uploads every row still flagged isSynch = 0, writes the server-assigned ids
 * back by matching dId, and then removes rows flagged isDelete = 1. Only when that stage returns
 * true does its onPostExecute start DownLoadTask. DownLoadTask sends the ids held locally and
 * saves what the server returns. It then starts RemindService, refreshes the timeline by
 * broadcast, stops the service and posts a notification. Both tasks share the dao opened in
 * onCreate and closed in onDestroy.
 */
package com.cytavel.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.cytavel.app.app.Config;
import com.cytavel.app.bean.MyMessageBean;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.common.HttpEngine;
import com.cytavel.app.common.IntentHelper;
import com.cytavel.app.common.notification.RemindNotificationManager;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.util.ArrayUtils;
import com.cytavel.app.util.BeanUtils;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.util.UIDataUtil;
import com.cytavel.app.util.time.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncService extends Service {

    /**
     * Database access shared by both tasks. It is opened in onCreate, reopened in onStartCommand
     * if missing, and closed in onDestroy.
     */
    private RemindDbDao dao;

    @Override
    public IBinder onBind(Intent intent) {
        // A fresh binder is returned for each bind; its onTransact just delegates to Binder.
        return new SyncBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dao = new RemindDbDao(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent,flags,startId);
        // Recreating dao here means SynchTask and DownLoadTask always start with a dao set.
        if (null==dao) {
            dao = new RemindDbDao(this);
        }
        // Each start command launches a new upload pass; the download pass is chained from it, not
        // started here.
        new SynchTask().execute();
        // With START_NOT_STICKY the system does not restart the service after its process is
        // killed; the next explicit start runs a new sync.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (null!=dao) {
            // Closes the database that both tasks write to.
            dao.closeDb();
        }
    }

    public class SyncBinder extends Binder{

        @Override
        protected boolean onTransact(int code, @NonNull Parcel data, @NonNull Parcel reply, int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }

        private void doSomething(){

        }
    }

    /**
     * Upload stage. It returns true when nothing is pending or the server accepted the upload, and
     * only true lets onPostExecute start the download.
     */
    private class SynchTask extends AsyncTask<Object,Integer,Boolean>{

        @Override
        protected Boolean doInBackground(Object... params) {
            try {
                List<RemindBean> unSynchRminds = dao.findRemindByWhere("isSynch = 0");
                // Nothing pending still counts as success, so the download stage still runs.
                if (ArrayUtils.isEmpty(unSynchRminds)) {
                    return true;
                }
                //上传
                Map<String,String> attrs = setUploadParams(unSynchRminds);
                String response =  HttpEngine.post("https://api.appserver.example/app/uploadData.json",attrs);
                JSONObject jsonObj = new JSONObject(response);
                // ret 0 is success; any other value returns false and skips both the local purge
                // and the download.
                int ret = jsonObj.getInt("ret");
                if (0==ret) {
                    //批量更新数据库
                    JSONArray array = jsonObj.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String id = obj.getString("id");
                        String dId = obj.optString("dId");
                        // Pairs each returned record with local rows by dId; a row whose dId is
                        // absent from the response stays isSynch = 0 and is sent again on the next
                        // start. Example: a response entry {id:"42", dId:"d7"} marks the local row
                        // with dId "d7" as synced and sets its id to "42".
                        for( RemindBean bean : unSynchRminds){
                            if (dId.equals(bean.getDId())){
                                bean.setIsSynch(1);
                                bean.setId(id);
                                dao.updateRemind(bean,false);
                            }
                        }
                    }
                } else {
                    return false;
                }
                //删除本地已标记删除的数据
                String sql = "delete from remind where isDelete = 1 ";
                dao.update(sql);
                return true;
            } catch (Exception e){
                e.printStackTrace();
                // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no download
                // follows an exception; the service also stops itself.
                cancel(true);
                SyncService.this.stopSelf();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean uploaded) {
            // The download runs after the upload wrote server ids back, so those ids are among the
            // ids sent.
            if (uploaded) {
                new DownLoadTask().execute();
            }
        }
    }

    /**
     * Serialises each pending remind's fields into a JSON object, collects them into one JSON
     * array, and returns it as the data parameter next to uid. dId is included so SynchTask can
     * match the response back to local rows.
     */
    private Map<String,String> setUploadParams(List<RemindBean> unSynchRminds) {
        List<Map<String,Object>> unSynchList = new ArrayList<>();
        JSONArray array = new JSONArray();
        for (RemindBean bean : unSynchRminds) {
            Map<String,Object> map = new HashMap<>();
            map.put("id",bean.getId());
            map.put("rType",bean.getRType());
            map.put("name",bean.getName());
            map.put("icon",bean.getIcon());
            map.put("repeat",bean.getRepeat());
            map.put("date",bean.getDate());
            map.put("dateType",bean.getDateType());
            map.put("time",bean.getTime());
            map.put("moveUpDay",bean.getMoveUpDay());
            map.put("moveUpTime",bean.getMoveUpTime());
            map.put("relation", bean.getRelation());
            map.put("sex", bean.getSex());
            map.put("dId", bean.getDId());
            map.put("addedDate", bean.getAddedDate());
            map.put("status",bean.getStatus());
            map.put("isDelete", bean.getIsDelete());
            unSynchList.add(map);
            array.put(new JSONObject(map));
        }
        Map<String,String> params = new HashMap<>();
        params.put("uid",Config.App.getUid());
        params.put("data", array.toString());
        return params;
    }

    /**
     * Builds the download request: the id of every row returned by findRemindByWhere(null), joined
     * by ';', plus uid. Example: ids "a" and "b" give "a;b"; no rows give an empty ids string.
     */
    private Map<String,String>getDownloadParams(){
        List<RemindBean> reminds = dao.findRemindByWhere(null);
        StringBuilder sb =  new StringBuilder();
        if (null!=reminds && !reminds.isEmpty()) {
            for (RemindBean bean : reminds) {
                String id = bean.getId();
                sb.append(id).append(";");
            }
            // This runs only for a non-empty list, so there is always a trailing ';' to remove.
            sb.deleteCharAt(sb.length()-1);
        }
        Map<String,String> params = new HashMap<>();
        params.put("ids",sb.toString());
        params.put("uid",Config.App.getUid());
        return params;
    }

    /**
     * Download stage. It returns {title, content} for the notification, or null when the server
     * reports failure, sends no records, or an exception occurs.
     */
    private class DownLoadTask extends AsyncTask<Object,Integer,String[]>{

        @Override
        protected String[] doInBackground(Object... params) {
            try {
                String post = HttpEngine.post("https://api.appserver.example/app/downloadData.json",getDownloadParams());
                JSONObject response = new JSONObject(post);
                int ret = response.getInt("ret");
                if (0 == ret) {
                    //jsonArray
                    JSONArray array = response.getJSONArray("data");
                    // An empty result returns null, so nothing is saved and no notification is
                    // shown.
                    if (0==array.length()) {
                        return null;
                    }
                    // The title includes the number of records received.
                    String title = "小助手为您成功同步" + array.length() + "条提醒";
                    String content = "";
                    List<RemindBean> dowanloadedReminds = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        RemindBean bean = BeanUtils.getBean(obj.toString(),RemindBean.class);
                        // Whatever the server sent, downloaded records are saved as synced, with
                        // status 1 and not deleted.
                        bean.setIsSynch(1);//最新的数据
                        bean.setStatus(1);
                        bean.setIsDelete(0);
                        // TimeUtils.setNextTs runs on each bean before it is saved; handleBdRemind
                        // later reads getNextTs from the stored rows.
                        TimeUtils.setNextTs(bean);
                        dowanloadedReminds.add(bean);
                        // Names of records with billstatus "1" are joined with "、" for the body.
                        // Example: names A and B give "A、B、", which is trimmed below to "A、B".
                        if ("1".equals(bean.getBillstatus())) {
                            content += bean.getName() + "、";
                        }
                    }
                    dao.saveToRemind(dowanloadedReminds,false);
                    // Started only after saveToRemind returns, so the new rows are already stored.
                    startService(new Intent(SyncService.this,RemindService.class));
                    if (StringUtils.notEmpty(content)) {
                        content = content.substring(0,content.length()-1);
                    }
                    // Re-reads every non-deleted row with billstatus = 1, not just the downloaded
                    // ones, so the timeline receives the full list.
                    List<RemindBean> bdRemindList = dao.findRemindByWhere("isDelete = 0 and billstatus = 1");
                    handleBdRemind(bdRemindList);
                    notifyTimelineDataChanged(bdRemindList);
                    closeService();
                    return new String[]{title,content};

                }
            } catch (Exception e){
                e.printStackTrace();
                cancel(true);
                SyncService.this.stopSelf();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] titleAndContent) {
            // A null result (failure or an empty download) shows no notification.
            if (null!=titleAndContent) {
                showNotifyAfterDownloaded(titleAndContent[0],titleAndContent[1]);
            }
            super.onPostExecute(titleAndContent);
        }
    }

    /**
     * For each remind, fills homeContent from UIDataUtil. It sets dateBettween from
     * TimeUtils.getDateBetweenStr("0", "1", first 10 characters of nextTs). A remind with empty
     * nextTs gets a null dateBettween. An exception on one remind is printed and skipped, so the
     * rest are still processed. The list is then passed to UIDataUtil.soft.
     */
    private void handleBdRemind(List<RemindBean> bdRemindList) {
        for (RemindBean remind : bdRemindList) {
            try {
                String homeContent = UIDataUtil.getHomeContent(remind);
                remind.setHomeContent(homeContent);
                String nextTs = remind.getNextTs();
                String dateBettween = null;
                if (!StringUtils.isEmpty(nextTs)) {
                    String date = nextTs.substring(0, 10);
                    dateBettween = TimeUtils.getDateBetweenStr("0", "1", date);
                }
                remind.setDateBettween(dateBettween);
            } catch ( Exception e) {
                e.printStackTrace();
            }
        }
        UIDataUtil.soft(bdRemindList);
    }

    private void notifyTimelineDataChanged(List<RemindBean> bdRemindList){
        Intent intent = new Intent(IntentHelper.HOME_FLUSH);
        // The cast requires the dao to return an ArrayList; the beans travel as Parcelables under
        // the key "data".
        intent.putParcelableArrayListExtra("data", (ArrayList) bdRemindList);
        // The reminders stay inside the app: only its own receivers (the timeline) get them.
        intent.setPackage(getPackageName());
        this.sendBroadcast(intent);
    }

    private void showNotifyAfterDownloaded(String title,String content) {
        MyMessageBean bean = new MyMessageBean();
        bean.setTitle(title);
        bean.setContent(content);
        bean.setIcon("icon.png");
        // The notification uses a fixed icon name and an empty Intent.
        RemindNotificationManager.getInstance(this).showCustomNotification(bean,new Intent());
    }

    private void closeService(){
        stopSelf();
    }
}
