/*
 * List adapter that shows the reminders first and then the data items that no reminder refers to
 * yet. displayDatas is computed from allDatas minus every item whose id matches some reminder's
 * data id. setReminds, setData, addPageData and leaving multi-choice each recompute it and call
 * notifyDataSetChanged. Positions below reminds.size() map to reminds and the rest map to
 * displayDatas, and getCount, getItem and getMyView share that index scheme. Multi-choice mode
 * hides the reminders by parking them in tempList, and brings them back, with any newly chosen
 * ones, when it ends.
 */
package com.cytavel.app.activity.base;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.activity.remind.DataDialogActivity;
import com.cytavel.app.activity.remind.RemindDialogActivity;
import com.cytavel.app.bean.RDataBean;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.base.BaseBean;
import com.cytavel.app.common.ImageEngine;
import com.cytavel.app.util.ArrayUtils;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.util.time.TimeUtils;
import com.cytavel.app.view.RoundAngleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BaseRemindAdapter extends BaseAdapter {

    protected Boolean isMultiChoice; // 是否是多选
    protected boolean isAllSelected = false; // 是否全被选中
    private List<RemindBean> tempList; // 缓存单/多选键的列表

    /**
     * Both lists are kept by reference, so later addPageData calls append to the caller's datas
     * list.
     */
    public BaseRemindAdapter(Activity context, List<RDataBean> datas, List<RemindBean> reminds) {
        this.context = context;
        this.allDatas = datas;
        this.reminds = reminds;
        // getDiasplayData copies before it filters, so displayDatas never shares a list with
        // allDatas.
        this.displayDatas = getDiasplayData(datas, reminds);
        addedRemindTitle = context.getString(R.string.added_remind_title);
    }

    public List<RemindBean> getReminds() {
        return reminds;
    }

    /**
     * Replaces the reminders and recomputes which data items are still offered.
     */
    public void setReminds(List<RemindBean> reminds) {
        this.reminds = reminds;
        this.displayDatas = getDiasplayData(allDatas, reminds);
        notifyDataSetChanged();
    }

    /**
     * Starts with no data items, so only reminders show until setData or addPageData supplies
     * some.
     */
    public BaseRemindAdapter(Activity context, List<RemindBean> reminds) {
        this(context, new ArrayList<RDataBean>(), reminds);
    }

    private List<String> getSectionTitles() {
        List<String> names = new ArrayList<String>();
        if (reminds.size() > 0) {
            names.add(addedRemindTitle);
        }
        if (displayDatas.size() > 0) {
            String typeName = displayDatas.get(0).getTypeName();
            names.add(typeName);
            for (int i = 1; i < displayDatas.size(); i++) {
                String name = displayDatas.get(i).getTypeName();
                if (!name.equals(typeName)) {
                    names.add(name);
                }
                typeName = name;
            }
        }
        return names;
    }

    @Override
    public int getCount() {
        // Reminders come first; for example, 2 reminders and 5 remaining items give 7 rows.
        return displayDatas.size() + reminds.size();
    }

    // 从allData中去掉已被reminds引用的数据
    private List<RDataBean> getDiasplayData(List<RDataBean> allData, List<RemindBean> reminds) {
        // Returns a new list. A null or empty allData gives an empty list, and a null or empty
        // reminds keeps every item. For example, items with ids a, b and c and one reminder whose
        // data id is b leave a and c.
        List<RDataBean> beans = new ArrayList<RDataBean>();
        if (!ArrayUtils.isEmpty(allData)) {
            beans.addAll(allData);
            List<RDataBean> data = new ArrayList<RDataBean>();
            for (RDataBean rData : beans) {
                String id = rData.getId();
                if (!ArrayUtils.isEmpty(reminds)) {
                    for (RemindBean remind : reminds) {
                        String dId = remind.getDId();
                        if (id.equals(dId)) {
                            data.add(rData);
                            break;
                        }
                    }
                }
            }
            // Every element equal to a matched one is removed, and the remaining items keep their
            // order.
            beans.removeAll(data);
        }
        return beans;
    }

    private List<RDataBean> allDatas = null;
    protected List<RemindBean> reminds;
    protected List<RDataBean> displayDatas;// 在allDatas中除去reminds中包含的remindBeans
    protected Activity context;
    protected String addedRemindTitle;

    @Override
    public Object getItem(int position) {
        // For example, with 2 reminders, position 3 returns displayDatas.get(1).
        return position < reminds.size() ? reminds.get(position) : displayDatas.get(position - reminds.size());
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not ids that stay stable when the lists change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getMyView(position, convertView, parent);
    }

    protected class HoldView {
        RoundAngleImageView raivIcon;
        TextView tvName;
        TextView tvTitle;
        TextView tvContent;
        TextView tvCount;
        ImageButton ibtnAdd;
        TextView tvDayTips;
        View vgDate;
        TextView tvDay;
    }

    /**
     * A recycled row brings its HoldView in its tag, so the child views are looked up only once
     * for each inflated row.
     */
    public View getMyView(int position, View convertView, ViewGroup parent) {
        HoldView hold;
        if (convertView == null) {
            hold = new HoldView();
            convertView = View.inflate(context, R.layout.remind_common_item, null);
            hold.raivIcon = (RoundAngleImageView)convertView.findViewById(R.id.iv_icon);
            hold.tvName = (TextView)convertView.findViewById(R.id.tv_name);
            hold.tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
            hold.tvContent = (TextView)convertView.findViewById(R.id.tv_content);
            hold.tvCount = (TextView)convertView.findViewById(R.id.tv_count);
            hold.tvDayTips = (TextView)convertView.findViewById(R.id.tv_day_tips);
            hold.ibtnAdd = (ImageButton)convertView.findViewById(R.id.ibtn_add_remind);
            hold.vgDate = convertView.findViewById(R.id.view_date);
            hold.tvDay = (TextView)convertView.findViewById(R.id.tv_day);

            convertView.setTag(hold);
        } else {
            hold = (HoldView)convertView.getTag();
        }
        BaseBean bean;
        // Uses the same split as getItem, typed as BaseBean so both RemindBean and RDataBean can
        // fill the row.
        if (position < reminds.size()) {
            bean = reminds.get(position);
        } else {
            bean = displayDatas.get(position - reminds.size());
        }
        setView(hold, bean);
        return convertView;
    }

    /**
     * Values are read from the bean by key and cast to String, so a non-String value under name,
     * title, content, count, repeat, date or icon throws ClassCastException.
     */
    private void setViewText(HoldView hold, BaseBean remind) {
        hold.tvName.setText((String)remind.get("name"));
        hold.tvTitle.setText((String)remind.get("title"));
        hold.tvContent.setText((String)remind.get("content"));
        hold.tvCount.setText((String)remind.get("count"));

        // set datetext
        String dateBettween =
            TimeUtils.getDateBetweenStr((String)remind.get("repeat"), remind.get("dateType") + "",
                (String)remind.get("date"));
        // The date badge shows only when getDateBetweenStr returns text. dateType is turned into a
        // string by concatenation, so a missing value arrives as "null".
        if (!StringUtils.isEmpty(dateBettween)) {
            hold.vgDate.setVisibility(View.VISIBLE);
            hold.tvDay.setText(dateBettween);
        } else {
            hold.vgDate.setVisibility(View.GONE);
        }

        String iconUrl = (String)remind.get("icon");
        ImageEngine.loadImage(iconUrl, hold.raivIcon);
    }

    /**
     * The add button's listener is set on every bind, because a recycled row still holds the
     * listener of the item it showed before. A reminder opens RemindDialogActivity and a data item
     * opens DataDialogActivity.
     */
    private void setView(HoldView hold, BaseBean bean) {

        setViewText(hold, bean);
        if (bean instanceof RemindBean) {
            final RemindBean remind = (RemindBean)bean;
            hold.ibtnAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    RemindDialogActivity.start(context, remind);
                }
            });
        } else if (bean instanceof RDataBean) {
            final RDataBean data = (RDataBean)bean;
            hold.ibtnAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DataDialogActivity.start(context, data);
                }
            });
        }
    }

    /**
     * Same mapping as getItem, but typed, so callers need no cast.
     */
    public BaseBean getDataByPosition(int position) {
        return position < reminds.size() ? reminds.get(position) : displayDatas.get(position - reminds.size());
    }

    /**
     * Appends the page to allDatas itself, so the list given to the constructor or to setData
     * grows too, and then filters again against the current reminds.
     */
    public synchronized void addPageData(List<RDataBean> dataBeans) {
        this.allDatas.addAll(dataBeans);
        this.displayDatas = getDiasplayData(allDatas, reminds);
        notifyDataSetChanged();
    }

    /**
     * Stores the list by reference and filters it; later addPageData calls append to this same
     * list.
     */
    public void setData(List<RDataBean> allData) {
        this.allDatas = allData;

        this.displayDatas = getDiasplayData(allData, reminds);
        notifyDataSetChanged();
    }

    /**
     * isMultiChoice must not be null, because refreshList unboxes it.
     */
    public void setIsMultiChoice(Boolean isMultiChoice, @Nullable Collection<RemindBean> beans) {
        this.isMultiChoice = isMultiChoice;
        refreshList(beans);
    }

    /**
     * Entering multi-choice saves the reminders in tempList and empties the visible list; leaving
     * it appends any given beans to tempList and makes that the list again, so the data items they
     * use leave displayDatas. tempList is null until
     * multi-choice has been entered once.
     */
    private void refreshList(@Nullable Collection<RemindBean> remindBeans) {
        if (isMultiChoice) {
            // A copy is saved, so the original reminders list object is left unchanged while the
            // visible list is empty.
            tempList = new ArrayList<RemindBean>(reminds);
            reminds = new ArrayList<RemindBean>();
        } else {
            if (remindBeans != null) {
                // Appends to the saved copy, so beans chosen in multi-choice join the reminders;
                // duplicates are not filtered out.
                tempList.addAll(remindBeans);
            }
            reminds = tempList;
            displayDatas = getDiasplayData(allDatas, reminds);
        }
        notifyDataSetChanged();
    }

    public class HeaderViewHolder {
        public TextView tvTitle;
    }

}
