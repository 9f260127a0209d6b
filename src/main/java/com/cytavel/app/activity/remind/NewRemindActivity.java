/*
 * Form screen for a custom reminder, which can also open an existing reminder for editing. It is
 * built on a shared add-reminder base class that owns remind, date, the date and time buttons, the
 * repeat selector and dao. init fills in the views, then initRemindData copies an existing
 * reminder's fields into them. A bottom grid offers four preset reminder types, and each one
 * launches its own screen and closes this one. commit reads the form into remind, turns date into
 * the form the chosen repeat mode needs, and saves it through dao.
 */
package com.cytavel.app.activity.remind;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.RingBean;
import com.cytavel.app.bean.SimpleBean;
import com.cytavel.app.common.OptionListWrap;
import com.cytavel.app.common.UIHelper;
import com.cytavel.app.util.DisplayUtil;
import com.cytavel.app.util.LocalPicType;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.util.time.TimeUtils;
import com.cytavel.app.view.DoubleTextView;

import java.util.ArrayList;
import java.util.List;

public class NewRemindActivity extends ABaseAddRemindMeTaActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private EditText etName;
    private DoubleTextView detRemindTime;
    private DoubleTextView detRing;
    private EditText etNote;

    /**
     * Both starters go through the inherited start with this class; the one-argument form passes
     * no reminder.
     */
    @Deprecated
    public static void start(Activity context) {
        start(context, null);
    }

    @Deprecated
    public static void start(Activity context, RemindBean remind) {

        start(context, NewRemindActivity.class, remind);
    }

    @Override
    protected String setTitleText() {
        return getString(R.string.add_remind);
    }

    @Override
    protected RingBean initRing() {
        // Keeps the base class's ring setup and only changes its position.
        RingBean ring = super.initRing();
        ring.setPosition(8);
        return ring;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.add_remind;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        initView();
    }

    private void initView() {
        initBottomGrid();
        etName = (EditText) findViewById(R.id.et_name);
        etName.setOnClickListener(this);
        Button btnHotName = (Button) findViewById(R.id.btn_hot_name);
        btnHotName.setOnClickListener(this);

        detRemindTime = (DoubleTextView) findViewById(R.id.det_remind_time);

        detRing = (DoubleTextView) findViewById(R.id.det_ring);
        detRing.setOnClickListener(this);
        etNote = (EditText) findViewById(R.id.et_note);
        switchRemindMoreLayout();
        // Runs after every view is looked up, because it writes into etName, etNote, detRemindTime
        // and detRing.
        initRemindData();

    }

    private void initRemindData() {
        // A null or new reminder leaves the form as inflated.
        if (remind == null || remind.isNew()) {
            return;
        }
        // An existing reminder is shown in the fuller layout; the override below also hides the
        // category grid.
        switchRemindTaLayout(true);

        etName.setText(remind.getName());
        etNote.setText(remind.getDetContent());
        btnDate.setText(remind.getDateInfo());
        date = remind.getNextDate();
        if (date != null) {
            // date is cut at the fixed offsets 0-4, 5-7 and 8-10, so it needs at least ten
            // characters with its three fields in those places.
            updateRepeatContent(date.substring(0, 4), date.substring(5, 7), date.substring(8, 10));
        }
        detRepeat.setSelectedByCon(remind.getContent());
        btnTime.setText(remind.getTime());
        detRemindTime.setSelectedByKey(remind.getMoveUpTime());

        detRing.setRightText(remind.getSoundName());
    }

    // 重写父类方法
    @Override
    protected void switchRemindTaLayout(Boolean isShow) {
        // The base toggle runs first and the grid is hidden after it each time, so the preset
        // category grid stays hidden whatever the base layout change shows.
        super.switchRemindTaLayout(isShow);
        otherButtonGone();
    }

    private void otherButtonGone() {
        findViewById(R.id.gv_category_wrap).setVisibility(View.GONE);
    }

    // 初始化底部grid
    private void initBottomGrid() {

        GridView gvCate = (GridView) findViewById(R.id.gv_category);
        @SuppressWarnings("deprecation")
        int width = getWindowManager().getDefaultDisplay().getWidth();
        // Makes four columns with three 1dp gaps. For example, on a 1080px screen where 1dp is
        // 3px, (1080 - 9) / 4 = 267px. The same width goes to the adapter so each cell is square.
        int columnWidth = (width - DisplayUtil.dp2px(mContext, 1) * 3) / 4;

        gvCate.setColumnWidth(columnWidth);
        gvCate.setOnItemClickListener(this);
        ButtomGridAdapter adapter = new ButtomGridAdapter(initAdapterData(), columnWidth);
        gvCate.setAdapter(adapter);
    }

    private List<SimpleBean> initAdapterData() {
        List<SimpleBean> beans = new ArrayList<SimpleBean>();
        // The order of these four items must match the cases in onItemClick, which dispatch by
        // position.
        beans.add(new SimpleBean("起床闹钟", R.drawable.ic_alarm, null));
        beans.add(new SimpleBean("喝水提醒", R.drawable.ic_water, null));
        beans.add(new SimpleBean("吃药提醒", R.drawable.ic_capsule, null));
        beans.add(new SimpleBean("提醒Ta", R.drawable.ic_add_ta, null));
        return beans;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
        case 0:
            AlarmAddActivity.start(mContext);
            break;
        case 1:
            WaterDrinkRemindActivity.start(mContext);
            break;
        case 2:
            PillsTakeRemindActivity.start(mContext);
            break;
        case 3:
            AddRemindTaActivity.start(mContext);
            break;

        default:
            break;
        }
        // Reached for every position, including unmatched ones, so any tap on the grid leaves this
        // screen.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.det_ring:
            showRingActivity(detRing);
            break;
        case R.id.et_name:
            otherButtonGone();
            break;
        case R.id.btn_hot_name:
            clickHotName(v);
            break;
        default:
            break;
        }
        // The base class's handler runs for every click after the local cases, so its own buttons
        // keep working.
        super.onClick(v);
    }

    // 获取热门名字
    private void clickHotName(View v) {
        // The array is final so the inner listener can index it with the tapped position.
        final String[] hotNames = getStringArray(R.array.hot_remind_name);
        final OptionListWrap olw = new OptionListWrap(mContext, hotNames, null);
        olw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                etName.setText(hotNames[position]);
                olw.dismiss();
            }

        });
        olw.show(v);
    }

    @Override
    public void commit(View view) {
        String title = etName.getText().toString().trim();
        // An empty or blank title falls back to a fixed default instead of blocking the save.
        if(StringUtils.isEmpty(title)){
            title = "自定义标题";
        }
        remind.setName(title);
        String time = btnTime.getText().toString().trim();
        remind.setDateType(1);
        remind.setTime(time);
        remind.setMoveUpTime(detRemindTime.getSelectedKey());
        remind.setRepeat(detRepeat.getSelectedKey());
        remind.setContent(detRepeat.getSelectedValue());
        remind.setDetContent(etNote.getText().toString());

        // index is the repeat choice. Each branch replaces date with the value that mode stores,
        // and setDate runs only after the branches.
        int index = detRepeat.getSelectedIndex();
        if (index == 0) {
            /** 如果设置的时间小于当前时间，则提醒错误 */
            if (!TimeUtils.compareTo(date + " " + time)) {
                UIHelper.toastMessage(mContext, "选择的时间不能小于当前时间");
                return;
            }
        } else if (index == 1) {
            date = "0";
        } else if (index == 2) {
            date = "1 2 3 4 5";
        } else if (index == 3) {
            // The week number from TimeUtils is turned into a string by joining it with an empty
            // string.
            date = TimeUtils.getWeekInt(date) + "";
        } else if (index == 4) {
            // Keeps only characters 8-9 of date.
            date = date.substring(8, 10);
        } else if (index == 5) {
            // Keeps characters 5-9 of date, the part after the first separator.
            date = date.substring(5, 10);
        }
        remind.setDate(date);
        // 设置提醒类型为其他
        remind.setRType(RemindType.OTHER.getCode());
        // The icon is stored as the name LocalPicType gives the custom drawable, not as the
        // resource id.
        remind.setIcon(LocalPicType.getName(R.drawable.ic_custom));

        // The save runs only after every field and the encoded date are set; a toast confirms it
        // and the screen closes.
        dao.saveToRemind(remind);
        UIHelper.toastMessage("添加提醒成功");
        finish();
    }

    /**
     * Holds the three child views of a recycled cell so getView does not look them up again.
     */
    private class HoldView {

        ImageView iv;
        TextView tv;
        ViewGroup vg;
    }

    private class ButtomGridAdapter extends BaseAdapter {

        private List<SimpleBean> list;
        int columnWidth;

        private ButtomGridAdapter(List<SimpleBean> list, int columnWidth) {
            this.list = list;
            this.columnWidth = columnWidth;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SimpleBean bean = list.get(position);
            HoldView hold;
            if (convertView == null) {
                hold = new HoldView();
                convertView = View.inflate(mContext, R.layout.add_remind_item, null);
                hold.iv = (ImageView) convertView.findViewById(R.id.iv);
                hold.tv = (TextView) convertView.findViewById(R.id.tv_name);
                hold.vg = (ViewGroup) convertView.findViewById(R.id.vg);
                convertView.setTag(hold);
            } else {
                hold = (HoldView) convertView.getTag();
            }

            ViewGroup.LayoutParams vglp = hold.vg.getLayoutParams();
            // The cell height is set to the column width, making each cell square, and
            // initImageView sizes the icon to half of that. For example, a column width of 267
            // gives a 133px icon.
            vglp.height = columnWidth;
            hold.vg.setLayoutParams(vglp);
            hold.iv = initImageView(hold.iv);
            hold.iv.setImageResource(bean.getImageId());
            hold.tv.setText(bean.getName());
            return convertView;
        }

        private ImageView initImageView(ImageView imageView) {
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            lp.height = columnWidth / 2;
            lp.width = columnWidth / 2;
            imageView.setLayoutParams(lp);
            return imageView;
        }
    }

}
