/*
 * Imports friends' birthdays from Renren as reminders. onCreate asks the Renren SDK for up to 100
 * of the signed-in user's friends and collects their ids. Unless that list is empty, it then
 * fetches their profiles in one batch, and each profile with a usable birthday becomes a birthday
 * RemindBean shown in a checkable list. Checking or unchecking a row flips the bean's isDelete
 * between 0 and 1, and commit saves the beans still at 0 through RemindDbDao before closing. Both
 * requests are asynchronous, so the list and the empty view are filled in from their callbacks.
 */
package com.cytavel.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.BatchUserParam;
import com.renn.rennsdk.param.ListUserFriendParam;
import com.cytavel.app.R;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.common.ImageEngine;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.util.time.BirthdayDateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BirthdayRenRenActivity extends Activity {

    ListView lvData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.birthday_renren_list);
        lvData = (ListView) findViewById(R.id.lv_data);

        ((Button) findViewById(R.id.btn_title_left)).setText("从人人网导入生日");

        RennClient rc = RennClient.getInstance(this);
        ListUserFriendParam listUserFriendParam = new ListUserFriendParam();
        listUserFriendParam.setUserId(rc.getUid());
        // Only this one page of 100 friends is requested; friends beyond it are not fetched.
        listUserFriendParam.setPageSize(100);
        try {
            rc.getRennService().sendAsynRequest(listUserFriendParam, new RennExecutor.CallBack() {
                @Override
                public void onSuccess(RennResponse response) {
                    try {
                        JSONArray jsonArray = response.getResponseArray();
                        // Only each friend's numeric "id" is kept. A JSONException from any entry
                        // jumps to the catch below, so neither the empty view nor the batch
                        // request runs after it.
                        Long[] ids = new Long[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject friend = jsonArray.getJSONObject(i);
                            ids[i] = friend.getLong("id");
                        }
                        // Zero friends shows the empty layout at once and skips the second
                        // request.
                        if (ids.length == 0) {
                            empty();
                        } else {
                            batch(ids);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    UIHelper.toastMessage("网络异常，请稍后重试！");
                }
            });
        } catch (RennException e) {
            e.printStackTrace();
        }
    }

    private void empty() {
        findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
    }

    private void batch(Long[] userIds) {
        BatchUserParam batchUserParam = new BatchUserParam();
        batchUserParam.setUserIds(userIds);
        try {
            RennClient rc = RennClient.getInstance(this);
            rc.getRennService().sendAsynRequest(batchUserParam, new RennExecutor.CallBack() {
                @Override
                public void onSuccess(RennResponse response) {
                    // A bean goes into the list only when its entry has basicInformation and its
                    // birthday normalizes to a non-empty string; otherwise continue skips it.
                    List<RemindBean> list = new ArrayList<RemindBean>();
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = response.getResponseArray();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // This inner try limits a malformed entry to itself: its JSONException
                            // is printed and the loop moves on to the next index.
                            try {
                                RemindBean bean = RemindBean.getBirthdayBean();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (!jsonObject.isNull("basicInformation")) {
                                    JSONObject basicInformation = jsonObject.getJSONObject("basicInformation");
                                    String birthday = basicInformation.getString("birthday");

                                    JSONArray avatar = jsonObject.getJSONArray("avatar");
                                    // With a non-empty avatar array, the icon is the "url" of the
                                    // element at index 2; otherwise the fixed name "icon.png" is
                                    // stored.
                                    if (avatar != null && avatar.length() != 0) {
                                        bean.setIcon(avatar.getJSONObject(2).getString("url"));
                                    } else {
                                        bean.setIcon("icon.png");
                                    }
                                    birthday = normalizeBirthday(birthday);
                                    if (!StringUtils.isEmpty(birthday)) {
                                        bean.setDate(birthday);
                                        bean.setDateType(1);
                                        bean.setName(jsonObject.getString("name"));

                                        String gender = basicInformation.getString("sex");
                                        // Only the exact string "MALE" maps to sex 1; every other
                                        // value maps to 0.
                                        if ("MALE".equals(gender)) {
                                            bean.setSex(1);
                                        } else {
                                            bean.setSex(0);
                                        }
                                        // The row text is the formatted date. The age with "岁" and
                                        // the constellation name with "座" are appended only when
                                        // getAge returns a non-zero age.
                                        String content = BirthdayDateUtil.formatBirthday(bean.getDate(), true, true);
                                        int age = BirthdayDateUtil.getAge(birthday, true);
                                        if (age != 0) {
                                            content += " " + age + "岁 ";
                                            content += BirthdayDateUtil.getConstellation(birthday, true)
                                                    + "座";
                                        }
                                        bean.setContent(content);
                                    } else {
                                        continue;
                                    }
                                    list.add(bean);
                                } else {
                                    continue;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The adapter is set even when the list is empty, so commit later finds
                        // zero items and saves an empty list.
                        DataAdapter adapter = new DataAdapter(BirthdayRenRenActivity.this, list);
                        lvData.setAdapter(adapter);
                        if (list.size() == 0) {
                            empty();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    UIHelper.toastMessage("网络异常，请稍后重试！");
                }
            });
        } catch (RennException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "yyyy-MM-dd", "MM-dd" or null. Empty input and "0-0-0" give null, and any
     * 10-character string is returned unchanged. Otherwise a string containing "后" loses its first
     * four characters, a leading "0-" is dropped, and the rest is split on "-". Three parts give
     * year, month and day, two give month and day, and any other count gives null. Example:
     * "1990-3-5" becomes "1990-03-05", and "0-12-7" becomes "12-7" and then "12-07".
     */
    private String normalizeBirthday(String birthday) {
        if (StringUtils.isEmpty(birthday)) {
            return null;
        }
        if (birthday.equals("0-0-0")) {
            return null;
        }
        if (birthday.length() == 10) {
            return birthday;
        }
        if (birthday.contains("后")) {
            birthday = birthday.substring(4);
        }
        if (birthday.startsWith("0-")) {
            birthday = birthday.substring(2);
        }
        String[] parts = birthday.split("-");
        String result;
        int y = 0;
        int m;
        int d;
        if (parts.length == 3) {
            y = Integer.parseInt(parts[0]);
            m = Integer.parseInt(parts[1]);
            d = Integer.parseInt(parts[2]);
        } else if (parts.length == 2) {
            m = Integer.parseInt(parts[0]);
            d = Integer.parseInt(parts[1]);
        } else {
            return null;
        }
        // y stays 0 for two-part input, and a year that parses to 0 is also left out, so the
        // result is month-day only.
        if (y != 0) {
            result = y + "-";
        } else {
            result = "";
        }
        // Month and day below 10 get a leading zero, so the result always uses two digits for
        // them.
        if (m < 10) {
            result += "0" + m;
        } else {
            result += m;
        }
        result += "-";
        if (d < 10) {
            result += "0" + d;
        } else {
            result += d;
        }
        return result;
    }

    /**
     * Backs the list with the imported beans; each row shows icon, name and content, plus a
     * checkbox bound to the bean's isDelete.
     */
    private class DataAdapter extends BaseAdapter {
        private Context mContext;
        private List<RemindBean> data;

        private DataAdapter(Context context, List<RemindBean> data) {
            this.mContext = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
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
            final RemindBean bean = data.get(position);
            if (convertView == null) {
                final HoldView hold = new HoldView();
                convertView = View.inflate(mContext, R.layout.birthday_renren_list_item, null);
                hold.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                hold.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                hold.cbAdd = (CheckBox) convertView.findViewById(R.id.cb_add);
                hold.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(hold);
            }
            HoldView hold = (HoldView) convertView.getTag();
            // The listener is replaced before setChecked, so on a recycled row the previous bean's
            // listener cannot fire. setChecked then triggers this row's own listener, which writes
            // back the same isDelete value it read.
            hold.cbAdd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Checked means keep (isDelete 0); unchecked marks the bean 1 so that commit
                    // leaves it out.
                    bean.setIsDelete(isChecked ? 0 : 1);
                }
            });
            hold.cbAdd.setChecked(bean.getIsDelete() == 0);
            hold.tvName.setText(bean.getName());
            ImageEngine.loadImage(bean.getIcon(), hold.ivIcon);
            hold.tvContent.setText(bean.getContent());
            return convertView;
        }

        class HoldView {
            ImageView ivIcon;
            TextView tvName;
            CheckBox cbAdd;
            TextView tvContent;
        }
    }

    public void commit(View view) {
        DataAdapter dataAdapter = (DataAdapter) lvData.getAdapter();
        List<RemindBean> beans = new ArrayList<>();
        // No list is shown before the friends load, or when loading failed: nothing to save.
        for (int i = 0; dataAdapter != null && i < dataAdapter.getCount(); i++) {
            RemindBean bean = (RemindBean) dataAdapter.getItem(i);
            // Only beans the user left checked are saved; with nothing checked, saveToRemind
            // receives an empty list.
            if (bean.getIsDelete() == 0) {
                beans.add(bean);
            }
        }
        RemindDbDao dao = new RemindDbDao(this);
        dao.saveToRemind(beans);
        finish();
    }

    public void back(View view) {
        finish();
    }
}
