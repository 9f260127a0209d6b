/*
 * Opens the Weibo remind screen on the shared sticky-list base and shows the title-bar search
 * button. A search click opens the star remind screen with the Weibo type code and a search title.
 * Its requests go out with an empty parameter map.
 */
package com.cytavel.app.activity.remind;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.cytavel.app.R;
import com.cytavel.app.activity.StarRemindActivity;

import java.util.HashMap;
import java.util.Map;

public class WeiboRemindActivity extends AStickyListRemindActivity {
    /**
     * The type is stored in a static field of the base class before launching, so the most recent
     * start call sets it for every screen built on that base.
     */
    public static void start(Context context, String type) {
        AStickyListRemindActivity.type = type;
        Intent intent = new Intent(context, WeiboRemindActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initSearch() {
        ImageButton ibtnSearch = (ImageButton)findViewById(R.id.ibtn_titlebar_search);
        ibtnSearch.setVisibility(View.VISIBLE);
        ibtnSearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ibtn_titlebar_search:
                StarRemindActivity.start(mContext, RemindType.WEIBO.getCode(), "搜索");
                break;

        }
    }

    @Override
    protected Map<String, String> getRequestParams() {
        return new HashMap<String, String>();
    }
}
