/*
 * Feeds a sticky-header list with reminder entries, inflating one recycled row per item and
 * filling it only when the item is an RDataBean. getView delegates to getMyView, which creates or
 * reuses a HoldView kept in the row's tag, then setView binds the texts, an optional date strip, a
 * button that opens DataDialogActivity and the icon image. Every position reports header id 0, so
 * the list shows a single header whose title is fixed.
 */
package com.cytavel.app.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.activity.remind.DataDialogActivity;
import com.cytavel.app.bean.RDataBean;
import com.cytavel.app.bean.base.BaseBean;
import com.cytavel.app.common.ImageEngine;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.util.time.TimeUtils;
import com.cytavel.app.view.RoundAngleImageView;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * @Package com.cytavel.app.fragment.adapter
 * 
 *          about:有头部的列表的适配器
 */
public class FindHotAdapter<T extends BaseBean> extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Backing items, held by reference and read on every call, so changes to this list show once
     * the view is refreshed.
     */
    private List<T> reminds;

    private Context context;

    public FindHotAdapter(Context context, List<T> reminds) {
        super();
        this.reminds = reminds;
        this.context = context;
    }

    @Override
    public int getCount() {
        return reminds.size();
    }

    @Override
    public Object getItem(int position) {
        return reminds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row id is just the position, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getMyView(position, convertView, parent);
    }

    public View getMyView(int position, View convertView, ViewGroup parent) {
        HoldView hold;
        // A null convertView means no recycled row exists; the holder is built once and stored as
        // the row's tag so later reuse skips the findViewById lookups.
        if (convertView == null) {
            hold = new HoldView();
            convertView = View.inflate(context, R.layout.remind_common_item, null);

            hold.raivIcon = (RoundAngleImageView) convertView.findViewById(R.id.iv_icon);
            hold.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            hold.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            hold.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            hold.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
            hold.ibtnAdd = (ImageButton) convertView.findViewById(R.id.ibtn_add_remind);
            hold.vgDate = convertView.findViewById(R.id.view_date);
            hold.tvDay = (TextView) convertView.findViewById(R.id.tv_day);

            convertView.setTag(hold);
        } else {
            hold = (HoldView) convertView.getTag();
        }

        T bean = reminds.get(position);
        // Items of any other BaseBean type are not bound, so such a row keeps whatever a recycled
        // view last showed, or the layout defaults for a new one.
        if (bean instanceof RDataBean) {
            setView(hold, (RDataBean) bean);
        }
        return convertView;

    }

    private void setView(HoldView hold, final RDataBean data) {
        hold.tvName.setText(data.getName());
        hold.tvTitle.setText(data.getTitle());
        hold.tvContent.setText(data.getContent());
        hold.tvCount.setText(data.getCount());
        // An empty result hides the whole date group; setting GONE in the else branch matters
        // because a recycled row may still have it visible from another item.
        String dateBettween = TimeUtils.getDateBetweenStr(data.getRepeat(), data.getDateType(), data.getDate());
        if (!StringUtils.isEmpty(dateBettween)) {
            hold.vgDate.setVisibility(View.VISIBLE);
            hold.tvDay.setText(dateBettween);
        } else {
            hold.vgDate.setVisibility(View.GONE);
        }
        // A new listener replaces the old one on each bind, so a recycled button always opens the
        // dialog for the bean it now shows.
        hold.ibtnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DataDialogActivity.start(context, data);
            }
        });

        final String iconUrl = data.getIcon();
        ImageEngine.loadImage(iconUrl, hold.raivIcon);

    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // No view is reused here: a fresh header is inflated on each call, with parent passed only
        // for its layout params and not attached.
        convertView = LayoutInflater.from(context).inflate(R.layout.remind_item_header, parent, false);
        ((TextView)convertView.findViewById(R.id.tv_title)).setText("热门添加提醒");
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Same id for every position, so all rows fall under one header.
        return 0;
    }

    protected class HoldView {
        RoundAngleImageView raivIcon;
        TextView tvName;
        TextView tvTitle;
        TextView tvContent;
        TextView tvCount;
        ImageButton ibtnAdd;
        View vgDate;
        TextView tvDay;
    }

    public class HeaderViewHolder {

        public TextView tvTitle;

    }

}
