/*
 * Lets the user create or edit a birthday reminder: name, mobile, sex, relation, a lunar or
 * Gregorian date, the reminder time and lead days, a header picture, and optionally an SMS
 * blessing sent on the person's behalf. init looks up the views and, for an existing reminder,
 * fills them from the inherited remind bean. Child pickers return through onActivityResult, which
 * keeps their results in this activity's fields. On commit, changeRemindBean copies those fields
 * into the bean and validates them, then BirthTask saves the bean locally, closes the screen and
 * posts it to the server. GetBirthdayTaTask reloads the blessing template settings of an existing
 * reminder from the server.
 */
package com.cytavel.app.activity.remind;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.activity.DatePickerActivity;
import com.cytavel.app.activity.TimeSelectActiviy;
import com.cytavel.app.activity.base.AMoreSettingRemindActivity;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.remind.PostResultBean;
import com.cytavel.app.common.ImageEngine;
import com.cytavel.app.common.IntentHelper;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.constant.Db;
import com.cytavel.app.task.ABaseAsyncTask;
import com.cytavel.app.task.ABaseRemindAsyncTask;
import com.cytavel.app.util.BeanUtils;
import com.cytavel.app.util.LocalPicType;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.util.UpFileUtils;
import com.cytavel.app.util.time.BirthdayDateUtil;
import com.cytavel.app.view.AddressBookEditText;
import com.cytavel.app.view.DoubleTextView;
import com.zcw.togglebutton.ToggleButton;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * Handles clicks for the reminder-time row, the header image, the camera button and the SMS
 * template row through onClick.
 */
public class AddBirthdayRemindSelf extends AMoreSettingRemindActivity implements View.OnClickListener {
    private AddressBookEditText abetName, abetMobile;
    private TextView tvBirthday;
    private ImageView ivHeader;
    private DoubleTextView detSex, detRelation, detBlessingTime, detMould, detTime;
    private RadioButton rbtnLunar;
    private String birthday;
    private ToggleButton tbtnDaifa;
    /**
     * A null iconUrl means no picture was chosen, and changeRemindBean substitutes the default
     * birthday icon. The template fields default to code "1", the user's name as the signature and
     * isSign "1". The template picker or the stored blessing settings replace these defaults.
     */
    private String iconUrl = null,//保存的头像文件地址(为空，表示使用默认头像)
            templeCode = "1", templeCodeName, sign = Config.App.getUserName(), isSign = "1";
    /**
     * Both values are handed to the time picker and formatted for the time row by
     * RemindBean.getMoveUpDayStr.
     */
    private String time = "08:00", moveUpDay = "0";//提醒时间,提前天数

    public static void start(Activity context) {
        start(context, null);
    }

    public static void start(Activity context, RemindBean remind) {
        // Delegates to the inherited start overload, passing this class and the bean.
        start(context, AddBirthdayRemindSelf.class, remind);
    }

    public static void start(Context context, RemindBean remind) {
        // Builds the intent directly with the bean under the extra key "base_remind_def" and
        // starts it without asking for a result.
        Intent intent = new Intent(context, AddBirthdayRemindSelf.class).putExtra("base_remind_def", remind);
        context.startActivity(intent);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.add_birthday_self;
    }

    @Override
    protected String setTitleText() {
        return "添加生日";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // initMain and initBirthdayPick must run before initRemindData, because initRemindData
        // writes into the views they look up.
        super.init(savedInstanceState);
        initMain();
        initBirthdayPick();
        switchRemindMoreLayout();
        initRemindData();
    }

