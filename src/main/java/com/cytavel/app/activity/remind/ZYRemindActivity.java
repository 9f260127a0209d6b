/*
 * Launches its remind screen on the fun-remind base and supplies the three labels and the icon of
 * the add-remind popup. The type passes through a static field of the sticky-list base.
 */
package com.cytavel.app.activity.remind;

import android.content.Context;
import android.content.Intent;

import com.cytavel.app.R;

public class ZYRemindActivity extends AFunRemindActivity {
    public static void start(Context context, String type) {
        AStickyListRemindActivity.type = type;
        Intent intent = new Intent(context, ZYRemindActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected PopAddRemindBean getPopAddRemindBean() {
        return new PopAddRemindBean("按综艺", "按明星", "按类别", R.drawable.ic_pop_zy);
    }
}
