/*
 * Adapts a list of RemindBeanEx wrappers for a StickyListHeaders list. Each row shows the wrapped
 * reminder's icon, time, name, main content and date gap, hiding every text field that is empty.
 * Rows share a header whose text is the wrapper's title, grouped by the reminder's sort value. Row
 * and header views cache their child views in holder objects stored as view tags, so findViewById
 * runs only when a view is first inflated. updateData swaps the whole list and refreshes the list.
 */
package com.cytavel.app.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.common.ImageEngine;
import com.cytavel.app.fragment.TimelineStickyFragment.RemindBeanEx;
import com.cytavel.app.util.StringUtils;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class TimelineStickyAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    protected Context context;

    private List<RemindBeanEx> reminds;

    public TimelineStickyAdapter(Context context, List<RemindBeanEx> reminds) {
        this.context = context;
        this.reminds = reminds;
    }

    @Override
    public int getCount() {
        return reminds.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the inner RemindBean, not the wrapper.
        return reminds.get(position).remind;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RemindBean remind = reminds.get(position).remind;

        HoldView hold = null;
        // The tag set here is what the else branch reads back when the view is recycled.
        if (convertView == null) {//没有可复用的view时初始化
            hold = new HoldView();
            convertView = View.inflate(context, R.layout.timeline_item, null);

            hold.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            hold.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            hold.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            hold.tvHomeContent = (TextView) convertView.findViewById(R.id.tv_home_content);
            hold.tvDateBetween = (TextView) convertView.findViewById(R.id.tv_date_between);
            hold.tvDayTips = (TextView) convertView.findViewById(R.id.tv_day_tips);
            convertView.setTag(hold);
        } else {//复用已存储的holder
            hold = (HoldView) convertView.getTag();
        }

        //1绑定icon头像
        String iconStr = remind.getIcon();
        ImageEngine.loadImage(iconStr, hold.ivIcon);

        //2绑定时间
        String nextTs = remind.getNextTs();
        // Visibility is set in both branches because recycled rows keep the state of their
        // previous row.
        if (!StringUtils.isEmpty(nextTs)) {
            hold.tvTime.setVisibility(View.VISIBLE);
            if (nextTs.length() >= 10) {//yyyy-MM-dd HH:mm:SS
                // Drops the first 10 characters (the date part) and keeps the rest. Example:
                // "2024-03-07 08:30:00" becomes " 08:30:00", with its leading space.
                hold.tvTime.setText(nextTs.substring(10));//时分秒
            }
        } else {
            hold.tvTime.setVisibility(View.GONE);
        }

        //3绑定人名
        if (!StringUtils.isEmpty(remind.getFullName())) {
            hold.tvName.setVisibility(View.VISIBLE);
            hold.tvName.setText(remind.getFullName());
        } else {
            hold.tvName.setVisibility(View.GONE);
        }

        //4绑定主要信息内容
        if (!StringUtils.isEmpty(remind.getHomeContent())) {
            hold.tvHomeContent.setVisibility(View.VISIBLE);
            hold.tvHomeContent.setText(remind.getHomeContent());
        } else {
            hold.tvHomeContent.setVisibility(View.GONE);
        }

        //5绑定间隔日期
        String dateBettween = remind.getDateBettween();
        // The day-tips label is shown and hidden together with the date gap.
        if (!StringUtils.isEmpty(dateBettween)) {
            hold.tvDateBetween.setVisibility(View.VISIBLE);
            hold.tvDayTips.setVisibility(View.VISIBLE);
            hold.tvDateBetween.setText(dateBettween);
        } else {
            hold.tvDateBetween.setVisibility(View.GONE);
            hold.tvDayTips.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        RemindBeanEx remindWrap = reminds.get(position);

        HeaderViewHolder holder = null;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = View.inflate(context, R.layout.timeline_item_header, null);

            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // The title is set on every call because header views are recycled as well.
        holder.tvTitle.setText(remindWrap.title);

        return convertView;
    }

    /**
     * Adjacent rows with equal sort values share one header. The list should therefore be ordered
     * by sort, or a group will show more than one header.
     */
    @Override
    public long getHeaderId(int position) {
        //按排序值分组
        return reminds.get(position).remind.getSort();
    }

    /**
     * Stores the given list itself, so later changes by the caller show up after the next notify.
     */
    public void updateData(List<RemindBeanEx> reminds) {
        this.reminds = reminds;
        notifyDataSetChanged();
    }

    /**
     * The same lookup as getItem, but typed as RemindBean.
     */
    public RemindBean getData(int position) {
        return reminds.get(position).remind;
    }

    /**
     * Holds the header title view so getHeaderView can skip findViewById on reuse.
     */
    private class HeaderViewHolder {
        TextView tvTitle;
    }

    /**
     * Holds the row's child views, filled once when the row is inflated.
     */
    private class HoldView {
        ImageView ivIcon;

        TextView tvTime;
        TextView tvName;

        TextView tvHomeContent;

        TextView tvDateBetween;
        TextView tvDayTips;
    }
}
