/*
 * Lists the reminders the user has added, under sticky headers that show each reminder's short
 * added date, its weekday, a fixed suffix and a relative-day label. Each row has a hidden edit
 * area with setting, preview and delete buttons, which a tap on the row or its button shows or
 * hides. Setting is refused for reminders marked new and otherwise handed to RemindType; preview
 * opens a detail screen chosen by reminder type. Delete runs RemindDeleteTask and, on success,
 * drops the bean from the fragment's reminds list, which getView reads from.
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
import com.cytavel.app.activity.remind.AddedBirthdayRemindDetailActivity;
import com.cytavel.app.activity.remind.AddedRemindDetailActivity;
import com.cytavel.app.activity.remind.RemindType;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.fragment.base.ABaseRemindAdapter;
import com.cytavel.app.fragment.base.BaseRemindManagerFragment;
import com.cytavel.app.task.RemindDeleteTask;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.util.UIDataUtil;
import com.cytavel.app.util.time.TimeUtils;
import com.cytavel.app.view.DrawableCenterButton;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class RemindManagerFragment extends BaseRemindManagerFragment {


    private List<RemindBean> reminds;
    private RemindManagerAdapter adapter;

    @SuppressWarnings("unused")
    public RemindManagerFragment() {

    }

    @SuppressLint("ValidFragment")
    public RemindManagerFragment(List<RemindBean> reminds) {
        this.reminds = reminds;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.remind_manager_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        StickyListHeadersListView slhlv = (StickyListHeadersListView) view.findViewById(R.id.slhlv);
        adapter = new RemindManagerAdapter(reminds);
        slhlv.setAdapter(adapter);

    }

    /**
     * Calls the adapter with no null check, so this needs onViewCreated to have run first; before
     * that, adapter is null and the call throws NullPointerException.
     */
    public void updateDate(List<RemindBean> beans) {
        reminds = beans;
        adapter.updateDate(beans);
    }


    @Override
    public RemindManagerAdapter getAdapter() {
        return adapter;
    }


    private class RemindManagerAdapter extends ABaseRemindAdapter<RemindBean> {

        public RemindManagerAdapter(List<RemindBean> beans) {
            super(beans, RemindManagerFragment.this.context);
        }

        @Override
        protected void setHeaderView(HeaderViewHolder holder, RemindBean bean) {
            // The short added date is used unchanged both for the header text and as input to the
            // weekday and relative-day helpers.
            String ts = bean.getShortAddedDate();
            holder.tvDate.setText(ts + " " + TimeUtils.getWeek(ts) + "，添加");
            holder.tv_day.setText(TimeUtils.getDateBetweenForFriendlyDisplay(ts));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Declared final so that the click listeners built below can capture the bean for this
            // position.
            final RemindBean remind = reminds.get(position);

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.my_remind_manage_item, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvHomeContent = (TextView) convertView.findViewById(R.id.tv_home_content);
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.ibtn = (ImageButton) convertView.findViewById(R.id.ibtn);
                holder.dcbtnSetting = (DrawableCenterButton) convertView.findViewById(R.id.dcbtn_setting);
                holder.dcbtnPreview = (DrawableCenterButton) convertView.findViewById(R.id.dcbtn_preview);
                holder.dcbtnDelete = (DrawableCenterButton) convertView.findViewById(R.id.dcbtn_delete);
                holder.vgEdit = (ViewGroup) convertView.findViewById(R.id.vg_edit);
                // These fields point to the same three buttons as the dcbtn fields above; the
                // click listeners are attached through these plain View references.
                holder.setting = convertView.findViewById(R.id.dcbtn_setting);
                holder.preview = convertView.findViewById(R.id.dcbtn_preview);
                holder.delete = convertView.findViewById(R.id.dcbtn_delete);
                convertView.setTag(holder);
            } else holder = (ViewHolder) convertView.getTag();
            // Rebuilt on every call, not only on inflate, because it captures the current remind;
            // rebinding it to a reused view replaces the listener that was bound to the bean shown
            // there before.
            View.OnClickListener dcbtnClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.dcbtn_setting: {
                            // Reminders marked new can't be edited: the user gets a toast, and the
                            // break skips the edit hand-off.
                            if (remind.isNew()) {
                                UIHelper.toastMessage("该提醒只能删除后重新添加");
                                break;
                            }
                            RemindType.setEditListener(context, remind);
                        }
                        break;
                        case R.id.dcbtn_preview:
                            // The birthday type opens the birthday detail screen; every other
                            // type uses the general one.
                            if (RemindType.BIRTHDAY_CODE.equals(remind.getRType()))
                                AddedBirthdayRemindDetailActivity.start(context, remind);
                            else
                                AddedRemindDetailActivity.start(context, remind);
                            break;
                        case R.id.dcbtn_delete: {
                            // The task's deleteSuccess is overridden so that only a confirmed
                            // delete removes the exact bean from the list and redraws the rows.
                            new RemindDeleteTask(remind, context) {
                                @Override
                                protected void deleteSuccess() {
                                    reminds.remove(remind);
                                    adapter.notifyDataSetChanged();
                                }
                            }.execute();
                        }
                        break;
                    }
                }
            };
            holder.setting.setOnClickListener(dcbtnClickListener);
            holder.preview.setOnClickListener(dcbtnClickListener);
            holder.delete.setOnClickListener(dcbtnClickListener);
            // The name is written only when the full name is non-empty.
            if (!StringUtils.isEmpty(remind.getFullName()))
                holder.tvName.setText(remind.getFullName());
            String content = "";
            // For a new reminder the row shows the Ta name and mobile. For example, name A with
            // mobile 123 gives "A 123", a name alone gives "A " with a trailing space, and neither
            // gives an empty string. All other reminders use UIDataUtil.getHomeContent.
            if (remind.isNew()) {
                if (StringUtils.notEmpty(remind.getTaName()))
                    content += remind.getTaName() + " ";
                if (StringUtils.notEmpty(remind.getTaMobile()))
                    content += remind.getTaMobile();
            } else
                content = UIDataUtil.getHomeContent(remind);
            holder.tvHomeContent.setText(content);
            RemindManagerFragment.this.setIcon(holder.ivIcon, remind.getIcon());
            final ViewHolder clickHolder = holder;
            View.OnClickListener onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only GONE counts as closed here, so an INVISIBLE edit area is hidden by the
                    // tap rather than shown.
                    if (clickHolder.vgEdit.getVisibility() == View.GONE) {
                        clickHolder.vgEdit.setVisibility(View.VISIBLE);
                    } else {
                        clickHolder.vgEdit.setVisibility(View.GONE);
                    }
                }
            };
            holder.ibtn.setOnClickListener(onClickListener);
            convertView.setOnClickListener(onClickListener);
            return convertView;
        }
    }

}
