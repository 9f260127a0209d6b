/*
 * Fetches a set of suggested reminders from the server and lists up to five of them, each with a
 * check box that starts checked. Post runs when the view is created. It parses the response JSON
 * into RemindBeans with toRemind and installs a RemindAdapter that holds the beans and a
 * position-to-Boolean checked map. Tapping a row flips that position in the map and redraws the
 * list. The next button sends the host the checked shown items as a parcelable list under "data",
 * and the skip button sends a null Bundle.
 */
package com.cytavel.app.ui.guide;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.remind.PostResultBean;
import com.cytavel.app.common.ImageEngine;
import com.cytavel.app.task.ABaseAsyncTask;
import com.cytavel.app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuideAddRemindFragment extends Fragment implements View.OnClickListener {
    private OnCallbackListener callback;
    private ListView list;
    private Map<Integer, Boolean> map;

    @Override
    public void onAttach(Activity activity) {
        try {
            callback = (OnCallbackListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException("未实现OnCallbackListener接口");
        }
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_add_remind, container, false);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        list = (ListView) view.findViewById(R.id.lv);
        view.findViewById(R.id.btn_next_remind).setOnClickListener(this);
        view.findViewById(R.id.btn_skip_remind).setOnClickListener(this);
        // The list has no adapter until the request returns: it has no rows to click, and
        // setBundle passes no data on.
        new Post().execute();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row taps share the adapter's own checked map, so the change is seen both in
                // getView and in getSelectData.
                RemindAdapter adapter = (RemindAdapter) list.getAdapter();
                Map<Integer, Boolean> checked = adapter.getChecked();
                Boolean wasChecked = checked.get(position);
                // Flips the stored state; a checked row becomes unchecked and the other way round.
                checked.put(position, !wasChecked);
                adapter.setCheckedMap(checked);
                // Redraws the rows so getView reads the new value into each check box.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_skip_remind:
                callback.onClick(v, null, getTag());
                break;
            case R.id.btn_next_remind:
                callback.onClick(v, setBundle(), getTag());
                break;
        }
    }

    private Bundle setBundle() {
        Bundle b = new Bundle();
        // Null until the suggestions have arrived, or if the adapter's checked map is null.
        RemindAdapter adapter = (RemindAdapter) list.getAdapter();
        ArrayList<RemindBean> data = adapter == null ? null : adapter.getSelectData();
        b.putParcelableArrayList("data", data);
        return b;
    }

    /**
     * Returns null for a null response. A missing or empty "data" array gives an empty list;
     * otherwise the list holds one bean per array entry, in array order.
     */
    private List<RemindBean> toRemind(JSONObject json) {
        List<RemindBean> data = null;
        if (json != null) {
            data = new ArrayList<RemindBean>(15);
            String picPre = json.optString("picPre");

            JSONArray jsonArray = json.optJSONArray("data");
            if (jsonArray == null || jsonArray.length() == 0) {
                return data;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                RemindBean remind = new RemindBean();
                JSONObject item = jsonArray.optJSONObject(i);
                String icon = item.optString("icon");
                // Icons that do not start with "http" are treated as relative paths and get the
                // picPre prefix; with picPre "p/" and icon "a.png" the result is "p/a.png".
                if (!icon.startsWith("http")) {
                    icon = picPre + icon;
                }
                remind.setDId(item.optString("id"));
                remind.setRType(item.optString("rType"));
                remind.setName(item.optString("name"));
                remind.setTitle(item.optString("title"));
                remind.setContent(item.optString("content"));
                remind.setIcon(icon);
                remind.setCount(item.optString("count"));
                remind.setRepeat(item.optString("repeat"));
                String time = item.optString("time");
                // A missing or empty time falls back to "09:00", which matches the fixed time used
                // for birthdays.
                if (!StringUtils.notEmpty(time)) {
                    time = "09:00";
                }
                remind.setTime(time);
                String date = item.optString("date");
                remind.setDate(date);
                String dateType = item.optString("dateType");
                // The date type is set only when present; a non-numeric value makes parseInt throw
                // NumberFormatException.
                if (StringUtils.notEmpty(dateType)) {
                    remind.setDateType(Integer.parseInt(dateType));
                }
                remind.setContent(item.optString("content"));
                remind.setMoveUpTime(item.optString("moveUpTime"));
                remind.setMoveUpDay(item.optString("moveUpDay"));
                data.add(remind);
            }
        }
        return data;
    }

    private class Post extends ABaseAsyncTask {

        @Override
        protected Map<String, String> setParams() {
            // The request sends no parameters.
            return new HashMap<String, String>();
        }

        @Override
        protected String setUrl() {
            return "https://api.example/app1.5/getSomeRemind.json";
        }

        @Override
        protected void onPostResultData(PostResultBean data) {
            JSONObject json = data.getJson();
            List<RemindBean> remindData = toRemind(json);
            // Keys are list positions from 0, matching the adapter's row positions.
            Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
            // Marks every item checked, including those beyond the five shown; getSelectData
            // passes on only the shown ones.
            for (int i = 0; i < remindData.size(); i++) {
                map.put(i, true);
            }
            // Installing the adapter is the point at which the rows become clickable and setBundle
            // can return data.
            list.setAdapter(new RemindAdapter(remindData, map));
        }
    }

    private class RemindAdapter extends BaseAdapter {
        private List<RemindBean> data;
        private Map<Integer, Boolean> checked;

        private RemindAdapter(List<RemindBean> data, Map<Integer, Boolean> map) {
            this.data = data;
            checked = map;
        }

        @Override
        public int getCount() {
            // Shows at most five rows; a response with 8 items shows 5, and one with 3 shows 3.
            return data.size() < 5 ? data.size() : 5;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RemindBean bean = data.get(position);
            View rootView = View.inflate(getActivity(), R.layout.guide_add_remind_item, null);
            ImageView iv = (ImageView) rootView.findViewById(R.id.iv_icon);
            TextView tvName = (TextView) rootView.findViewById(R.id.tv_name);
            CheckBox cb = (CheckBox) rootView.findViewById(R.id.cb);

            tvName.setText(bean.getName());
            // Unboxing the Boolean requires the map to hold this position, which Post ensures by
            // filling every index.
            cb.setChecked(checked.get(position));
            ImageEngine.loadImage(bean.getIcon(), iv);
            return rootView;
        }

        public void setCheckedMap(Map<Integer, Boolean> check) {
            this.checked = check;
        }

        public Map<Integer, Boolean> getChecked() {
            return this.checked;
        }

        public ArrayList<RemindBean> getSelectData() {
            ArrayList<RemindBean> result;
            // A null map gives a null list, which then travels to the host as a null "data" entry.
            if (checked == null) {
                result = null;
            } else {
                result = new ArrayList<RemindBean>();
                // Walks the shown positions and assumes the map has a key for each; a missing
                // key would throw on unboxing.
                for (int i = 0; i < getCount(); i++) {
                    if (checked.get(i)) {
                        result.add(data.get(i));
                    }
                }
            }
            return result;
        }
    }
}
