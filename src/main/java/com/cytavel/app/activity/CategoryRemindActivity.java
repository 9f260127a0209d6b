/*
 * Lets the user pick reminder categories of one type and upload the choice. start stores the type
 * and title in static fields before launching the screen. init resets the shared checkedCates list
 * and runs CateTask, which loads the categories, pre-checks those the server marks as added and
 * fills the grid. commit joins the checked ids, and CateSaveTask posts them, saves the returned
 * reminds through dao, shows a toast and finishes. checkedCates is the only record of the
 * selection: the checkbox listeners add to it and remove from it, and each redraw reads it back.
 */
package com.cytavel.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;

import com.cytavel.app.R;
import com.cytavel.app.activity.base.BaseRemindActivity;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RDataBean;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.remind.PostResultBean;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.task.ABaseAsyncTask;
import com.cytavel.app.util.ArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类添加上传页面
 */
public class CategoryRemindActivity extends BaseRemindActivity {
    /**
     * This list is public and static, and init replaces it with a new empty list on each launch.
     */
    public static List<RDataBean> checkedCates;

    private GridView gvCategory;

    /**
     * Set only by start and read by setTitleText, CateTask and CateSaveTask; opening the activity
     * without start leaves the previous launch's values, or null.
     */
    private static String type;
    private static String title;

    public static void start(Context context, String paramType, String paramTitle) {
        type = paramType;
        title = paramTitle;
        Intent i = new Intent(context, CategoryRemindActivity.class);
        context.startActivity(i);
    }

    @Override
    protected String setTitleText() {
        return title;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.add_movie_remind_category;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        checkedCates = new ArrayList<>();
        initView();
        new CateTask().execute();
    }

    private void initView() {
        gvCategory = (GridView) findViewById(R.id.gv_category);
    }

    @Override
    public void commit(View view) {
        if (ArrayUtils.isEmpty(checkedCates)) {
            UIHelper.toastMessage(mContext, "至少需选择一项");
        } else {
            StringBuilder sb = new StringBuilder();
            for (RDataBean rDataBean : checkedCates) {
                sb.append(rDataBean.getId()).append(";");
            }
            // Every id is followed by ";", so cutting at the last ";" drops only the trailing one:
            // ids 5 and 8 give "5;8;" and then "5;8". checkedCates is non-empty here, so
            // lastIndexOf finds a separator.
            String ids = sb.substring(0, sb.lastIndexOf(";"));
            new CateSaveTask(ids).execute();
        }
    }

    private class CateTask extends ABaseAsyncTask {

        @Override
        protected Map<String, String> setParams() {
            Map<String, String> params = new HashMap<>();
            params.put("uid", Config.App.getUid());
            params.put("type", type);
            return params;
        }

        @Override
        protected String setUrl() {
            return "https://j.app-server.example/app/getCommonType.json";
        }

        @Override
        protected void onPostResultData(PostResultBean data) {
            List<RDataBean> beans = data.getBeans(RDataBean.class);
            // the categories already added start checked
            for (RDataBean bean : beans) {
                if ("1".equals(bean.getIsAdd())) {
                    checkedCates.add(bean);
                }
            }
            gvCategory.setAdapter(new CategoryAdapter(beans));
        }
    }

    private class CategoryAdapter extends BaseAdapter {
        private List<RDataBean> categories;

        private CategoryAdapter(List<RDataBean> categories) {
            this.categories = categories;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final RDataBean category = categories.get(position);
            // A new row is inflated on every call and convertView is ignored, so no listener from
            // an earlier row remains on the checkbox.
            View v = View.inflate(mContext, R.layout.grid_item, null);
            CheckBox cb = (CheckBox) v.findViewById(R.id.cb);

            cb.setText(category.getName());

            // a redraw shows the user's choice, kept in checkedCates
            cb.setChecked(checkedCates.contains(category));

            // The checked state is set before this listener is attached; in the other order,
            // setChecked(true) would add the category to checkedCates a second time.
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Adding, removing and the contains check above all go by
                        // RDataBean.equals.
                        checkedCates.add(category);
                    } else {
                        checkedCates.remove(category);
                    }
                }
            });
            return v;
        }
    }

    private class CateSaveTask extends ABaseAsyncTask {
        private String ids;

        private CateSaveTask(String ids) {
            this.ids = ids;
        }

        @Override
        protected Context isShowDialog() {
            // Only the save task overrides isShowDialog; CateTask keeps the base behaviour.
            return mContext;
        }

        @Override
        protected Map<String, String> setParams() {
            Map<String, String> params = new HashMap<>();
            // ids is the ";"-separated string that commit built from checkedCates.
            params.put("id", ids);
            params.put("type", type);
            return params;
        }

        @Override
        protected String setUrl() {
            return "https://j.app-server.example/app/saveCommonType.json";
        }

        @Override
        protected void onPostResultData(PostResultBean data) {
            // The reminds the server returns are stored locally through dao before the toast and
            // finish.
            List<RemindBean> reminds = data.getBeans(RemindBean.class);
            dao.saveToRemind(reminds);
            UIHelper.toastMessage("添加提醒成功");
            finish();
        }
    }

}
