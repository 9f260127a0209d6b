/*
 * Base for sticky-header reminder lists: it owns the item list, count, item lookup and header
 * grouping, while subclasses supply getView and setHeaderView. getHeaderView recycles a
 * HeaderViewHolder kept in the header's tag and hands it, with the item at that position, to
 * setHeaderView. Rows are grouped by the item's sort value, or by runs of equal dates when sort is
 * null. updateDate and clearDate swap the list and ask the view to redraw.
 */
package com.cytavel.app.fragment.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.RemindHistoryBean;
import com.cytavel.app.bean.base.BaseBean;
import com.cytavel.app.view.DrawableCenterButton;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public abstract class ABaseRemindAdapter<T extends BaseBean> extends BaseAdapter implements StickyListHeadersAdapter {

    private List<T> beans;
    private Context context;

    public ABaseRemindAdapter(List<T> beans, Context context) {
        super();
        this.beans = beans;
        this.context = context;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder headerViewHolder;
        if (convertView == null) {
            headerViewHolder = new HeaderViewHolder();
            convertView = View.inflate(context, R.layout.remind_manage_item_header, null);

            headerViewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            headerViewHolder.tvDay = (TextView) convertView.findViewById(R.id.tv_day);
            headerViewHolder.tvTips = (TextView) convertView.findViewById(R.id.tv_tips);
            headerViewHolder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);

            convertView.setTag(headerViewHolder);
        } else {
            headerViewHolder = (HeaderViewHolder) convertView.getTag();
        }
        setHeaderView(headerViewHolder, beans.get(position));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // A non-null sort is used directly as the header id, so items with equal sort values share
        // a header; only a null sort falls back to grouping by date runs.
        return (beans.get(position).sort != null) ? beans.get(position).sort : getHeaderIdWhenSortIsNull(position);
    }

    /**
     * The position of the first item of this item's run of equal dates, 0 for the first run.
     */
    protected long getHeaderIdWhenSortIsNull(int position) {
        // Walks back from position until the previous item's short added date differs and returns
        // that index. Example: dates A, A, B, B give ids 0, 0, 2, 2; at position 3 the loop finds
        // index 2 equal, then index 1 different, and returns 2. Earlier items are cast to
        // RemindBean as well, so the list must hold that one type.
        if (beans.get(position) instanceof RemindBean) {
            String currentAddedDate = ((RemindBean) beans.get(position)).getShortAddedDate();
            for (int i = position; i > 0; i--) {
                String addedDate = ((RemindBean) beans.get(i - 1)).getShortAddedDate();
                if (!addedDate.equals(currentAddedDate)) {
                    return i;
                }
            }
        }
        // Same walk for RemindHistoryBean items, comparing getRTs values; equals is called on the
        // current item's value, so it must not be null.
        if (beans.get(position) instanceof RemindHistoryBean) {
            String currentRTs = ((RemindHistoryBean) beans.get(position)).getRTs();
            for (int i = position; i > 0; i--) {
                String rTs = ((RemindHistoryBean) beans.get(i - 1)).getRTs();
                if (!currentRTs.equals(rTs)) {
                    return i;
                }
            }
        }
        // Reached when the run reaches index 0 or the item is of neither type; both cases fall
        // under header 0.
        return 0;
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected abstract void setHeaderView(HeaderViewHolder holder, T bean);

    public class ViewHolder {
        public ImageView ivIcon;
        public TextView tvName;
        public TextView tvHomeContent;
        public TextView tvDetContent;
        public ImageButton ibtn;

        public View setting;
        public View delete;
        public View preview;

        public DrawableCenterButton dcbtnSetting;
        public DrawableCenterButton dcbtnDelete;
        public DrawableCenterButton dcbtnPreview;
        public ViewGroup vgEdit;
    }

    public class HeaderViewHolder {

        public TextView tvDate;
        public TextView tvDay;
        public TextView tvTips;
        public TextView tv_day;

    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * about: 列表有数据改变时调用
     */
    public void updateDate(List<T> beans) {
        // The given list replaces the current one, and notifyDataSetChanged makes the view
        // re-query count, rows and headers.
        this.beans = beans;
        this.notifyDataSetChanged();
    }

    public void clearDate() {
        // A new empty list is assigned rather than clearing the old one, so a list passed in
        // earlier is left as it was.
        beans = new ArrayList<T>();
        this.notifyDataSetChanged();
    }
}