    private void initRemindData() {
        // Only a reminder that already exists is prefilled; a null or new bean keeps the defaults
        // 08:00 and zero lead days.
        if (remind != null && !remind.isNew()) {
            time = remind.getTime();
            moveUpDay = remind.getMoveUpDay();
            detTime.setRightText(RemindBean.getMoveUpDayStr(mContext, moveUpDay, time));
            abetName.setText(remind.getName());
            abetMobile.setText(remind.getTaMobile());
            detSex.setSelectedByKey("" + remind.getSex());
            // dateType 2 means lunar and 1 Gregorian, the same mapping changeRemindBean writes.
            // The radio is set before setBirthdayText because the date formatting reads it.
            rbtnLunar.setChecked(2 == remind.getDateType());
            setBirthdayText(remind.getDate());
            detRelation.setSelectedByKey(remind.getRelation());//关系
            // Keeping the existing icon path means a commit saves the same picture rather than the
            // default one.
            iconUrl = remind.getIcon();
            ImageEngine.loadImage(remind.getIcon(), ivHeader);
            if (remind.getIsTa() == 1) {
                tbtnDaifa.setToggleOn();
                findViewById(R.id.vg_blessing).setVisibility(View.VISIBLE);
            } else {
                tbtnDaifa.setToggleOff();
            }
            // The blessing settings stored as JSON in identif are shown at once. GetBirthdayTaTask
            // then fetches the server copy, which overwrites them through setBirthdayTaInfo. A
            // parse failure is only printed, and the fetch still runs.
            if (remind.getIsTa() == 1) {
                switchRemindTaLayout(true);
                try {
                    if (!StringUtils.isEmpty(remind.getIdentif()))
                        setBirthdayTaInfo(BeanUtils.toMap(new JSONObject(remind.getIdentif())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                new GetBirthdayTaTask().execute();
            }
        }
    }

    /**
     * Reads the same keys that changeRemindBean writes into identif; a missing key sets the field
     * to null. The template row keeps its current text unless the name is non-empty.
     */
    private void setBirthdayTaInfo(Map<String, String> map) {
        templeCode = map.get("templetCode");
        templeCodeName = map.get("templetCodeName");//模版名
        sign = map.get("sign");//签名
        isSign = map.get("isSign");
        detBlessingTime.setSelectedByKey(map.get("blessingTime"));
        if (!StringUtils.isEmpty(templeCodeName))
            detMould.setRightText(templeCodeName);
    }

    private void initMain() {
        abetName = (AddressBookEditText) findViewById(R.id.abet_ta_name);
        abetMobile = (AddressBookEditText) findViewById(R.id.abet_ta_mobile);
        initAddressBook(abetMobile, abetName);
        detSex = (DoubleTextView) findViewById(R.id.det_sex);
        detRelation = (DoubleTextView) findViewById(R.id.det_relation);
        ivHeader = (ImageView) findViewById(R.id.iv_header);
        ivHeader.setOnClickListener(this);
        findViewById(R.id.btn_camera).setOnClickListener(this);
        detBlessingTime = (DoubleTextView) findViewById(R.id.det_blessing_time);
        detTime = (DoubleTextView) findViewById(R.id.det_time);
        detTime.setOnClickListener(this);
        tbtnDaifa = (ToggleButton) findViewById(R.id.tbtn_daifa);//代发
        // The toggle is forced off before its listener is attached, so this call does not change
        // the blessing group's visibility. initRemindData shows the group explicitly when isTa is
        // 1.
        tbtnDaifa.setToggleOff();
        tbtnDaifa.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                findViewById(R.id.vg_blessing).setVisibility(on ? View.VISIBLE : View.GONE);
            }
        });
        detMould = (DoubleTextView) findViewById(R.id.det_sms_mould);//模版，签名
        detMould.setOnClickListener(this);
    }

