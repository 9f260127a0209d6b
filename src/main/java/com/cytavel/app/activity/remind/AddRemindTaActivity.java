/*
 * Builds a reminder that is sent to another person (TA) and can also be kept for the user.
 * initView binds the fields, and when an existing reminder is being edited, initRemindData fills
 * them from it. On submit, getRequestParams first copies the form into the shared remind bean
 * through setRemind. It then validates that bean and adds its fields on top of the superclass
 * parameters. onSuccessPostData saves the bean locally only when the server returns ret 0 and the
 * remind-me box is checked.
 */
package com.cytavel.app.activity.remind;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.remind.PostResultBean;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.util.LocalPicType;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.util.time.TimeUtils;
import com.cytavel.app.view.AddressBookEditText;
import com.cytavel.app.view.DoubleTextView;

import java.util.Map;

/**
 * 添加给TA提醒
 * 
 */
public class AddRemindTaActivity extends ABaseAddRemindMeTaActivity implements View.OnClickListener {

    private EditText etContent;
    private AddressBookEditText abetTaName; // TA姓名
    private AddressBookEditText abetTaMobile; // TA手机号
    /**
     * Decides both the remindMe request value and whether the reminder is saved locally after a
     * successful post.
     */
    private CheckBox cbRemindMe; // 自己提醒

    /**
     * 给TA设置提醒
     * 
     * @param context
     */
    public static void start(Activity context) {
        start(context, null);

    }

    public static void start(Activity context, RemindBean remind) {
        start(context, AddRemindTaActivity.class, remind);
    }

    @Override
    protected String setTitleText() {
        return getString(R.string.remind_ta);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.add_remind_ta;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        initView();
    }

    private void initView() {
        abetTaName = (AddressBookEditText) findViewById(R.id.abet_ta_name);
        abetTaMobile = (AddressBookEditText) findViewById(R.id.abet_ta_mobile);
        initAddressBook(abetTaMobile, abetTaName);

        // detRepeat is declared in the superclass; its selected index drives the date encoding in
        // setRemind.
        detRepeat = (DoubleTextView) findViewById(R.id.det_repeat);
        etContent = (EditText) findViewById(R.id.et_content);
        cbRemindMe = (CheckBox) findViewById(R.id.cb_remind_me);
        TextView tvTaYunMsg = (TextView) findViewById(R.id.tv_ta_yun_msg);
        tvTaYunMsg.setText(Config.App.getRemindTaCoin());

        initRemindData();
    }

    /** 初始化提醒信息（用于修改时） */
    private void initRemindData() {
        // Runs only for an existing reminder; a new one keeps the layout defaults.
        if (remind != null && !remind.isNew()) {
            etContent.setText(remind.getName());
            btnDate.setText(remind.getDateInfo());
            // Expects the yyyy-MM-dd form: characters 0 to 4 give the year, 5 to 7 the month and 8
            // to 10 the day.
            date = remind.getNextDate();
            if (date != null) {
                updateRepeatContent(date.substring(0, 4), date.substring(5, 7), date.substring(8, 10));
            }
            detRepeat.setSelectedByCon(remind.getContent());
            btnTime.setText(remind.getTime());
            // Editing always starts with remind-me checked, whatever the stored state was.
            cbRemindMe.setChecked(true);

            abetTaName.setText(remind.getTaName());
            abetTaMobile.setText(remind.getTaMobile());

        }
    }

    @Override
    protected String getUri() {
        return "https://j.app.example/app/saveTaRemind.json";
    }

    @Override
    protected Map<String, String> getRequestParams() {

        // Must run first, because every check below reads the bean rather than the views.
        setRemind();

        if (!checkTaMobile(remind.getTaMobile())) {
            return null;
        }
        // The content text is trimmed in setRemind, so content made only of spaces counts as empty
        // and is rejected.
        if (StringUtils.isEmpty(remind.getName())) {
            UIHelper.toastMessage("不想说点什么吗"); // 不想说点什么吗
            return null;
        }

        // The past-time check applies only to repeat key "0". The date and time are joined with a
        // space and passed to TimeUtils.compareTo. Repeating reminders skip the check.
        if (remind.getRepeat().equals("0") && !TimeUtils.compareTo(remind.getDate() + " " + remind.getTime())) {
            UIHelper.toastMessage("选择的时间不能小于当前时间"); // 选择的时间不能小于当前时间
            return null;
        }

        // Base parameters come first, and the keys below are put on top of them, so any base entry
        // with the same key is overwritten.
        Map<String, String> params = super.getRequestParams();
        params.put("id", remind.getId());
        params.put("time", remind.getTime());
        params.put("date", remind.getDate());
        params.put("dateType", "" + remind.getDateType());
        params.put("repeat", remind.getRepeat());
        params.put("taName", remind.getTaName());
        params.put("taMobile", remind.getTaMobile());
        params.put("content", remind.getName());
        params.put("remindMe", cbRemindMe.isChecked() ? "1" : "0");

        return params;
    }

    /** 设置提醒 */
    private void setRemind() {
        String taName = abetTaName.getText();
        String taMobile = abetTaMobile.getText();
        String content = etContent.getText().toString().trim();

        remind.setName(content);
        remind.setTaName(taName);
        remind.setTaMobile(taMobile);

        // Every TA reminder gets the fixed add-TA icon and the OTHER type, and is flagged isTa 1,
        // whatever the form holds.
        remind.setIcon(LocalPicType.getName(R.drawable.ic_add_ta));
        remind.setRType(RemindType.OTHER.getCode());
        remind.setContent(detRepeat.getSelectedValue());
        remind.setIsTa(1); // 设置isTa

        String time = btnTime.getText().toString().trim();
        remind.setRepeat(detRepeat.getSelectedKey());
        remind.setTitle(detRepeat.getSelectedValue());
        // Date type is always 1 here.
        remind.setDateType(1);
        remind.setTime(time);

        // Switches on the repeat option's position, so the option order in the repeat view must
        // match these cases. The field keeps the picked yyyy-MM-dd date for a later submit.
        String date = this.date;
        int index = detRepeat.getSelectedIndex();
        switch (index) {
            case 0: // 不重复
                break;
            case 1: // 每天
                date = "0";
                break;
            case 2: // 工作日
                date = "1 2 3 4 5";
                break;
            case 3: // 每周
                date = TimeUtils.getWeekInt(date) + "";
                break;
            case 4: // 每月
                // With a yyyy-MM-dd date, characters 8 to 10 are the day of month; for yearly,
                // characters 5 to 10 give "MM-dd".
                date = date.substring(8, 10);
                break;
            case 5: // 每年
                date = date.substring(5, 10);
                break;
        }

        // For index 0, or an index not listed, the bean receives the picked date unchanged.
        remind.setDate(date);
    }

    @Override
    protected Context isShowDialog() {
        return mContext;
    }

    @Override
    protected void onSuccessPostData(PostResultBean data) {
        if (data.getRet() == 0) {// 处理完毕
            if (cbRemindMe.isChecked()) {
                // The id comes from the response JSON only here, so a reminder that is not kept
                // locally never gets the server id.
                remind.setId(data.getJson("id"));
                remind.setIsSynch(1);
                dao.saveToRemind(remind);
            }
            toastMessageSaveOk();
            finish();
        } else {
            // On a non-zero ret the server error is toasted and the screen stays open for another
            // try.
            UIHelper.toastMessage(data.getError());
        }
    }

}
