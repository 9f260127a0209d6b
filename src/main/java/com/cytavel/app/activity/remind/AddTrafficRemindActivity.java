/*
 * Handles a traffic-violation reminder form. It collects plate number, frame number, engine
 * number, city, car type and inspection date into a RequestParamsInfo and posts it with Volley.
 * When the post succeeds, it saves the RemindBean through RemindHelper. onCreate first unpacks the
 * bean from the intent, or creates a default TRAFFIC bean. It then sets up the toolbar, binds the
 * views, and lets setupView attach RemindTaFragment through MoreSettringLayoutHelper. City and
 * address-book picks come back through onActivityResult. The toolbar menu click runs
 * requestThenSaveRemind, which validates the form, posts, and saves.
 */
package com.cytavel.app.activity.remind;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cytavel.app.R;
import com.cytavel.app.activity.SelectProvinceActivity;
import com.cytavel.app.activity.base.BaseActivity;
import com.cytavel.app.activity.util.DateTimeHelper;
import com.cytavel.app.activity.util.MoreSettringLayoutHelper;
import com.cytavel.app.activity.util.ToolbarHelper;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.RequestParamsInfo;
import com.cytavel.app.common.IntentHelper;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.common.http.JsonPostRequest;
import com.cytavel.app.common.http.RequestManager;
import com.cytavel.app.fragment.RemindTaFragment;
import com.cytavel.app.fragment.DatePickerFragment;
import com.cytavel.app.util.LocalPicType;
import com.cytavel.app.view.DoubleTextView;
import com.cytavel.app.view.TipsEditText;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class AddTrafficRemindActivity extends BaseActivity implements ToolbarHelper.Callback {

    /**
     * Starts as the intent's bean or a default one, and may be replaced by the more-settings
     * fragment's data at submit time.
     */
    private RemindBean mRemind;
    private TipsEditText mTipsEditFullVin;
    private TipsEditText mTipsEditCarCheck;
    private EditText mEditCarNumber;
    private DoubleTextView mDtvCarType;
    private CheckBox mBoxMoreSettting;
    private MoreSettringLayoutHelper mMoreSettingLayoutHelper;
    private EditText mNameEditText;
    private DoubleTextView mDtvCity;
    private TipsEditText mTipsEditEngineNumber;
    /**
     * Created once per activity and refilled on every submit attempt, so values from an earlier
     * attempt stay until overwritten.
     */
    private RequestParamsInfo mParamsInfo;

    public AddTrafficRemindActivity() {
        mParamsInfo = new RequestParamsInfo();
    }

    public static void start(Activity context) {
        start(context, null);
    }

    public static void start(Activity context, RemindBean remind) {
        Intent intent = new Intent(context, AddTrafficRemindActivity.class);
        intent.putExtra("data", remind);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_traffic_remind);

        unpackIntent();

        Toolbar bar = (Toolbar) findViewById(R.id.toolbar);
        bar.setTitle("交通违章提醒");
        ToolbarHelper.newInstance(bar, this, this);

        initView();
        setupView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_base_toolbar, menu);
        return true;
    }

    private void unpackIntent() {
        mRemind = getIntent().getParcelableExtra("data");
        if (mRemind == null) {
            // Without a "data" extra, a default TRAFFIC reminder is built so later code can set
            // its name and id.
            mRemind = RemindHelper.getRemindBean(RemindType.TRAFFIC);
        }
    }

    private void initView() {
        mTipsEditFullVin = (TipsEditText) findViewById(R.id.et_full_vin);
        mTipsEditFullVin.setOnDrawableClickListener(new TipsListener());
        mTipsEditCarCheck = (TipsEditText) findViewById(R.id.et_car_check);
        mTipsEditCarCheck.setOnDrawableClickListener(new TipsListener());
        mTipsEditEngineNumber = (TipsEditText) findViewById(R.id.tet_engine_number);
        mTipsEditEngineNumber.setOnDrawableClickListener(new TipsListener());
        // Focusing the inspection field opens a date picker that starts at today. The picked parts
        // are joined with "-" into the field, so ts ends up as year-month-day.
        mTipsEditCarCheck.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    DateTimeHelper helper = DateTimeHelper.newInstance(AddTrafficRemindActivity.this, DateTime.now());
                    helper.showDatePicker(new DatePickerFragment.OnDateSetListener() {
                        @Override
                        public void onDateSet(String year, String month, String day) {
                            mTipsEditCarCheck.setText(year + "-" + month + "-" + day);
                        }
                    });
                }
            }
        });

        mNameEditText = (EditText) findViewById(R.id.et_name);
        mDtvCity = (DoubleTextView) findViewById(R.id.dtv_city);
        // The picked city comes back in onActivityResult under the city request code.
        mDtvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 5397: 选择城市的请求码
                SelectProvinceActivity.startForResult(AddTrafficRemindActivity.this, IntentHelper.REQUEST_CODE_CITY);
            }
        });
        mEditCarNumber = (EditText) findViewById(R.id.et_car_number);
        mDtvCarType = (DoubleTextView) findViewById(R.id.dtv_car_type);
        mBoxMoreSettting = (CheckBox) findViewById(R.id.cb_more_option);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IntentHelper.REQUEST_CODE_CITY
                && (resultCode == IntentHelper.RESULT_FROM_PROVINCE || resultCode == IntentHelper.RESULT_FROM_CITY)) {
            String city = data.getStringExtra("city");
            if (!TextUtils.isEmpty(city)) {
                mDtvCity.setRightText(city);
            }
        }
        if (requestCode == IntentHelper.REQUEST_CODE_ADDRESSBOOK && resultCode == RESULT_OK) {
            // The helper is created in setupView during onCreate, so it exists before any
            // address-book result can arrive.
            mMoreSettingLayoutHelper.setResultData(data);
        }
    }

    private void setupView() {
        // The fragment receives the bean as it is at creation; later changes to mRemind are not
        // pushed to it.
        RemindTaFragment frag = RemindTaFragment.newInstance(mRemind);
        mMoreSettingLayoutHelper = MoreSettringLayoutHelper.getInstance(mBoxMoreSettting, R.id.layout_remind_ta,
                frag, getSupportFragmentManager());

        if (mRemind != null) {
            mNameEditText.setText(mRemind.getName());

            // The city shown at start comes from Config, not from the reminder bean.
            mDtvCity.setRightText(Config.App.getCity());
        }
    }

    @Override
    public boolean onMenuClick(MenuItem item) {
        // Always returns true, marking the menu click as handled whether or not validation passed.
        return requestThenSaveRemind();
    }

    private boolean requestThenSaveRemind() {
        mParamsInfo.hphm = mEditCarNumber.getText().toString();
        // The checks run in order: plate, frame, engine, then inspection date. The first empty one
        // toasts and stops the submit. City and car type are copied without any check.
        if (TextUtils.isEmpty(mParamsInfo.hphm)) {
            UIHelper.toastShort("车牌号不能为空");
            return true;
        }
        mParamsInfo.classno = mTipsEditFullVin.getText();
        if (TextUtils.isEmpty(mParamsInfo.classno)) {
            UIHelper.toastShort("车架号不能为空");
            return true;
        }
        mParamsInfo.engineno = mTipsEditEngineNumber.getText();
        if (TextUtils.isEmpty(mParamsInfo.engineno)) {
            UIHelper.toastShort("发动机号不能为空");
            return true;
        }

        mParamsInfo.city_name = mDtvCity.getRightText();
        mParamsInfo.car_type = mDtvCarType.getSelectedKey();
        mParamsInfo.ts = mTipsEditCarCheck.getText();
        if (TextUtils.isEmpty(mParamsInfo.ts)) {
            UIHelper.toastShort("年检不能为空");
            return true;
        }

        // Every traffic request uses the fixed traffic icon name.
        mParamsInfo.icon = LocalPicType.getName(R.drawable.ic_traffic);

        if (mBoxMoreSettting.isChecked()) {
            // When more settings are on, the fragment's bean replaces mRemind, so the name set
            // next lands on that object.
            mRemind = (RemindBean) mMoreSettingLayoutHelper.getData();
        }
        mRemind.setName(mNameEditText.getText().toString());

        // A non-cancelable loading dialog blocks the form until a callback dismisses it. Each exit
        // path of both listeners dismisses it.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.loading))
                .setCancelable(false)
                .create();
        dialog.show();

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                String error = response.optString("error");
                // A non-empty "error" field in the response wins over any data; the screen stays
                // open.
                if (!TextUtils.isEmpty(error)) {
                    UIHelper.toastShort(error);
                    dialog.dismiss();
                    return;
                }
                String id = response.optJSONObject("data").optString("id");
                // An empty id keeps the bean's current id, so an edited reminder keeps its
                // existing identity.
                if (!TextUtils.isEmpty(id)) {
                    mRemind.setId(id);
                }
                boolean saved = RemindHelper.getInstance().save(mRemind);
                // A failed local save leaves the screen open; submitting again posts the request a
                // second time.
                if (saved) {
                    UIHelper.toastShort("添加提醒成功");
                    finish();
                } else {
                    UIHelper.toastShort("添加提醒失败，请稍后重试");
                }
                dialog.dismiss();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UIHelper.toastShort("网络错误，请稍后重试");
                dialog.dismiss();
            }
        };

        JsonPostRequest jsonPostRequest = new JsonPostRequest("https://j.app.example/app1.5/handleOneCarData.json",
                mParamsInfo.getRequestParams(), listener, errorListener);

        // The request manager is set up with this activity before the request is queued.
        RequestManager.init(this);
        RequestManager.addRequestQueue(jsonPostRequest);

        return true;
    }

    /**
     * Shows the vehicle-license image in a popup anchored below the tapped field. A separate
     * instance is attached to each of the three hint fields.
     */
    private class TipsListener implements TipsEditText.OnDrawableClickListener {
        @Override
        public void onClick(View view) {
            ImageView iv = new ImageView(AddTrafficRemindActivity.this);
            iv.setImageResource(R.drawable.ic_vehicle_license);
            PopupWindow pop = new PopupWindow(AddTrafficRemindActivity.this);
            pop.setHeight(iv.getHeight());
            pop.setWidth(iv.getWidth());
            pop.setContentView(iv);
            pop.showAsDropDown(view);
            switch (view.getId()) {
                case R.id.et_car_number:
                    UIHelper.toastShort("做点什么呢？");
                    break;
                case R.id.et_full_vin:
                    UIHelper.toastShort("做点什么呢？");
                    break;
            }
        }
    }
}
