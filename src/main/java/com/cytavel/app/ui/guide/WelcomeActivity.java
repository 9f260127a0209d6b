/*
 * Hosts the first-run guide: a swipe cover over a content area whose fragment is swapped as each
 * step finishes. As the OnCallbackListener of every step, onClick dispatches on the tapped
 * button's id. It saves any data returned through the shared RemindDbDao and then replaces the
 * fragment with the next step. After the alarm step, DataLoadTask reloads the stored reminders in
 * the background, publishes them to AppContext, marks the guide finished and moves on to
 * MainActivity.
 */
package com.cytavel.app.ui.guide;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.cytavel.app.R;
import com.cytavel.app.activity.MainActivity;
import com.cytavel.app.app.AppContext;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.task.BirthdaySaveTask;
import com.cytavel.app.util.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动欢迎引导页：添加生日-->添加功能提醒-->添加闹钟
 */
public class WelcomeActivity extends FragmentActivity implements OnCallbackListener {
    private SwipeLayout slMain;
    private FragmentManager fm;
    private RemindDbDao dao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Both hasPermanentMenuKey and SYSTEM_UI_FLAG_LOW_PROFILE exist only from API level 14, so
        // older devices skip this step.
        if (Build.VERSION.SDK_INT >= 14 && !ViewConfiguration.get(this).hasPermanentMenuKey()) {
            // Without a hardware menu key, dim the system bars.
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        setContentView(R.layout.guide);

        // This dao serves every save made during the guide and is closed in onDestroy.
        dao = new RemindDbDao(this);
        initView();
        setupView();
    }

    private void initView() {
        slMain = (SwipeLayout) findViewById(R.id.sl_main);
        findViewById(R.id.btn_next_birthday).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the swipe cover with animation; the swipe listener then reacts once it is
                // fully open.
                slMain.open(true);
            }
        });
        slMain.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                // Once opened, the cover stops taking swipes and is hidden, so it shows only once.
                slMain.setSwipeEnabled(false);
                slMain.setVisibility(View.GONE);
            }
        });
    }

    private void setupView() {
        GuideAddBirthdayFragment addBirthFragment = new GuideAddBirthdayFragment();
        fm = this.getSupportFragmentManager();
        replace(addBirthFragment);
    }

    @Override
    public void onClick(View v, @Nullable Bundle data, String tag) {
        // The case ids are the fragments' own button ids, which each fragment passes back as the
        // view argument.
        switch (v.getId()) {
            case R.id.btn_next_birthday:
                //保存记录-->跳到添加记录
                RemindBean bean = getDataFromBirthday(data);
                if (bean != null) {
                    // The birthday is written by a background task while the guide moves on at
                    // once, without waiting for the save.
                    new BirthdaySaveTask(bean, dao).execute();
                }
                gotoAddRemind();
                break;
            case R.id.btn_skip_birthday: //skip
                gotoAddRemind();
                break;
            case R.id.btn_skip_remind://skip
                replace(new GuideAddAlarmFragment());
                break;
            case R.id.btn_next_remind:
                //保存记录-->跳到添加闹钟
                List<RemindBean> reminds = getDataFromRemind(data);
                // A null or empty selection skips the write, but the alarm step still follows.
                if (!ArrayUtils.isEmpty(reminds)) {
                    dao.saveToRemind(reminds);
                }
                replace(new GuideAddAlarmFragment());
                break;
            case R.id.btn_finish:
                RemindBean remind = getDataFromAlarm(data);
                // A null remind, for example from a Bundle without "data", skips the save, and the
                // guide still finishes.
                if (remind != null) {
                    //添加提醒通知
                    dao.saveToRemind(remind, false);
                }
                // Leaving the guide happens only after this task loads the stored reminders.
                new DataLoadTask().execute();
                break;
        }
    }

    private RemindBean getDataFromAlarm(Bundle b) {
        return b == null ? null : b.<RemindBean>getParcelable("data");
    }

    private void replace(Fragment frag) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.vg_content, frag);
        // No back stack entry is added, so the Back key does not return to an earlier step.
        ft.commit();
    }

    private List<RemindBean> getDataFromRemind(Bundle b) {
        return b == null ? null : b.<RemindBean>getParcelableArrayList("data");
    }

    private void gotoAddRemind() {
        GuideAddRemindFragment addRemindFrag = new GuideAddRemindFragment();
        replace(addRemindFrag);
    }

    private RemindBean getDataFromBirthday(Bundle b) {
        return b == null ? null : b.<RemindBean>getParcelable("data");
    }

    private class DataLoadTask extends AsyncTask<Object, Integer, List<RemindBean>> {

        @Override
        protected List<RemindBean> doInBackground(Object... params) {
            // Uses its own dao, opened and closed inside the background work, apart from the
            // activity's dao.
            RemindDbDao dao = new RemindDbDao(WelcomeActivity.this);
            // Only rows with isDelete = 0 and billstatus = 1 are loaded.
            List<RemindBean> beans = dao.findRemindByWhere("isDelete = 0 and billstatus = 1 ");
            dao.closeDb();
            return beans;
        }

        @Override
        protected void onPostExecute(List<RemindBean> remindBeans) {
            // A null result is replaced with an empty list, so AppContext always receives a list.
            List data = remindBeans == null ? new ArrayList() : remindBeans;
            AppContext.getInstance().setTimelineRemindBean(data);
            Config.App.guideFinish();
            UIHelper.startActivity(WelcomeActivity.this, MainActivity.class);
            // Finishing removes the guide from the task, so Back from MainActivity does not return
            // to it.
            WelcomeActivity.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        dao.closeDb();
        super.onDestroy();
    }
}
