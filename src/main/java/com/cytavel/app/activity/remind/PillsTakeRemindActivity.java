/*
 * Take-pills reminder screen. It only supplies the title, the capsule drawable's icon name and the
 * take_pills_times string array to AWaterAndPillsActivity, which uses them. start without a
 * reminder passes null to the inherited starter.
 */
package com.cytavel.app.activity.remind;

import android.app.Activity;

import com.cytavel.app.R;
import com.cytavel.app.activity.base.AWaterAndPillsActivity;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.util.LocalPicType;

public class PillsTakeRemindActivity extends AWaterAndPillsActivity {

    public static void start(Activity context) {
        start(context, null);
    }

    public static void start(Activity context, RemindBean remind) {
        start(context, PillsTakeRemindActivity.class, remind);
    }

    @Override
    protected String setTitleText() {
        return getString(R.string.take_pills);
    }

    @Override
    protected String getIcon() {
        return LocalPicType.getName(R.drawable.ic_capsule);
    }

    @Override
    protected String[] initData() {
        return getStringArray(R.array.take_pills_times);
    }

}
