/*
 * Collects a QQ number, a reminder type and an optional TA contact, posts them to a save endpoint,
 * and keeps the result as a local reminder. initMoreSettingToggle binds the views and tracks the
 * remind-me checkbox in a string flag. getRequestParams validates the input and fills two things
 * at once: the request map and the shared remind bean. After the post, onSuccessPostData copies
 * the server's id, name and icon onto that bean and stores it through dao. The superclass drives
 * when the request is built and sent.
 */
package com.cytavel.app.activity.remind;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.activity.base.AMoreSettingRemindActivity;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.remind.Data;
import com.cytavel.app.bean.remind.PostResultBean;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.view.AddressBookEditText;
import com.cytavel.app.view.DoubleTextView;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加QQ空间提醒
 * 
 */
public class AddQQZoneRemindActivity extends AMoreSettingRemindActivity {

    private EditText etQQNumber; // qq号码
    private DoubleTextView detRemindType; // 提醒类型
    private AddressBookEditText abetTaName; // TA姓名
    private AddressBookEditText abetTaMobile; // TA手机号
    /**
     * Kept in a field, so each call of getRequestParams writes into the same map instead of a
     * fresh one.
     */
    private Map<String, String> params = new HashMap<String, String>();
    /**
     * Starts as "1" and is changed only by the checkbox listener, so it holds "1" until the box is
     * first toggled.
     */
    private String remindMe = "1"; // 是否提醒我

    public static void start(Activity context) {
        start(context, null);
    }

    public static void start(Activity context, RemindBean remind) {
        start(context, AddQQZoneRemindActivity.class, remind);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.add_qqzone_remind;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
    }

    @Override
    protected Context isShowDialog() {
        return mContext;
    }

    @Override
    protected void initMoreSettingToggle() {
        super.initMoreSettingToggle();
        etQQNumber = (EditText) findViewById(R.id.et_qq_number);
        detRemindType = (DoubleTextView) findViewById(R.id.det_remind_type);
        abetTaName = (AddressBookEditText) findViewById(R.id.abet_ta_name);
        abetTaMobile = (AddressBookEditText) findViewById(R.id.abet_ta_mobile);

        // Wires the address-book picker so that a chosen contact fills both the mobile and the
        // name field.
        initAddressBook(abetTaMobile, abetTaName);

        CheckBox cbRemindMe = (CheckBox) findViewById(R.id.cb_remind_me);
        cbRemindMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                remindMe = isChecked ? "1" : "0";

            }
        });

        TextView tvTaYunMsg = (TextView) findViewById(R.id.tv_ta_yun_msg);
        // Shows the TA coin message read from Config next to the remind-TA option.
        tvTaYunMsg.setText(Config.App.getRemindTaCoin());
    }

    @Override
    protected String setTitleText() {
        return "添加QQ空间提醒";
    }

    @Override
    protected Map<String, String> getRequestParams() {

        // A new remind becomes a push one; an edited one keeps its row.
        remind.initPush();
        String qqNumber = etQQNumber.getText().toString();
        // An empty QQ number stops the request: the method toasts and returns null before any
        // other key is written.
        if (StringUtils.isEmpty(qqNumber)) {
            UIHelper.toastMessage("QQ号不能为空");
            return null;
        }
        params.put("qq", qqNumber);

        String isTa = "0";

        // cbRemindTa belongs to the superclass. TA fields are read, checked and copied onto the
        // bean only when it is checked; otherwise isTa stays "0".
        if (cbRemindTa.isChecked()) {
            isTa = "1";
            String taMobile = abetTaMobile.getText();
            // checkTaMobile decides whether the mobile is acceptable; a rejected number aborts
            // with null after the QQ key is already in the map.
            if (!checkTaMobile(taMobile)) {
                return null;
            }
            params.put("taMobile", taMobile);
            String taName = abetTaName.getText(); // 获取名字
            params.put("taName", taName);
            remind.setTaName(taName);
            remind.setTaMobile(taMobile);
        }

        params.put("isTa", isTa);
        params.put("remindType", detRemindType.getSelectedKey());

        params.put("remindMe", remindMe);
        params.put("uid", Config.App.getUid());

        remind.setRType(RemindType.QQZONE.getCode());
        // isTa is only ever "0" or "1" here, so the parse cannot fail.
        remind.setIsTa(Integer.parseInt(isTa));

        return params;
    }

    @Override
    protected String getUri() {
        return "https://j.app.example/app/saveQqQzone.json";
    }

    @Override
    protected void onSuccessPostData(PostResultBean data) {
        // Takes the first entry of the result list; the server's id, name and icon replace the
        // local values below.
        Data saved = data.getData().get(0);

        // Worked cases: isTa 1 with remindMe "0" skips the local save; isTa 0, or remindMe "1",
        // saves.
        if (remind.getIsTa() != 1 || !remindMe.equals("0")) {
            // 当且仅当不是只给TA提醒的时，才保存到本地数据库
            remind.setId(saved.getId());
            remind.setName(saved.getName());
            remind.setIcon(saved.getIcon());

            dao.saveToRemind(remind);
        }

        toastMessageSaveOk();
        finish();
    }

}
