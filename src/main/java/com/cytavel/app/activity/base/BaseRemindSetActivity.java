/*
 * Adds a choice of reminder time to the reminder screens. initRemindTime loads the preset options
 * for a reminder type, shows the first one and opens a popup list on click. Picking an entry makes
 * it the current remindTimeText, while the "其他时间" entry goes to TimePickerActivity, whose result
 * builds a custom RemindSetBean. setRemindTimeParams then copies the current choice into one
 * RemindBean, or into a new RemindBean for each data item.
 */
package com.cytavel.app.activity.base;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.activity.TimePickerActivity;
import com.cytavel.app.activity.remind.RemindHelper;
import com.cytavel.app.activity.remind.RemindType;
import com.cytavel.app.bean.RDataBean;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.RemindSetBean;
import com.cytavel.app.common.IntentHelper;
import com.cytavel.app.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseRemindSetActivity extends BaseRemindActivity {
    protected RemindSetBean remindTimeText;

    protected RemindSetBean[] remindTimeTexts = null;

    /**
     * When the type has no options, this method does not change the view, adds no click listener
     * and sets no remindTimeText.
     */
    protected void initRemindTime(TextView tvRemindTime, String type) {
        this.tvRemindTime = tvRemindTime;
        remindTimeTexts = RemindType.getRemindTimeTexts(type);
        if (remindTimeTexts != null && remindTimeTexts.length != 0) {
            if(remindTimeTexts.length>0){
                remindTimeText = remindTimeTexts[0];
            }
            tvRemindTime.setText(remindTimeText.getText());
            tvRemindTime.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickRemindTimeView(v);
                }
            });
        }
    }

    /**
     * Does nothing while no time option has been defaulted or chosen.
     */
    protected void setRemindTimeParams(RemindBean remind) {
        if (remindTimeText != null) {
            remindTimeText.setRemindTimeParams(remind);
        }
    }

    /**
     * Each data item becomes a new RemindBean of the given type that carries the current time
     * option; an empty collection gives an empty list.
     */
    protected List<RemindBean> setRemindTimeParams(Collection<RDataBean> data, String type) {
        List<RemindBean> beans = new ArrayList<RemindBean>();
        for (RDataBean rDataBean : data) {
            RemindBean bean = new RemindBean(rDataBean);
            bean.setRType(type);
            setRemindTimeParams(bean);
            beans.add(bean);
        }
        return beans;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1313 && resultCode == RESULT_OK) {
            // 点击“其他时间”结束后
            String remindTime = data.getStringExtra(IntentHelper.REMINDTIME);
            String moveUpDay = data.getStringExtra(IntentHelper.MOVEUPDAY);
            // For example, a moveUpDay of "2" and a remindTime of "08:00" give the label
            // "提前2天08:00", which is both the shown text and the new current choice.
            String text = "提前" + moveUpDay + "天" + remindTime;
            remindTimeText = new RemindSetBean(text, remindTime, moveUpDay);
            setTvRemindTimeText(text);

        }

        // Ring and contact results are still handled by the parent class.
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void setTvRemindTimeText(String text) {
        tvRemindTime.setText(text);
    }

    private PopupWindow remindTimePopupWindow;

    private TextView tvRemindTime;

    /**
     * The adapter and the popup are built anew on each click from remindTimeTexts. The window is
     * kept in a field so the item listener can dismiss it.
     */
    private void clickRemindTimeView(View tvRemindView) {
        ArrayAdapter<RemindSetBean> remindTimeAdapter =
            new ArrayAdapter<RemindSetBean>(mContext, R.layout.array_adapter_item, R.id.tv, remindTimeTexts);
        AdapterView.OnItemClickListener listener = new RemindTimeItemListener();
        RemindHelper helper = RemindHelper.getInstance(mContext);
        remindTimePopupWindow = helper.getRemindTimePopupWindow(mContext, remindTimeAdapter, listener);
        // popupwindow将依赖tvRemindView的父视图
        helper.showRemindTimePopupWindow(remindTimePopupWindow, (View)tvRemindView.getParent());
    }

    private class RemindTimeItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String oldRemindText = tvRemindTime.getText().toString().trim();

            // "其他时间" opens the custom time picker instead of being applied; its result arrives
            // with code 1313, and a cancelled picker keeps the option shown.
            if (StringUtils.equals(remindTimeTexts[position].getText(), "其他时间")) {
                TimePickerActivity.startActivityForResult(mContext, remind, 1313);
            } else {
                remindTimeText = remindTimeTexts[position];
                // Leaves the view alone when the chosen label is already shown.
                if (!oldRemindText.equals(remindTimeText.getText())) {
                    setTvRemindTimeText(remindTimeText.getText());
                }
            }
            // The popup is dismissed in both branches, including when the custom picker is opened.
            remindTimePopupWindow.dismiss();
        }

    }
}
