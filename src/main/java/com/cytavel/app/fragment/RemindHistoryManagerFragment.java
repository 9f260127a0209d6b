/*
 * Lists past reminders in a list with sticky date headers. The fragment holds the list in
 * historis, and its inner adapter reads rows from that same field. Each header shows the first ten
 * characters of the bean's RTs value, followed by its weekday and a relative-day label. Each row
 * shows the icon, the name, the rest of RTs plus the defer value, and the detail text. Tapping the
 * row or its button shows or hides the row's edit area.
 */
package com.cytavel.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.bean.RemindHistoryBean;
import com.cytavel.app.fragment.base.ABaseRemindAdapter;
import com.cytavel.app.fragment.base.BaseRemindManagerFragment;
import com.cytavel.app.util.time.TimeUtils;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class RemindHistoryManagerFragment extends BaseRemindManagerFragment {


    /**
     * The adapter's getView reads rows from this field rather than from its own copy, so whenever
     * it is replaced, updateDate must also pass the new list to the adapter.
     */
    private List<RemindHistoryBean> historis;
    private RemindHistoryManagerAdapter adapter;

    @SuppressWarnings("unused")
    public RemindHistoryManagerFragment() {

    }

    @SuppressLint("ValidFragment")
    public RemindHistoryManagerFragment(List<RemindHistoryBean> historis) {
        this.historis = historis;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.remind_manager_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        StickyListHeadersListView slhlv = (StickyListHeadersListView) view.findViewById(R.id.slhlv);
        // Built from whatever historis holds at this point, which may be a list that updateDate
        // stored before the view existed.
        adapter = new RemindHistoryManagerAdapter(historis);
        slhlv.setAdapter(adapter);

    }

    @Override
    public RemindHistoryManagerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Before onViewCreated (Ta's history may come back from the server first) the list waits in
     * historis, which onViewCreated shows.
     */
    public void updateDate(List<RemindHistoryBean> historis) {
        this.historis = historis;
        if (adapter != null) {
            adapter.updateDate(historis);
        }
    }

    /**
     * Takes the fragment's context, so it can only be created once that context is set.
     */
    public class RemindHistoryManagerAdapter extends ABaseRemindAdapter<RemindHistoryBean> {
        public RemindHistoryManagerAdapter(List<RemindHistoryBean> beans) {
            super(beans, RemindHistoryManagerFragment.this.context);
        }
        @Override
        protected void setHeaderView(HeaderViewHolder holder, RemindHistoryBean bean) {
            // RTs must be at least ten characters long, or substring throws; the first ten
            // characters are used as the date key for both the weekday and the relative-day label.
            String ts = bean.getRTs().substring(0, 10);
            holder.tvDate.setText(ts + " " + TimeUtils.getWeek(ts));
            holder.tv_day.setText(TimeUtils.getDateBetweenForFriendlyDisplay(ts));
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RemindHistoryBean bean = historis.get(position);
            ViewHolder holder;
            // A listener is made only when a new row view is inflated, because it touches nothing
            // but that row's own holder and stays valid when the view is reused for another
            // position.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.history_remind_manage_item, null);
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvHomeContent = (TextView) convertView.findViewById(R.id.tv_home_content);
                holder.ibtn = (ImageButton) convertView.findViewById(R.id.ibtn);
                holder.vgEdit = (ViewGroup) convertView.findViewById(R.id.vg_edit);
                holder.tvDetContent = (TextView) convertView.findViewById(R.id.tv_detContent);
                final ViewHolder clickHolder = holder;
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any state other than VISIBLE counts as closed here, so a GONE or
                        // INVISIBLE edit area is opened by the tap.
                        if (clickHolder.vgEdit.getVisibility() != View.VISIBLE) {
                            clickHolder.vgEdit.setVisibility(View.VISIBLE);
                        } else {
                            clickHolder.vgEdit.setVisibility(View.GONE);
                        }
                    }
                };
                holder.ibtn.setOnClickListener(onClickListener);
                convertView.setOnClickListener(onClickListener);
                convertView.setTag(holder);
            } else holder = (ViewHolder) convertView.getTag();
            setIcon(holder.ivIcon, bean.getIcon());
            holder.tvName.setText(bean.getName());
            // Everything in RTs from index 10 onward is shown. For a value made of a ten-character
            // date, a separator and a time, the row shows the separator, the time, a space and the
            // defer value.
            String content = bean.getRTs().substring(10) + " " + bean.getDefer();
            holder.tvHomeContent.setText(content);
            holder.tvDetContent.setText(bean.getDetContent());

            return convertView;
        }
    }

}
