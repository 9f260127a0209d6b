/*
 * Shows a grid of default avatar icons fetched from the server, grouped under sticky headers by
 * type, and returns the tapped icon to the caller. init looks up the grid and then starts
 * HeaderTask. The task's result handler turns the JSON "data" array into HeaderBean items and
 * hands them to initAdapter, which attaches a new adapter to the grid. A tap reads the item's icon
 * string, puts it in the "icon" extra with RESULT_OK and closes the screen.
 */
package com.cytavel.app.activity.remind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.cytavel.app.R;
import com.cytavel.app.activity.base.BaseRemindActivity;
import com.cytavel.app.bean.remind.PostResultBean;
import com.cytavel.app.common.ImageEngine;
import com.cytavel.app.task.ABaseAsyncTask;
import com.cytavel.app.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeaderSelectActivity extends BaseRemindActivity implements AdapterView.OnItemClickListener {

    private StickyGridHeadersGridView sghGrid;
    private HeaderSelectAdapter adapter;

    @Override
    protected String setTitleText() {
        return "选择默认头像";
    }

    @Override
    protected int setLayoutId() {
        return R.layout.select_header;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        initView();
        // The request starts only after initView, because the task's result handler calls
        // initAdapter, which needs sghGrid already looked up.
        new HeaderTask().execute();
    }

    private void initView() {
        sghGrid = (StickyGridHeadersGridView) findViewById(R.id.sgh_grid);
        sghGrid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // adapter is set only once the data arrives; before that the grid has no adapter and so no
        // items to tap.
        String icon = adapter.getData(position).icon;
        Intent intent = new Intent();
        intent.putExtra("icon", icon);
        setResult(RESULT_OK, intent);
        finish();
    }

    /** 初始化adapter */
    private void initAdapter(List<HeaderBean> beans) {
        adapter = new HeaderSelectAdapter(beans);
        sghGrid.setAdapter(adapter);
    }

    /** 获取将要显示的图片的类型和名称 */
    private class HeaderTask extends ABaseAsyncTask {

        @Override
        protected Map<String, String> setParams() {
            return new HashMap<String, String>();
        }

        @Override
        protected String setUrl() {
            return "https://api.reminder.example/app/getBirthdaySystemIcon.json";
        }

        @Override
        protected void onPostResultData(PostResultBean data) {
            // 对数据进行处理
            JSONArray jsonArray = data.getJson().optJSONArray("data");
            // Each element of the "data" array becomes one HeaderBean. optString gives an empty
            // string for a missing "icon" or "type", so a bean's fields are never null here.
            List<HeaderBean> beans = new ArrayList<HeaderBean>();
            for (int i = 0; i < jsonArray.length(); i++) {
                HeaderBean bean = new HeaderBean();
                JSONObject jsonObj = jsonArray.optJSONObject(i);
                bean.icon = jsonObj.optString("icon");
                bean.type = jsonObj.optString("type");
                beans.add(bean);
            }
            // A new adapter is built on each result and replaces any earlier one on the grid.
            initAdapter(beans);
        }

    }

    /**
     * 用于显示类型
     *
     */
    private class HeaderViewHolder {

        TextView tvTitle;

    }

    /**
     * 用于显示图片
     *
     */
    private class ViewHolder {

        ImageView ivIcon;
    }

    /**
     * 存储图片的信息
     *
     */
    private class HeaderBean {

        /**
         * icon is the string handed to ImageEngine and returned to the caller; type is both the
         * header text and the source of the header id.
         */
        String icon;
        String type;
    }

    /**
     * Feeds the sticky grid with both cells and headers from one list: every position has an image
     * cell, and its type decides which header it sits under.
     */
    private class HeaderSelectAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

        private List<HeaderBean> headers;

        private HeaderSelectAdapter(List<HeaderBean> headers) {
            this.headers = headers;
        }

        @Override
        public long getHeaderId(int position) {
            // Headers are keyed by the hash of type, so adjacent items with equal type strings
            // share one header; the server's order therefore decides the grouping.
            return headers.get(position).type.hashCode();
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            if (convertView == null) {
                holder = new HeaderViewHolder();
                convertView = View.inflate(mContext, R.layout.remind_item_header, null);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);
            } else {
                holder = (HeaderViewHolder) convertView.getTag();
            }

            holder.tvTitle.setText(headers.get(position).type);
            return convertView;
        }

        /** 给图片设置propotion */
        private void initImageView(ImageView imageView) {
            int deviceWidth = DisplayUtil.getDeviceWidth(mContext);
            // Fits four square icons per row by taking 50dp off the screen width and splitting the
            // rest in four. For example, on a 1080px screen where 50dp is 150px, (1080 - 150) / 4
            // = 232px after integer division.
            int imageViewwidth = (deviceWidth - DisplayUtil.dp2px(mContext, 50)) / 4;
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = imageViewwidth;
            params.height = imageViewwidth;
            imageView.setLayoutParams(params);
        }

        @Override
        public int getCount() {
            return headers.size();
        }

        @Override
        public Object getItem(int position) {
            return headers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.select_header_item, null);
                holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 设置每个元素的大小
            initImageView(holder.ivIcon);
            // The size is reapplied on every bind, including recycled views, before the icon is
            // loaded into the holder's ImageView.
            ImageEngine.loadImage(headers.get(position).icon, holder.ivIcon);
            return convertView;
        }

        /** 获取数据 */
        public HeaderBean getData(int position) {
            // Returns the same element as getItem but typed, so onItemClick can read icon without
            // a cast.
            return headers.get(position);
        }

    }
}
