/*
 * Binds a list of reminder beans to timeline rows, each showing time, full name, home content,
 * rest-date text and an icon. getView inflates a row only when no recycled view is offered and
 * caches its five child views in a HoldView stored as the tag. On every call it rebinds all five,
 * and the icon loads asynchronously through Universal Image Loader.
 */
package com.cytavel.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cytavel.app.R;
import com.cytavel.app.bean.RemindBean;

import java.util.List;

public class TimeLineListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Stored by reference, so changes to this list show after the adapter is told the data
     * changed.
     */
    private List<RemindBean> reminderBeans;

    public TimeLineListAdapter(Context context, List<RemindBean> reminderBeans) {
        this.reminderBeans = reminderBeans;
        this.context = context;
    }

    @Override
    public int getCount() {
        return reminderBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return reminderBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RemindBean reminderBean = reminderBeans.get(position);
        HoldView holdView = null;
        if (convertView == null) {
            holdView = new HoldView();
            convertView = View.inflate(context, R.layout.timeline_feature_list_item, null);
            holdView.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holdView.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holdView.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holdView.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            holdView.tvDate = (TextView) convertView.findViewById(R.id.tv_rest_date);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }
        holdView.tvTime.setText(reminderBean.getTime());
        holdView.tvTitle.setText(reminderBean.getFullName());
        holdView.tvContent.setText(reminderBean.getHomeContent());
        holdView.tvDate.setText(reminderBean.getDateBettween());
        setImage(reminderBean.getIcon(), holdView.ivIcon);
        return convertView;
    }

    private class HoldView {
        ImageView ivIcon;
        TextView tvTime, tvTitle, tvContent, tvDate;
    }

    private void setImage(String imageUrl, ImageView imageView) {
        // A fresh options object is built on each bind. The default drawable shows both while
        // loading and on failure, images are cached in memory and on disk, and RGB_565 decodes at
        // two bytes per pixel with no alpha.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default)
                .showImageOnFail(R.drawable.ic_default)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // The icon string is passed as the image URI, and the loader fills the view once decoding
        // finishes.
        ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
    }


}