    private void setBirthdayText(String birthday) {
        // The raw string is stored even when it is empty, but the label only changes for a
        // non-empty value, so an empty date leaves the old text on screen. The second argument is
        // true for Gregorian dates.
        this.birthday = birthday;
        if (!StringUtils.isEmpty(birthday)) {
            tvBirthday.setText(BirthdayDateUtil.formatBirthday(birthday, !rbtnLunar.isChecked(), true));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == IntentHelper.REQUEST_CODE_DATE && resultCode == RESULT_OK) {
            // The date picker returns isLunar, a DateTime under "birthday" and showYear. For
            // example, with showYear false the date is stored as "MM-dd", such as "03-15";
            // otherwise it is "yyyy-MM-dd". The radio is updated first because setBirthdayText
            // formats according to it.
            rbtnLunar.setChecked(data.getBooleanExtra("isLunar", true));
            DateTime dt = (DateTime) data.getSerializableExtra("birthday");
            boolean showYear = data.getBooleanExtra("showYear", true);
            setBirthdayText(showYear ? dt.toString("yyyy-MM-dd") : dt.toString("MM-dd"));
        }
        // A template result is taken whenever data is present, whatever the result code. The
        // template name is shown only when a template code came back.
        if (requestCode == IntentHelper.REQUEST_CODE_MOULD && data != null) {//选择到模版，签名
            isSign = data.getStringExtra("isSign");
            sign = data.getStringExtra("sign");
            templeCode = data.getStringExtra("templetCode");
            templeCodeName = data.getStringExtra("templetCodeName");
            if (!StringUtils.isEmpty(templeCode)) {
                detMould.setRightText(templeCodeName);
            }
        }
        if (requestCode == IntentHelper.REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK && null != data) {
            // The camera returns only a thumbnail bitmap in the "data" extra. saveAndUpImage
            // stores it locally, sets iconUrl to that path and uploads it.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            ivHeader.setImageBitmap(bitmap);
            saveAndUpImage(bitmap);
        }
        // The picked file path is read from the MediaStore DATA column of the returned content
        // Uri; without a row, that column or a readable image the header stays as it is.
        if (requestCode == IntentHelper.REQUEST_CODE_GRALLERY && resultCode == Activity.RESULT_OK) {//图库
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            // This local variable shadows the field, which only saveAndUpImage changes in this
            // branch.
            String iconUrl = null;
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (cursor.moveToFirst() && columnIndex >= 0) {
                    iconUrl = cursor.getString(columnIndex);
                }
                cursor.close();
            }
            // decodeFile yields null for a null path or an unreadable file, and in that case
            // nothing else is done.
            Bitmap bitmap = BitmapFactory.decodeFile(iconUrl);
            if (bitmap != null) {
                ivHeader.setImageBitmap(bitmap);
                saveAndUpImage(bitmap);
            }
        }
        if (requestCode == IntentHelper.REQUEST_CODE_TIME && resultCode == RESULT_OK) {
            time = data.getStringExtra("time");
            moveUpDay = data.getStringExtra("moveUpDay");
            detTime.setRightText(RemindBean.getMoveUpDayStr(mContext, moveUpDay, time));
        }
        if (requestCode == IntentHelper.REQUEST_CODE_HEADER && resultCode == Activity.RESULT_OK) {
            // The preset header picker returns an icon address that is kept as iconUrl directly; a
            // copy is downloaded in the background.
            this.iconUrl = data.getStringExtra("icon");
            ImageEngine.loadImage(this.iconUrl, ivHeader);
            saveImageToSdcard(this.iconUrl);
        }
        // Every result is passed on to the base class after this class's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void saveAndUpImage(Bitmap bitmap) {
        // iconUrl becomes the local path returned by saveImage; the upload runs separately and its
        // outcome is not recorded.
        iconUrl = ImageEngine.saveImage(mContext, bitmap, null);
        upImage(bitmap);
    }

    private void saveImageToSdcard(final String iconUrl) {
        // Starts a new thread on each call so the download stays off the main thread; its result
        // is not used.
        new Thread() {
            @Override
            public void run() {
                ImageEngine.downloadImageSync(mContext, iconUrl, null);
            }
        }.start();
    }

    private void upImage(final Bitmap bitmap) {
        // Sends the bitmap from a background thread because the upload is a network call.
        new Thread() {
            @Override
            public void run() {
                UpFileUtils.upImage("https://app.example/appUp", bitmap);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.det_time:
                TimeSelectActiviy.startForResult(mContext, time, moveUpDay, IntentHelper.REQUEST_CODE_TIME);
                break;
            case R.id.iv_header:
                showSelectHeaderDialog();
                break;
            case R.id.btn_camera:
                startCamera();
                break;
            case R.id.det_sms_mould:
                // The template picker receives the current relation key and template state, and
                // its result comes back under REQUEST_CODE_MOULD.
                BirthdaySmsMouldActivity.startForResult(mContext, detRelation.getSelectedKey(), isSign, sign, templeCode);
                break;
        }
    }

    private void showSelectHeaderDialog() {//选择头像
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择头像").setAdapter(
                new ArrayAdapter<String>(this, R.layout.array_adapter_item,
                        getResources().getStringArray(R.array.select_header)),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Positions 0, 1 and 2 open the gallery, the preset header picker and the
                        // camera, so they must stay in step with the order of
                        // R.array.select_header.
                        switch (which) {
                            case 0:
                                openGrallery();
                                break;
                            case 1:
                                UIHelper.startActivityForResult(mContext, HeaderSelectActivity.class, IntentHelper.REQUEST_CODE_HEADER);
                                break;
                            case 2:
                                startCamera();
                                break;
                        }
                    }
                });
        builder.create().show();
    }

    private void initBirthdayPick() {
        tvBirthday = (TextView) findViewById(R.id.tv_birthday);
        rbtnLunar = (RadioButton) findViewById(R.id.rbtn_lunar);
        // One listener serves the lunar radio, the Gregorian radio and the birthday row. Tapping
        // either radio therefore opens the date picker with the current lunar state and birthday,
        // and the calendar type is only set when that picker returns.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerActivity.startForResult(mContext, rbtnLunar.isChecked(), birthday, IntentHelper.REQUEST_CODE_DATE);
            }
        };
        rbtnLunar.setOnClickListener(listener);
        findViewById(R.id.view_birthday).setOnClickListener(listener);
        findViewById(R.id.rbtn_gregorian).setOnClickListener(listener);
    }

    private void openGrallery() {
        // Picks from external image storage; the result is read in the REQUEST_CODE_GRALLERY
        // branch of onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, IntentHelper.REQUEST_CODE_GRALLERY);
    }

    private void openGralleryForKK() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/jpeg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            startActivityForResult(intent, 5911);
        } else {
            startActivityForResult(intent, 5654);
        }
    }

    private void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app can handle image capture, resolveActivity returns null and the tap does
        // nothing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, IntentHelper.REQUEST_CODE_CAMERA);
        }
    }

    @Override
    public void commit(View view) {
        // BirthTask is created only after validation passes, and its constructor already saves the
        // bean and closes the screen.
        if (changeRemindBean()) {
            new BirthTask(remind).execute();
        }
    }

    private boolean changeRemindBean() {
        // Every field is copied into the bean before validation, so a failed check still leaves
        // the bean changed. The checks run in order: name, then date, then mobile. The mobile is
        // required only when cbRemindTa is checked and the toggle is on. Repeat is fixed at "4"
        // for birthdays.
        boolean result = false;
        remind.setName(abetName.getText());
        remind.setTaMobile(abetMobile.getText());
        // The selected sex key must be numeric, or parseInt throws.
        remind.setSex(Integer.parseInt(detSex.getSelectedKey()));
        remind.setRelation(detRelation.getSelectedKey());
        remind.setRepeat("4");
        remind.setDate(birthday);
        remind.setDateType(rbtnLunar.isChecked() ? 2 : 1);
        remind.setMoveUpDay(moveUpDay);
        remind.setTime(time);
        remind.setIsTa(tbtnDaifa.isToggleOn() ? 1 : 0);
        remind.setRType(RemindType.BIRTHDAY.getCode());
        remind.setIcon(iconUrl == null ? LocalPicType.getDefBirthdayIcon() : iconUrl);
        if (StringUtils.isEmpty(remind.getName())) {
            UIHelper.toastMessage("名字不能为空");
        } else if (StringUtils.isEmpty(remind.getDate())) {
            UIHelper.toastMessage("生日不能为空");
        } else if (cbRemindTa.isChecked() && tbtnDaifa.isToggleOn() && StringUtils.isEmpty(remind.getTaMobile()))
            UIHelper.toastMessage("手机号不能为空");
        else {
            // identif is only rewritten when the blessing is sent on the person's behalf;
            // otherwise the previous value stays on the bean.
            if (remind.getIsTa() == 1) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("templetCode", templeCode);
                map.put("sign", sign);
                map.put("isSign", isSign);
                map.put("blessingTime", detBlessingTime.getSelectedKey());
                map.put("templetCodeName", templeCodeName);
                remind.setIdentif(BeanUtils.toJsonString(map));
            }
            result = true;
        }
        return result;
    }

    /***  添加生日提醒    ***/
    private class BirthTask extends ABaseRemindAsyncTask {

        private RemindBean remind;

        private BirthTask(RemindBean remind) {
            // The first argument tells the base task whether the blessing is sent on the person's
            // behalf. The bean is saved locally as unsynchronised, with status 1 when new and 3
            // when edited. The screen then reports success and finishes before execute is called.
            super(remind.getIsTa() == 1, AddBirthdayRemindSelf.this);
            this.remind = remind;
            remind.setIsSynch(0);
            remind.setStatus(remind.isNew() ? 1 : 3);
            dao.saveToRemind(remind);
            successDo();
        }

        private void successDo() {
            toastMessageSaveOk();
            setResult(RESULT_OK);
            finish();
        }

        @Override
        protected Map<String, String> setParams() {
            // Starts from the base request parameters. The template values are read from the
            // activity fields, not from the bean's identif JSON.
            Map<String, String> params = getRequestParams();
            params.put("id", remind.getId());
            params.put("name", remind.getName());
            params.put("sex", remind.getSex() + "");
            params.put("relation", remind.getRelation());
            params.put("icon", remind.getIcon());
            params.put("date", remind.getDate());
            params.put("dateType", remind.getDateType() + "");
            params.put("mobile", remind.getTaMobile());
            params.put("isTa", remind.getIsTa() + "");
            params.put("time", remind.getTime());
            params.put("moveUpDay", remind.getMoveUpDay());
            params.put("templetCode", templeCode);
            params.put("isSign", isSign);
            params.put("sign", sign);
            params.put("blessingTime", detBlessingTime.getSelectedKey());
            return params;
        }

        @Override
        protected String setUrl() {
            return "https://app.example/app/saveBirthday.json";
        }

        @Override
        protected void onPostResultData(PostResultBean data) {
            // On success the server id is stored on the bean and on the local row, which is
            // matched by dId. notifyChange then alerts observers of Db.URI_REMIND. successDo runs
            // a second time only when isPush is set.
            if (data.isRetOk()) {
                remind.setIsSynch(1);
                remind.setId(data.getJson("id"));
                String sql = "update remind set isSynch = 1, id = '" + escapeSql(remind.getId()) + "' where dId = '" + escapeSql(remind.getDId()) + "' ";
                dao.update(sql);
                getContentResolver().notifyChange(Db.URI_REMIND, null);
                if (isPush) successDo();
            }
        }
    }

    // 转义SQL字符串中的单引号
    private static String escapeSql(Object value) {
        // A null value stays null; for example, O'Neil becomes O''Neil so the quote cannot end the
        // SQL literal early.
        return value == null ? null : String.valueOf(value).replace("'", "''");
    }

    /***  取得生日提醒信息    ***/
    private class GetBirthdayTaTask extends ABaseAsyncTask {

        @Override
        protected Map<String, String> setParams() {
            // Sends only the reminder id on top of the base request parameters.
            Map<String, String> map = getRequestParams();
            map.put("id", remind.getId());
            return map;
        }

        @Override
        protected String setUrl() {
            return "https://app.example/app/getBirthdayTaInfo.json";
        }

        @Override
        protected void onPostResultData(PostResultBean data) {
            // The returned data map is applied through setBirthdayTaInfo, and any error while
            // reading it is only printed.
            if (data.isRetOk()) {
                try {
                    Map<String, String> map = data.getDataMap();
                    setBirthdayTaInfo(map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
