/*
 * Timeline row that shows one reminder: an icon loaded through ImageEngine, then time, name, home
 * content and day-gap text. Each of these texts is hidden when its string is empty. initView must
 * run first to bind the child views that setViewData fills.
 */
package com.cytavel.app.view.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.timeline.Item;
import com.cytavel.app.bean.timeline.RemindItemEntity;
import com.cytavel.app.common.ImageEngine;
import com.cytavel.app.util.StringUtils;

public class RemindItemView extends LinearLayout implements ItemView {

    private ImageView ivIcon;
    private TextView tvTime;
    private TextView tvName;
    private TextView tvHomeContent;
    private TextView tvDateBetween;
    private TextView tvDayTips;


    public RemindItemView(Context context) {
        super(context);
    }

    public RemindItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvHomeContent = (TextView) findViewById(R.id.tv_home_content);
        tvDateBetween = (TextView) findViewById(R.id.tv_date_between);
        tvDayTips = (TextView) findViewById(R.id.tv_day_tips);
    }

    @Override
    public void setViewData(Item item) {
        // Throws ClassCastException for any other Item type, so only reminder entities may be
        // bound to this row.
        RemindItemEntity itemEntity = (RemindItemEntity) item;
        RemindBean remind = itemEntity.getRemind();
        String iconStr = remind.getIcon();
        ImageEngine.loadImage(iconStr, ivIcon);
        String nextTs = remind.getNextTs();
        if (!StringUtils.isEmpty(nextTs)) {
            tvTime.setVisibility(VISIBLE);
            // substring(10) keeps everything after the first ten characters, so a value of exactly
            // ten characters sets empty text. A shorter value is not set at all, and the view
            // keeps whatever text it already had while staying visible.
            if (nextTs.length() >= 10) {
                tvTime.setText(nextTs.substring(10));
            }
        } else {
            tvTime.setVisibility(GONE);
        }


        // The name view shows only when the full name is non-empty; otherwise it is removed from
        // layout with GONE, not just made invisible.
        if (!StringUtils.isEmpty(remind.getFullName())) {
            tvName.setVisibility(VISIBLE);
            tvName.setText(remind.getFullName());
        } else {
            tvName.setVisibility(GONE);
        }

        if (!StringUtils.isEmpty(remind.getHomeContent())) {
            tvHomeContent.setVisibility(VISIBLE);
            tvHomeContent.setText(remind.getHomeContent());
        } else {
            tvHomeContent.setVisibility(GONE);
        }

        String dateBettween = remind.getDateBettween();
        // The gap value and its tips label are shown or hidden together; only the gap text is set,
        // and the tips label keeps its own text.
        if (!StringUtils.isEmpty(dateBettween)) {
            tvDateBetween.setVisibility(VISIBLE);
            tvDayTips.setVisibility(VISIBLE);
            tvDateBetween.setText(dateBettween);
        } else {
            tvDateBetween.setVisibility(GONE);
            tvDayTips.setVisibility(GONE);
        }

    }
}
