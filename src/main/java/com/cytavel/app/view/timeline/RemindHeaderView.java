/*
 * Timeline header row that shows the title of a RemindItemHeader.
 */
package com.cytavel.app.view.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.bean.timeline.Item;
import com.cytavel.app.bean.timeline.RemindItemHeader;

public class RemindHeaderView extends LinearLayout implements ItemView {

    private TextView tvTitle;



    public RemindHeaderView(Context context) {
        super(context);
    }

    public RemindHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        // Must run once the layout's children exist; otherwise tvTitle stays null and setViewData
        // fails on setText.
        tvTitle = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    public void setViewData(Item item) {
        // Throws ClassCastException for any other Item type, so only header items may be bound
        // here.
        RemindItemHeader itemHeader = (RemindItemHeader) item;
        tvTitle.setText(itemHeader.title);

    }
}
