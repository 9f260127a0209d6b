/*
 * Base screen for creating or editing one reminder. init opens a RemindDbDao, takes the RemindBean
 * from the launch intent or builds a new one, and then writes the subclass title into the title
 * bar. The ring picker, opened by showRingActivity, and the contact picker both report back
 * through onActivityResult. That method copies the chosen sound into remind, or the chosen
 * contact's name and number into the fields given to initAddressBook. The date, time and alert
 * helpers wrap fragments in thin methods.
 */
package com.cytavel.app.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.cytavel.app.R;
import com.cytavel.app.activity.dialog.SelectRingActivity;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.RingBean;
import com.cytavel.app.common.IntentHelper;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.fragment.common.CommonAlertFragmentDialog;
import com.cytavel.app.fragment.DatePickerFragment;
import com.cytavel.app.ui.picker.TimePickerFragment;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.util.time.TimeUtils;
import com.cytavel.app.view.AddressBookEditText;
import com.cytavel.app.view.DoubleTextView;

public abstract class BaseRemindActivity extends BaseActivity {
    /**
     * Never null after init, because getRemind returns either the passed bean or a new one.
     */
    protected RemindBean remind;
    /**
     * The ring currently chosen for remind; getRemind fills it, and a ring result replaces it.
     */
    protected RingBean ringBean;
    /**
     * Row that shows the ring name; it is kept from showRingActivity so the ring result can update
     * its right-hand text.
     */
    private DoubleTextView detRing;

    /**
     * Starts the subclass for result with request code 8227, also put in the intent, the code
     * that finish later checks before reporting an edit result.
     */
    protected static void start(Activity context, Class clazz, RemindBean remind) {
        Intent intent = new Intent(context, clazz).putExtra("base_remind_def", remind).putExtra("request_code", IntentHelper.REQUEST_CODE_EDIT_REMIND);

        context.startActivityForResult(intent, IntentHelper.REQUEST_CODE_EDIT_REMIND);
    }

    @Override
    public void finish() {
        // Reports the edit result only when this activity was started with 8227; other paths
        // finish without setting a result code here.
        if (IntentHelper.REQUEST_CODE_EDIT_REMIND == getIntent().getIntExtra("request_code", 0))
            setResult(IntentHelper.RESULT_CODE_EDIT);
        super.finish();
    }

