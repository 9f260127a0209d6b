/*
 * Shows the detail screen of a birthday reminder, extending the generic added-reminder detail
 * screen. start sends a birthday reminder that has no date to the birthday editor. Any other
 * reminder is placed in the inherited static field before the activity launches. initView derives
 * sex, calendar type, zodiac, age, constellation, relation and a formatted birthday from that
 * reminder. setParams adds the birthday fields to the base request. refreshAfterEdit relaunches
 * the screen with the edited reminder and finishes the current one.
 */
package com.cytavel.app.activity.remind;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.util.time.BirthdayDateUtil;

import java.util.Map;

/** 生日提醒修改详情 */
public class AddedBirthdayRemindDetailActivity extends AddedRemindDetailActivity {

    public static void start(Context context, RemindBean remind) {
        if (remind.getRType().equals(RemindType.BIRTHDAY.getCode())
                && StringUtils.isEmpty(remind.getDate())) {
            // 生日提醒还没有日期时，转到生日编辑页
            AddBirthdayRemindSelf.start(context, remind);
        } else {
            // 显示生日详情
            AddedBirthdayRemindDetailActivity.remind = remind;
            // The reminder travels through the static field rather than the Intent, so it must be
            // set before launching, as done above.
            context.startActivity(new Intent(context, AddedBirthdayRemindDetailActivity.class));
        }
    }

    @Override
    protected int setLayoutId() {
        return R.layout.birthday_remind_detail;
    }

    @Override
    protected void initView() {
        super.initView();
        ImageView ivSex = (ImageView) findViewById(R.id.iv_sex);
        TextView tvAge = (TextView) findViewById(R.id.tv_age);
        TextView tvCal = (TextView) findViewById(R.id.tv_calendar);
        TextView tvZodiac = (TextView) findViewById(R.id.tv_zodiac);
        TextView tvCons = (TextView) findViewById(R.id.tv_cons);
        TextView tvRelation = (TextView) findViewById(R.id.tv_relation);
        TextView tvContent = (TextView) findViewById(R.id.tv_content);

        ivSex.setImageResource(remind.getSex() == 1 ? R.drawable.ic_male : R.drawable.ic_female);
        // A date type of 1 is treated as Gregorian; any other value is treated as lunar, and every
        // derived field below follows this flag.
        boolean isGregorian = remind.getDateType() == 1;
        tvCal.setText(isGregorian ? "公历" : "农历");
        String birthday = remind.getDate();
        tvZodiac.setText(BirthdayDateUtil.getZodiac(birthday, isGregorian));
        tvAge.setText(BirthdayDateUtil.getAge(birthday, isGregorian) + "岁");
        tvCons.setText(BirthdayDateUtil.getConstellation(birthday, isGregorian));
        tvRelation.setText(remind.getRelationStr(mContext));
        // The third argument is true when the stored date is longer than 5 characters: "MM-dd" has
        // 5 and gives false, while "yyyy-MM-dd" has 10 and gives true.
        tvContent.setText(BirthdayDateUtil.formatBirthday(birthday, isGregorian, birthday.length() > 5));
    }

    @Override
    protected Map<String, String> setParams(String id) {
        Map<String, String> params = super.setParams(id);
        // The birthday fields are added only when a reminder is present; otherwise only the base
        // parameters are sent.
        if (remind != null) {
            params.put("birthday_type", remind.getDateType() + "");
            params.put("birthday", remind.getDate());
        }
        return params;
    }

    @Override
    protected void refreshAfterEdit(RemindBean remind) {
        Intent intent = new Intent(mContext, AddedBirthdayRemindDetailActivity.class);
        // The edited reminder is passed as a parcel extra under "remind", and the current screen
        // finishes so only the refreshed one remains.
        intent.putExtra("remind", remind);
        startActivity(intent);
        finish();
    }

}
