/*
 * Shows the reminder timeline as a list grouped under sticky section headers by how far off each
 * reminder is, with a weather header above the list when no reminder falls on "今". The host must
 * call initWeather and initRemindDatas before the view exists, because onViewCreated turns those
 * two fields into RemindBeanEx rows through getRemindExs and hands them to the adapter. Later,
 * updateRemindDatas and updateWeather rebuild the rows and swap them into the same adapter. A
 * broadcast receiver, registered in onViewCreated and unregistered in onDestroy, feeds new or
 * reduced lists to the inherited handleHomeData. A queued handler message then checks the version
 * and shows the missed-reminder dialog if unTxRemindDo supplied any.
 */
package com.cytavel.app.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.activity.remind.AddedBirthdayRemindDetailActivity;
import com.cytavel.app.activity.remind.AddedRemindDetailActivity;
import com.cytavel.app.activity.remind.RemindType;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.common.ImageEngine;
import com.cytavel.app.common.IntentHelper;
import com.cytavel.app.service.RemindService;
import com.cytavel.app.util.ArrayUtils;
import com.cytavel.app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class TimelineStickyFragment extends TimelineDataHandle implements AdapterView.OnItemClickListener {

    private StickyListHeadersListView slhlv;

    private View viewBg;//提醒背景

    private View weatherHeader;//天气头
    private TextView tvWeatherhead;
    private BroadcastReceiver receiver;

    /**
     * Passes an empty list to the superclass so the no-argument constructor still gives it a
     * usable bdRemindList.
     */
    public TimelineStickyFragment() {//无数据
        super(new ArrayList<RemindBean>());
    }

    @SuppressLint("ValidFragment")
    public TimelineStickyFragment(List<RemindBean> bdRemindList) {
        super(bdRemindList);
    }

    private TimelineStickyAdapter adapter;
    /**
     * Starts as an empty list so getRemindExs and hasTodayRemind can run even if initRemindDatas
     * was never called; weathers has no such default and stays null until initWeather.
     */
    private List<RemindBean> reminds = new ArrayList<>();
    private String[] weathers = null;
    /**
     * Reminders passed in through unTxRemindDo; they are read only when the handler processes
     * message 1.
     */
    private List<RemindBean> missReminds = null;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.timeline_sticky_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // weathers must already be set here: rows read weathers[0] or weathers[1] whenever a
        // reminder's day marker is "今" or "明", and the header text below reads weathers[0]
        // unconditionally.
        List<RemindBeanEx> itemData = getRemindExs(reminds, weathers);
        adapter = new TimelineStickyAdapter(itemData);
        slhlv = (StickyListHeadersListView) view.findViewById(R.id.slhlv);

        weatherHeader = View.inflate(context, R.layout.timeline_pinned_item_header, null);
        tvWeatherhead = (TextView) weatherHeader.findViewById(R.id.tv_title);

        tvWeatherhead.setText(weathers[0]);
        // The findViewById for slhlv must run before this line, because refreshHeaderViewStatus
        // adds or removes the weather header on that list.
        refreshHeaderViewStatus(reminds);
        //背景
        viewBg = view.findViewById(R.id.iv_bg);
        setViewBackground(reminds);

        slhlv.setAdapter(adapter);
        // The message is queued rather than handled inline, so the version check and
        // missed-reminder dialog run only after onViewCreated has returned.
        handler.sendEmptyMessage(1);  //数据加载
        //注册一个接收更新数据的广播接收者
        registerDataReceiver();
        //启动后台服务,获取数据
        context.startService(new Intent(context, RemindService.class));
    }

    /**
     * The receiver is created here and removed only in onDestroy, so every call to this method
     * must be matched by that single unregister.
     */
    private void registerDataReceiver() {
        IntentFilter intentFilter = new IntentFilter(IntentHelper.HOME_FLUSH);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //获取intent数据
                RemindBean remind = intent.getParcelableExtra(IntentHelper.DELETE_REMIND);
                if (remind != null) {
                    //刪除被删除的数据，auto_pk对应
                    if (!bdRemindList.remove(remind)) {
                        for (RemindBean remindBean : bdRemindList) {
                            if (!remindBean.isNew() && remindBean.getAutoPk() == remind.getAutoPk()) {
                                bdRemindList.remove(remindBean);
                                // Leaving the loop right after removing avoids the
                                // ConcurrentModificationException that continuing a for-each over
                                // a list just modified would raise.
                                break;
                            }
                        }
                    }

                    handleHomeData(bdRemindList, false);
                } else {
                    // An intent without a deleted reminder carries a full replacement list under
                    // "data"; with no such extra, the list is read from dao, keeping only rows
                    // with isDelete 0 and billstatus 1.
                    List<RemindBean> beans = intent.getParcelableArrayListExtra("data");
                    //没有传入数据时从数据库读取
                    if (beans == null) {
                        beans = dao.findRemindByWhere("isDelete = 0 and billstatus = 1 ");
                    }

                    handleHomeData(beans, false);
                }
            }
        };

        //注册广播
        context.registerReceiver(receiver, intentFilter);

    }

    /**
     * Shows the empty-state background only when the list is empty, and hides it otherwise.
     */
    private void setViewBackground(List<RemindBean> reminds) {
        viewBg.setVisibility(ArrayUtils.isEmpty(reminds) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initWeather(String[] weathers) {
        this.weathers = weathers;
    }

    @Override
    public void initRemindDatas(List<RemindBean> reminds) {
        this.reminds = reminds;
    }

    @Override
    public void updateWeather(String[] weathers) {
        this.weathers = weathers;
        // Both the weather header and the row titles depend on weathers, so the rows are rebuilt
        // as well as the header text.
        tvWeatherhead.setText(weathers[0]);
        //数据改变通知
        adapter.updateData(getRemindExs(this.reminds, weathers));
    }

    @Override
    public void updateRemindDatas(List<RemindBean> newAllReminds) {
        this.reminds = newAllReminds;
        //数据为空设置背景
        setViewBackground(newAllReminds);
        //动态处理天气头的显示
        refreshHeaderViewStatus(newAllReminds);
        //数据改变通知
        adapter.updateData(getRemindExs(this.reminds, weathers));

    }

    /**
     * 今天没有提醒时显示天气头,有今天的提醒时移除天气头
     *
     * @param newAllReminds
     */
    private void refreshHeaderViewStatus(List<RemindBean> newAllReminds) {
        if (hasTodayRemind(newAllReminds)) {
            if (slhlv.getHeaderViewsCount() > 0) {
                slhlv.removeHeaderView(weatherHeader);
            }
        } else {
            if (slhlv.getHeaderViewsCount() < 1) {
                slhlv.addHeaderView(weatherHeader, null, false);
            }

        }
    }

    @Override
    public void unTxRemindDo(List<RemindBean> datas) {
        this.missReminds = datas;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position the list reports counts header views. With the weather header shown,
        // position 1 therefore maps to adapter row 0.
        int truePosition = position - slhlv.getHeaderViewsCount();
        RemindBean remind = adapter.getData(truePosition);
        if(remind.getRType().equals(RemindType.BIRTHDAY_CODE)){
            AddedBirthdayRemindDetailActivity.start(context, remind);
        }else{
            AddedRemindDetailActivity.start(context, remind);
        }


    }


    /**
     * Only message 1 is handled; any other what value is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://数据加载完成
                    //检查版本
                    checkUpdateVersion();

                    //是否显示漏提
                    if (!ArrayUtils.isEmpty(missReminds)) {
                        // If creating or showing the dialog throws, the stack trace is printed and
                        // the dialog is simply not shown.
                        try {
                            MissRemindFragment missRemindFragment = new MissRemindFragment(missReminds);
                            missRemindFragment.show(getChildFragmentManager(), missRemindFragment.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        context.unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * A reminder counts as today's only when its day marker equals "今", the same value
     * getRemindExs files under the weathers[0] section.
     */
    private boolean hasTodayRemind(List<RemindBean> reminds) {
        for (RemindBean remind : reminds) {
            String dayStr = remind.getDateBettween();
            if ("今".equals(dayStr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds RemindBeanEx rows to list items and to sticky headers; each row's header text is its
     * title.
     */
    private class TimelineStickyAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        //数据源
        private List<RemindBeanEx> remindExs;

        private TimelineStickyAdapter(List<RemindBeanEx> remindExs) {
            this.remindExs = remindExs;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder = null;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                // A header view is inflated only when no recycled one is offered; a recycled view
                // reuses the holder stored in its tag.
                convertView = View.inflate(context, R.layout.timeline_item_header, null);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }
            holder.tvTitle.setText(remindExs.get(position).title);
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            //头的ID,相同的ID表示同一组,用来分组
            return remindExs.get(position).title.hashCode();
        }

        @Override
        public int getCount() {
            return remindExs.size();
        }

        @Override
        public Object getItem(int position) {
            return remindExs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The reminder is final so the click listener created below can capture it.
            final RemindBean remind = remindExs.get(position).remind;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.timeline_sticky_item, null);
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvHomeContent = (TextView) convertView.findViewById(R.id.tv_home_content);
                holder.tvDateBetween = (TextView) convertView.findViewById(R.id.tv_date_between);
                holder.tvDayTips = (TextView) convertView.findViewById(R.id.tv_day_tips);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //初始化数据
            String iconStr = remind.getIcon();
            ImageEngine.loadImage(iconStr, holder.ivIcon);
            String nextTs = remind.getNextTs();
            if (!StringUtils.isEmpty(nextTs)) {
                holder.tvTime.setVisibility(View.VISIBLE);
                // The text starts at character 10, so a 16-character value shows its last 6
                // characters.
                if (nextTs.length() >= 10) {
                    holder.tvTime.setText(nextTs.substring(10));
                }
            } else {
                holder.tvTime.setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(remind.getFullName())) {
                holder.tvName.setVisibility(View.VISIBLE);
                holder.tvName.setText(remind.getFullName());
            } else {
                holder.tvName.setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(remind.getHomeContent())) {
                holder.tvHomeContent.setVisibility(View.VISIBLE);
                holder.tvHomeContent.setText(remind.getHomeContent());
            } else {
                holder.tvHomeContent.setVisibility(View.GONE);
            }

            String dateBettween = remind.getDateBettween();
            // The day count and its tip label are shown or hidden together.
            if (!StringUtils.isEmpty(dateBettween)) {
                holder.tvDateBetween.setVisibility(View.VISIBLE);
                holder.tvDayTips.setVisibility(View.VISIBLE);

                holder.tvDateBetween.setText(dateBettween);

            } else {
                holder.tvDateBetween.setVisibility(View.GONE);
                holder.tvDayTips.setVisibility(View.GONE);
            }

            // A new listener is attached on every bind, so a recycled view always opens the
            // reminder it currently shows. Birthday reminders open the birthday detail screen and
            // all other types open the general one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(remind.getRType().equals(RemindType.BIRTHDAY_CODE)){
                        AddedBirthdayRemindDetailActivity.start(context, remind);
                    }else{
                        AddedRemindDetailActivity.start(context, remind);
                    }

                }
            });
            return convertView;
        }

        /**
         * Replaces the row list outright rather than merging, then tells the list to redraw.
         */
        public void updateData(List<RemindBeanEx> remindExs) {
            this.remindExs = remindExs;
            notifyDataSetChanged();
        }

        /**
         * position is an adapter index, so callers holding a list position must subtract header
         * views first, as onItemClick does.
         */
        public RemindBean getData(int position) {
            return this.remindExs.get(position).remind;
        }
    }

    private class ViewHolder {
        ImageView ivIcon;
        TextView tvTime;
        TextView tvName;
        TextView tvHomeContent;
        TextView tvDateBetween;
        TextView tvDayTips;
    }

    private class HeaderViewHolder {
        TextView tvTitle;
    }


    /**
     * Pairs a reminder with the section title getRemindExs computed for it; the adapter's header
     * ids come from that title.
     */
    public class RemindBeanEx {
        public RemindBean remind;
        public String title;


    }


    //遍历数据->分类->收集数据
    private List<RemindBeanEx> getRemindExs(List<RemindBean> reminds, String[] weathers) {

        List<RemindBeanEx> items = new ArrayList<>();
        for (int i = 0; i < reminds.size(); i++) {
            RemindBean remind = reminds.get(i);
            RemindBeanEx remindEx = new RemindBeanEx();
            //日期提示标题
            //天气头 推送提醒 今 明 后 一周内 三个月内 三个月后
            String title = "推送提醒";
            String dayStr = remind.getDateBettween();
            if (StringUtils.isEmpty(dayStr)) {
                //不在日期显示范围内的
                remind.setSort(Integer.MAX_VALUE);
                title = "推送提醒";
            } else {
                switch (dayStr) {
                    case "今":
                        title = weathers[0];
                        remind.setSort(0);
                        break;
                    case "明":
                        remind.setSort(1);
                        title = weathers[1];
                        break;
                    case "后":
                        remind.setSort(2);
                        title = "后天";
                        break;
                    default:
                        //查看是否属于一周/三个月

                        int day = Integer.parseInt(dayStr);
                        if (day <= 7) {
                            remind.setSort(7);//一周内
                            title = "一周内";
                        } else if (day <= 90) {
                            remind.setSort(90);
                            title = "三个月内";
                        } else if (day > 90) {
                            remind.setSort(Integer.MAX_VALUE - 1);
                            title = "三个月后";
                        }
                        break;
                }
            }


            remindEx.remind = remind;
            remindEx.title = title;
            items.add(remindEx);
        }

        return items;
    }


}