    protected RemindDbDao dao;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        dao = new RemindDbDao(mContext);
        // getRemind also sets ringBean, so both are ready before initTitle calls the subclass's
        // setTitleText.
        remind = getRemind();
        initTitle();
    }

    /**
     * Default ring for a reminder that has no sound; subclasses may override it to pick another
     * default.
     */
    protected RingBean initRing() {
        return RingBean.initRing();
    }

    /**
     * A missing bean, or one with an empty sound, gets the default ring from initRing written into
     * its sound fields. Otherwise ringBean is rebuilt from the stored sound string through
     * setFormatRing, so the picker opens on the saved choice.
     */
    private RemindBean getRemind() {
        RemindBean bean = getIntent().getParcelableExtra("base_remind_def");
        if (bean == null) {
            bean = new RemindBean();
            setEmptyRing(bean);
        } else {
            if (StringUtils.isEmpty(bean.getSound())) {
                setEmptyRing(bean);
            } else {
                ringBean = RingBean.initRing();
                ringBean.setFormatRing(bean.getSound());
            }
        }
        return bean;
    }

    /**
     * Keeps ringBean and the bean's sound and sound name in step, so a save without opening the
     * picker still stores a ring.
     */
    private void setEmptyRing(RemindBean bean) {
        ringBean = initRing();
        bean.setSound(ringBean.formatRing());
        bean.setSoundName(ringBean.getName());
    }

    protected void showRingActivity(DoubleTextView detRing) {
        this.detRing = detRing;
        SelectRingActivity.startForResult(mContext, ringBean, IntentHelper.REQUEST_CODE_RING);
    }

    public void onClickRightButton(View v) {
    }

    /**
     * isNew chooses between the "added" toast and the "modified" toast; a null remind counts as
     * new.
     */
    protected void toastMessageSaveOk() {
        if (remind == null || remind.isNew()) {
            UIHelper.toastMessage("添加提醒成功！");
        } else {
            UIHelper.toastMessage("修改提醒成功！");
        }
    }

    /**
     * Tries the left title button first. findViewById returns null when the id is absent, so
     * setText throws and the middle button is tried; this method throws only when both fail. A
     * layout with neither button needs an override.
     */
    protected void initTitle() {
        // 设置标题
        try {
            Button btnTitlebar = (Button) findViewById(R.id.btn_title_left);
            btnTitlebar.setText(setTitleText());
        } catch (Exception e) {
            try {
                Button btnTitlebar = (Button) findViewById(R.id.btn_titlebar_middle);
                btnTitlebar.setText(setTitleText());
            } catch (Exception e1) {
                throw new IllegalArgumentException("视图中不包含{btn_title_left或者btn_title_middle}的button,请检查,或覆盖该方法");
            }
        }
    }

    abstract protected String setTitleText();

    @Override
    protected void onDestroy() {
        // dao is still null if the activity is destroyed before init ran.
        if (dao != null)
            dao.closeDb();
        super.onDestroy();
    }

    public void back(View v) {
        finish();
    }

    public void commit(View v) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The picked URI is read for a display name and an id. The phone rows with that contact id
        // are then queried, and the first number found is used.
        if (requestCode == IntentHelper.REQUEST_CODE_ADDRESSBOOK && resultCode == Activity.RESULT_OK) {
            String name = null, mobile = null, contactId = null;
            Uri contactsUri = data.getData();
            Cursor cursor = getContentResolver().query(contactsUri, null, null, null, null);
            // Name, id and mobile stay null when the cursor is empty.
            if (cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            }

            // Without a contact id no second query is made, so mobile is still null when it is
            // written to the field.
            Cursor mobileCursor = contactId == null ? null : getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
            if (mobileCursor != null && mobileCursor.moveToNext()) {
                mobile =
                    mobileCursor.getString(mobileCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
            if (mobileAddressBookEditText != null) {
                mobileAddressBookEditText.setText(mobile);
            }
            if (nameAddressBookEditText != null) {
                nameAddressBookEditText.setText(name);
            }
            cursor.close();
            if (mobileCursor != null) {
                mobileCursor.close();
            }
        } else if (requestCode == IntentHelper.REQUEST_CODE_RING && resultCode == RESULT_OK) {
            // 选择完铃声后
            ringBean = data.getParcelableExtra("ring_");
            // detRing is null unless the picker was opened through showRingActivity.
            if (detRing != null) {
                detRing.setRightText(ringBean.getName());
            }
            // The ring picked under the extra "ring_" is copied into remind so a later save stores
            // it; subclasses then hear of it through onActivityResultFromRing.
            remind.setSound(ringBean.formatRing());
            remind.setSoundName(ringBean.getName());
            onActivityResultFromRing(ringBean);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hook that runs after remind already carries the new ring; the default does nothing.
     */
    protected void onActivityResultFromRing(RingBean bean) {

    }

    private AddressBookEditText mobileAddressBookEditText;
    private AddressBookEditText nameAddressBookEditText;

    /**
     * Either argument may be null; only the non-null fields get the context and later receive
     * contact picks.
     */
    protected void initAddressBook(@Nullable AddressBookEditText abetMobile, @Nullable AddressBookEditText abetName) {
        this.mobileAddressBookEditText = abetMobile;
        this.nameAddressBookEditText = abetName;
        if (abetMobile != null)
            mobileAddressBookEditText.setContext(mContext);
        if (abetName != null)
            nameAddressBookEditText.setContext(mContext);
    }

    /**
     * Expects "HH:mm"; a string without a colon makes parts[1] throw, and non-numeric parts make
     * parseInt throw.
     */
    protected void showTimePicker(String tag, TimePickerFragment.OnTimeSetListener onTimeSetListener, String time) {
        String[] parts = time.split(":");
        showTimePicker(tag, onTimeSetListener, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
    }

    /**
     * Hour and minute go straight to the fragment; for example, "08:30" from the string overload
     * arrives as 8 and 30.
     */
    protected void showTimePicker(String tag, TimePickerFragment.OnTimeSetListener onTimeSetListener, int hourOfDay,
        int minute) {
        TimePickerFragment timePicker = new TimePickerFragment(hourOfDay, minute);
        timePicker.setOnTimeSetListener(onTimeSetListener);
        timePicker.show(fm, tag);
    }

    /**
     * Expects year, month and day joined by dashes. Any other shape, an empty string included,
     * falls back to today's value from TimeUtils. The month is passed on as written, with no shift
     * here.
     */
    protected void showDatePicker(String tag, DatePickerFragment.OnDateSetListener listener, String time) {
        String[] parts = time.split("-");
        if (parts.length != 3) {
            parts = TimeUtils.getToday().split("-");
        }
        showDatePicker(tag, listener, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    protected void showDatePicker(String tag, DatePickerFragment.OnDateSetListener listener, int year, int month,
        int day) {
        DatePickerFragment datePicker = new DatePickerFragment(year, month, day);
        datePicker.setOnDateSetListener(listener);
        datePicker.show(fm, tag);
    }

    /**
     * Title, content and callback may each be null; without a callback, none is registered on the
     * dialog.
     */
    protected void showAlertDialogFragment(@Nullable String title, @Nullable String content, String tag,
        @Nullable CommonAlertFragmentDialog.Callback callback) {
        CommonAlertFragmentDialog dialog = new CommonAlertFragmentDialog(title, content);
        if (callback != null) {
            dialog.setCallBackListener(callback);
        }
        dialog.show(getSupportFragmentManager(), tag);
    }

}
