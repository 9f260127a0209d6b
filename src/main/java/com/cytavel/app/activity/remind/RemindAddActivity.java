/*
 * Screen for creating or editing a general reminder on top of the inherited base screen. It offers
 * a four-cell grid that jumps to other reminder screens, and it writes the form into the inherited
 * remind bean on commit. init runs the base setup and then initView, which wires the grid and
 * fields. When an existing, non-new reminder was passed in, initView also fills the fields from
 * it. Clicks handled here are always passed on to the base onClick. commit checks or reshapes the
 * date by the selected repeat index, saves through the inherited dao and closes the screen.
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

public class RemindAddActivity extends ABaseAddRemindMeTaActivity implements AdapterView.OnItemClickListener, View.OnClickListener{

    private EditText etName;// 闹钟名字
    private DoubleTextView detRemindTime;// 提醒提前量
    private DoubleTextView detRing;// 铃声
    private EditText etNote;// 备注

    /**
     * Passes null as the reminder, so initRemindData leaves the form unfilled.
     */
    public static void start(Activity activity){
        start(activity, null);
    }

    public static void start(Activity activity, RemindBean remindBean){
        start(activity, RemindAddActivity.class, remindBean);
    }

    @Override
    protected String setTitleText(){
        return "添加提醒";
    }

    @Override
    protected RingBean initRing() {
        // Keeps the base ring but forces its position to 8, whatever position the base chose.
        RingBean initRing = super.initRing();
        initRing.setPosition(8);
        return initRing;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.add_remind;
    }
    
    @Override
    protected void init(Bundle savedInstanceState) {
        // The base setup runs before initView, so whatever it prepares is in place before the
        // views here are looked up and filled.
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
        // Runs last so that every view it fills has already been found above.
        initRemindData();
    }

    private void initRemindData() {
        // Only an existing reminder is loaded; null or new ones keep the form defaults.
        // switchRemindTaLayout(true) also hides the category grid through the override below, so
        // an edited reminder cannot be redirected to another reminder type.
        if (null != remind && !remind.isNew()) {
            switchRemindTaLayout(true);
            /** 标题 */
            etName.setText(remind.getName());
            /** 备注 */
            etNote.setText(remind.getDetContent());
            /** 日期info */
            btnDate.setText(remind.getDateInfo());
            /** 当前日期 */
            date = remind.getNextDate();
            // The date is cut at fixed offsets 0-4, 5-7 and 8-10, so a non-null value needs at
            // least ten characters with year, month and day in those slots; a shorter string
            // throws StringIndexOutOfBoundsException.
            if (null != date)
                updateRepeatContent(date.substring(0, 4), date.substring(5, 7), date.substring(8, 10));
            /** 重复 */
            detRepeat.setSelectedByCon(remind.getContent());
            /** 时间 */
            btnTime.setText(remind.getTime());
            /** 提醒提前量 */
            detRemindTime.setSelectedByKey(remind.getMoveUpTime());
            /** 铃声 */
            detRing.setRightText(remind.getSoundName());
        }
    }

    /**
     * 模板Ta
     */
    @Override
    protected void switchRemindTaLayout(Boolean isShow) {
        // Whatever isShow is, the category grid is hidden after the base switch.
        super.switchRemindTaLayout(isShow);
        otherButtonGone();
    }

    private void otherButtonGone() {
        findViewById(R.id.gv_category_wrap).setVisibility(View.GONE);
    }

    /**
     * 初始化底部网格
     */
    private void initBottomGrid() {
        GridView gvCate = (GridView) findViewById(R.id.gv_category);

        int width = getWindowManager().getDefaultDisplay().getWidth();
        // Four columns share the width minus three 1dp gaps; with a 1080px screen and 1dp = 3px
        // this gives (1080 - 9) / 4 = 267px per column, the integer division dropping the
        // remainder.
        int columnWidth = (width - DisplayUtil.dp2px(context, 1) * 3) / 4;
        gvCate.setColumnWidth(columnWidth);
        gvCate.setOnItemClickListener(this);
        /* 初始化适配器 */
        ButtomGridAdapter adapter = new ButtomGridAdapter(initAdapterData(), columnWidth);
        gvCate.setAdapter(adapter);
    }

    private List<SimpleBean> initAdapterData() {
        List<SimpleBean> beans = new ArrayList<SimpleBean>();
        beans.add(new SimpleBean("起床闹钟", R.drawable.ic_alerm, null));
        beans.add(new SimpleBean("喝水提醒", R.drawable.ic_water, null));
        beans.add(new SimpleBean("吃药提醒", R.drawable.ic_capsule, null));
        beans.add(new SimpleBean("提醒Ta", R.drawable.ic_add_ta, null));
        return beans;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cases follow the order built in initAdapterData; any other position opens nothing
        // but still finishes this screen.
        switch (position) {
            case 0:
                AlarmAddActivity.start(context);
                break;
            case 1:
                WaterDrinkRemindActivity.start(context);
                break;
            case 2:
                PillsTakeRemindActivity.start(context);
                break;
            case 3:
                AddRemindTaActivity.start(context);
                break;
        }
        finish();
    }

    /**
     * Builds the grid cells from SimpleBean name and image id, sized from the column width given
     * at construction.
     */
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
            HoldView hold = null;
            // A new cell is inflated only when no recycled view is offered; its child views are
            // cached in a HoldView kept as the view tag.
            if (convertView == null) {
                hold = new HoldView();
                convertView = View.inflate(context, R.layout.add_remind_item, null);
                hold.iv = (ImageView) convertView.findViewById(R.id.iv);
                hold.tv = (TextView) convertView.findViewById(R.id.tv_name);
                hold.vg = (ViewGroup) convertView.findViewById(R.id.vg);
                convertView.setTag(hold);
            } else {
                hold = (HoldView) convertView.getTag();
            }
            ViewGroup.LayoutParams vglp = hold.vg.getLayoutParams();
            // Set on every bind, for new and recycled cells alike, so each cell is as tall as it
            // is wide.
            vglp.height = columnWidth;
            hold.vg.setLayoutParams(vglp);// 设置高宽一样

            hold.iv = initImageView(hold.iv);
            hold.iv.setImageResource(bean.getImageId());
            hold.tv.setText(bean.getName());
            return convertView;
        }

        private ImageView initImageView(ImageView imageView) {
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            // The icon takes half the column in both directions, e.g. 267 / 2 = 133px square.
            lp.height = columnWidth / 2;
            lp.width = columnWidth / 2;
            imageView.setLayoutParams(lp);
            return imageView;
        }

    }

    private class HoldView{
        ImageView iv;
        TextView tv;
        ViewGroup vg;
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
        // Always forwarded after the cases above, so the base class sees every click, including
        // those handled here.
        super.onClick(v);
    }
    
    private void clickHotName(View v){
        // Final so that the anonymous listener below can index the same array that the popup
        // shows.
        final String[] hotNames = getStringArray(R.array.hot_remind_name);

        final OptionListWrap olw = new OptionListWrap(context, hotNames, null);
        olw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes hotNames directly, so the chosen entry becomes the name and the
                // popup closes.
                etName.setText(hotNames[position]);
                olw.dismiss();
            }
        });
        olw.show(v);
    }

    @Override
    public void commit(View view){
        String title = etName.getText().toString().trim();
        // An empty or whitespace-only name falls back to a fixed default title.
        if(StringUtils.isEmpty(title)) title = "自定义标题";
        remind.setName(title);
        
        String time = btnTime.getText().toString().trim();
        // Every reminder saved here gets date type 1.
        remind.setDateType(1);
        remind.setTime(time);
        remind.setMoveUpTime(detRemindTime.getSelectedKey());// 提醒提前量
        /**
         * 重复
         */
        remind.setRepeat(detRepeat.getSelectedKey());
        remind.setContent(detRepeat.getSelectedValue());

        remind.setDetContent(etNote.getText().toString());// 备注

        int index = detRepeat.getSelectedIndex();
        // 依次表示 不重复，每天重复，工作日重复，每周几重复，每月几日重复，每年的xx日
        if (index == 0) {
            // A one-off reminder joins date and time with a space for TimeUtils.compareTo; when
            // that returns false a toast says the time cannot be before now, and nothing is saved.
            if (!TimeUtils.compareTo(date + ' ' + time)) {
                UIHelper.toastMessage(context, "选择的时间不能小于当前时间");
                return;
            }
        } else if (index == 1) {
            // A daily repeat stores the string "0" as its date.
            date = 0 + "";
        } else if (index == 2) {
            // A workday repeat stores the day numbers 1 to 5 separated by spaces.
            date = "1 2 3 4 5";
        } else if (index == 3) {
            // A weekly repeat stores the weekday number that TimeUtils.getWeekInt derives from the
            // chosen date.
            date = TimeUtils.getWeekInt(date) + "";
        } else if (index == 4) {
            // A monthly repeat keeps only characters 8-9, the day of month.
            date = date.substring(8, 10);
        } else if (index == 5) {
            // A yearly repeat keeps characters 5-9, the month, separator and day; for an index
            // outside 0-5 the date is saved unchanged.
            date = date.substring(5, 10);
        }
        remind.setDate(date);

        remind.setRType(RemindType.OTHER.getCode());
        remind.setIcon(LocalPicType.getName(R.drawable.ic_custom));

        // Saving comes after all fields are set; the success toast and finish follow only when the
        // one-off time check passed.
        dao.saveToRemind(remind);

        UIHelper.toastMessage("添加提醒成功");
        finish();
    }
    
}
