/*
 * Builds default RemindBean objects, saves them through RemindDbDao, and shows a list-backed popup
 * for picking remind times. A lazily created singleton keeps the Context used for database access
 * and dimension lookups. getRemindBean and getBaseRemindBean are static and need no instance.
 * Callers create the popup with getRemindTimePopupWindow and pass it to showRemindTimePopupWindow,
 * which toggles it between shown and dismissed.
 */
package com.cytavel.app.activity.remind;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cytavel.app.R;
import com.cytavel.app.app.AppContext;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.db.RemindDbDao;
import com.cytavel.app.util.LocalPicType;

import org.joda.time.DateTime;

public class RemindHelper {

    private static RemindHelper helper;

    private Context mContext;

    private RemindHelper(Context context) {
        this.mContext = context;
    }

    /**
     * The first call builds the instance from the application context held by AppContext. Every
     * later call returns that same object, whichever overload created it.
     */
    public static RemindHelper getInstance() {
        if (helper == null) {
            synchronized (RemindHelper.class) {
                if (helper == null) {
                    helper = new RemindHelper(AppContext.getInstance());
                }
            }
        }
        return helper;
    }

    /**
     * The Activity is used only when no instance exists yet; the singleton then keeps that
     * Activity as its context for later save and popup-offset calls. If an instance already
     * exists, the argument is ignored.
     */
    @Deprecated
    public static RemindHelper getInstance(Activity context) {
        if (helper == null) {
            helper = new RemindHelper(context);
        }
        return helper;
    }

    /**
     * Starts from the defaults of getBaseRemindBean, and only TRAFFIC overrides them, with its own
     * code, wayType 1, the traffic icon name and its label. For any other type, for example MOVIE,
     * the bean keeps rType "1005" from OTHER and an empty name.
     */
    public static RemindBean getRemindBean(RemindType remindType) {
        RemindBean bean = getBaseRemindBean();
        switch (remindType) {
            case TRAFFIC:
                bean.setRType(remindType.getCode());
                bean.setWayType(1);
                bean.setIcon(LocalPicType.getName(R.drawable.ic_traffic));
                bean.setName(remindType.getLabel());
                break;
        }
        return bean;
    }

    /**
     * 构造带默认值的提醒
     */
    private static RemindBean getBaseRemindBean() {
        RemindBean bean = new RemindBean();
        bean.setIcon(LocalPicType.getName(R.drawable.ic_default));
        bean.setRType(RemindType.OTHER.getCode());
        bean.setName("");
        bean.setWayType(2);
        bean.setMoveUpDay("0");
        bean.setMoveUpTime("0");
        /*自己*/
        bean.setIsTa(0);
        bean.setSound("0:0");
        bean.setIsSynch(0);
        /**开启震动*/
        bean.setShake(1);
        /**开启闹钟*/
        bean.setStatus(1);
        /**保存的是未删除的*/
        bean.setIsDelete(0);
        // Stamps creation time to the minute in 24-hour year-month-day hours:minutes form, taken
        // from the device clock at build time.
        bean.setAddedDate(DateTime.now().toString("yyyy-MM-dd HH:mm"));
        return bean;
    }

    /**
     * 保存
     */
    public boolean save(RemindBean remind) {
        // Returns true only if creating the DAO, saving and closing all finish without throwing.
        // Any exception is printed and turned into false rather than passed to the caller.
        boolean isSave = false;
        RemindDbDao dao = null;
        try {
            dao = new RemindDbDao(mContext);
            dao.saveToRemind(remind);
            dao.closeDb();
            isSave = true;
        } catch (Exception e) {
            isSave = false;
            e.printStackTrace();
        }
        return isSave;
    }

    public PopupWindow getRemindTimePopupWindow(Activity context,
                                                BaseAdapter remindTimeAdapter,
                                                AdapterView.OnItemClickListener onItemClickListener) {
        return new RemindOptionPopupWindow(context, remindTimeAdapter, onItemClickListener);
    }

    public void showRemindTimePopupWindow(PopupWindow pop, View parent) {
        // Calling this twice with the same window shows it and then dismisses it. The window is
        // placed bottom-left in the parent's window, offset by the pixel sizes of the dp_6 and
        // dp_40 dimension resources.
        if (!pop.isShowing()) {
            pop.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, (int) mContext.getResources().getDimension(R.dimen.dp_6), (int) mContext.getResources().getDimension(R.dimen.dp_40));
        } else {
            pop.dismiss();
        }
    }

    /**
     * PopupWindow whose content is the titlebar_popup layout, with its ListView filled from the
     * caller's adapter.
     */
    public static class RemindOptionPopupWindow extends PopupWindow {
        private ListView lvRemindTime;
        private BaseAdapter adapter;
        private AdapterView.OnItemClickListener onItemClickListener;

        public RemindOptionPopupWindow(Activity context, BaseAdapter adapter,
                                       AdapterView.OnItemClickListener onItemClickListener) {
            super(context);
            this.adapter = adapter;
            this.onItemClickListener = onItemClickListener;
            initPopup(context);
        }

        private void initPopup(Activity context) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View popWin = inflater.inflate(R.layout.titlebar_popup, null);
            lvRemindTime = (ListView) popWin.findViewById(R.id.lv_pop);
            lvRemindTime.setAdapter(adapter);
            // A null listener leaves the list with no item-click handler, so taps on rows do
            // nothing.
            if (onItemClickListener != null) {
                lvRemindTime.setOnItemClickListener(onItemClickListener);
            }

            setContentView(popWin);
            // width stays 0 here, so the popup always takes a third of the display width, e.g. a
            // 1080-pixel display gives 360 pixels (integer division drops any remainder).
            int width = 0;
            final int phoneWidth = context.getWindowManager().getDefaultDisplay().getWidth();
            if (width == 0) {
                setWidth(phoneWidth / 3);
            } else {
                setWidth(width);
            }
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable plus outside-touchable, together with the non-null background drawable set
            // below, let a touch outside the popup dismiss it.
            setFocusable(true);
            setOutsideTouchable(true);
            update();
            setBackgroundDrawable(new ColorDrawable());

        }
    }

}
