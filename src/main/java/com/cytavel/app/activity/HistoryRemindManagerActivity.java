/*
 * Shows reminder history in two swipeable tabs: the user's own history, loaded from local data,
 * and a TA history that starts empty and is filled from the server. The base activity supplies the
 * title and layout through setTitleText and setLayoutId and calls init, which builds the tabs and
 * shows the right title-bar button. The TA fetch runs only when the uid is exactly 20 characters
 * long. The right button asks for confirmation and then empties the local remind_history table and
 * the first tab. The second tab is left as it is.
 */
package com.cytavel.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.TabPageIndicator;
import com.cytavel.app.R;
import com.cytavel.app.activity.base.BaseRemindActivity;
import com.cytavel.app.adapter.TabPageIndicatorAdapter;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RemindHistoryBean;
import com.cytavel.app.bean.remind.PostResultBean;
import com.cytavel.app.fragment.RemindHistoryManagerFragment;
import com.cytavel.app.fragment.common.CommonAlertFragmentDialog;
import com.cytavel.app.task.ABaseAsyncTask;
import com.cytavel.app.util.BeanUtils;
import com.cytavel.app.util.UIDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 历史提醒管理
 * 右上角删除键
 *
 */
public class HistoryRemindManagerActivity extends BaseRemindActivity {
    /**
     * First tab; cleanAll replaces its list with an empty one.
     */
    RemindHistoryManagerFragment myHistory;
    /**
     * Second tab; starts empty and is filled only by MyBaseAsyncTask.onPostResultData.
     */
    RemindHistoryManagerFragment taHistory;
    @Override
    protected String setTitleText() {
        return "历史提醒";
    }

    @Override
    protected int setLayoutId() {
        return R.layout.history_remind;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        //初始化Tab
        initTab();
        //显示删除按钮
        findViewById(R.id.btn_titlebar_right).setVisibility(View.VISIBLE);
    }

    private void initTab() {
        List<Fragment> list = new ArrayList<>();
        myHistory = new RemindHistoryManagerFragment(UIDataUtil.getRemindHistory(this));
        taHistory = new RemindHistoryManagerFragment(new ArrayList<RemindHistoryBean>());
        list.add(myHistory);
        list.add(taHistory);
        //网络获取TA的历史提醒
        String uid = Config.App.getUid();
        // Only a uid of exactly 20 characters triggers the TA request; any other length leaves the
        // second tab empty.
        if (uid.length() == 20) {
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", uid);
            new MyBaseAsyncTask(params).execute();
        }
        ViewPager vpMain = (ViewPager) findViewById(R.id.vp_main);
        // Tab order follows the list: index 0 is the user's own history and index 1 is TA's.
        vpMain.setAdapter(new TabPageIndicatorAdapter(getSupportFragmentManager(), list));
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.tab_page_indicator);
        indicator.setViewPager(vpMain);
        indicator.setCurrentItem(0);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * ABaseAsyncTask reads the request from setParams and setUrl and hands the response to
     * onPostResultData.
     */
    private class MyBaseAsyncTask extends ABaseAsyncTask {
        private Map<String, String> params;
        private MyBaseAsyncTask(Map<String, String> params) {
            this.params = params;
        }
        @Override
        protected Map<String, String> setParams() {
            return params;
        }
        @Override
        protected String setUrl() {
            return "https://j.service.example/app/getTaHistory.json";
        }

        @Override
        protected void onPostResultData(PostResultBean data) {
            List<RemindHistoryBean> remindHistoryBeans = new ArrayList<RemindHistoryBean>();
            // A missing or non-array "data" gives null, which leaves the list empty and clears the
            // tab.
            JSONArray arrayData = data.getJson().optJSONArray("data");
            if (arrayData != null) {
                int dataLength = arrayData.length();
                for (int i=0; i<dataLength; i++) {
                    JSONObject item = arrayData.optJSONObject(i);
                    if (item != null) {
                        try {
                            // An item that fails to convert is logged and skipped, so the rest
                            // still load.
                            remindHistoryBeans.add(BeanUtils.getBean(item.toString(), RemindHistoryBean.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            for (RemindHistoryBean bean : remindHistoryBeans) {
                // The first ten characters, in yyyy-MM-dd form, become an eight-digit number once
                // the hyphens are removed, so later days get larger sort values; an RTs value
                // shorter than ten characters makes substring throw.
                String date = bean.getRTs().substring(0, 10).replace("-", "");
                bean.setSort(Integer.valueOf(date));
            }
            // Replaces the second tab's data once parsing is done.
            taHistory.updateDate(remindHistoryBeans);
        }
    };

    /**
     * 删除全部
     */
    public void clickRightButton(View v) {
        // "remindMe" is the tag passed to the callbacks; cancelling does nothing.
        showAlertDialogFragment("提示", "确定要清空历史提醒吗?", "remindMe", new CommonAlertFragmentDialog.Callback() {
            @Override
            public void onDialogCommit(View v, String tag) {
                cleanAll();
            }
            @Override
            public void onDialogCancel(View v, String tag) {

            }
        });

    }

    /**
     * 删除全部历史提醒
     */
    public void cleanAll() {
        // Removes every row from the local table, without a condition, through the inherited dao.
        String sql = "delete from remind_history";
        dao.update(sql);
        // Only the own-history tab is cleared; the TA tab keeps what the server returned.
        myHistory.updateDate(new ArrayList<RemindHistoryBean>());
    }
}
