/*
 * Shows a remind list filtered by city. The request parameters carry a city taken from app config.
 * The title-bar middle button opens a popup of cities read from a string array. Picking a city
 * rewrites the shared parameter map and requests page 1. The recorded page number lets setAdapter
 * replace the list and scroll to the top on page 1, while other pages use the base behaviour. The
 * add-remind popup gets its three labels and icon from getPopAddRemindBean.
 */
package com.cytavel.app.activity.remind;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cytavel.app.R;
import com.cytavel.app.activity.base.BaseRemindAdapter;
import com.cytavel.app.app.Config;
import com.cytavel.app.bean.RDataBean;
import com.cytavel.app.common.PopupWindowManager;
import com.cytavel.app.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YCHRemindActivity extends AFunRemindActivity {
    public static void start(Context context, String type) {
        AStickyListRemindActivity.type = type;
        Intent intent = new Intent(context, YCHRemindActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected PopAddRemindBean getPopAddRemindBean() {
        return new PopAddRemindBean("按演出", "按明星", "按城市", R.drawable.ic_pop_ych);
    }

    @Override
    protected Map<String, String> getRequestParams() {
        // The map is built once and the same map is returned afterwards, so the city the popup
        // writes into it is what later callers receive.
        if (params == null) {
            params = new HashMap<>();
            params.put("city", Config.App.getCity(mContext));
        }
        return params;
    }

    /**
     * Stays null until getRequestParams runs; the city popup writes into it, so that call must come
     * first.
     */
    private Map<String, String> params;
    @Override
    protected void initTitlebarMiddleButton(Button middleButton) {
        super.setRightDrawable(middleButton);
        middleButton.setClickable(true);
        String city = Config.App.getCity(mContext);
        // With no configured city, the button shows a fixed fallback label, while the request map
        // keeps the value config returned.
        if (StringUtils.isEmpty(city))
            city = "全国";
        middleButton.setText(city);
        middleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTitlebarMiddleButton(v);
            }
        });
    }

    private void clickTitlebarMiddleButton(View view) {
        final Button btn = (Button)view;
        // The city shown before the popup; the placeholder text is how the dismiss listener tells
        // that no city was picked.
        final String shown = btn.getText().toString();
        btn.setText("请选择城市");
        PopupWindowManager manager = PopupWindowManager.getInstance(this);
        View contentView = View.inflate(this, R.layout.titlebar_popup, null);
        ListView lvPop = (ListView) contentView.findViewById(R.id.lv_pop);

        final String[] titles = getTitles();
        lvPop.setAdapter(new ArrayAdapter<>(this, R.layout.array_adapter_item, R.id.tv,
                titles));

        final PopupWindowManager.CustomPopupWindow popupWindow = manager.getPopupWindow(contentView);
        /* 以整个titlebar为锚点弹出 */
        View anchor = (View) view.getParent().getParent();
        popupWindow.showPopAsDropDown(anchor);
        lvPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen city replaces the button text and the shared map entry, then page 1
                // is reloaded. The popup is dismissed in every case, and its dismiss listener then
                // sees the changed text and leaves it alone.
                if (!btn.getText().equals(titles[position])) {
                    btn.setText(titles[position]);
                    params.put("city", titles[position]);
                    YCHRemindActivity.this.requestData(1, params);
                }
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if ("请选择城市".equals(btn.getText().toString()))
                    btn.setText(shown);
            }
        });
    }

    private String[] getTitles() {
        return getResources().getStringArray(R.array.ych_city);
    }

    /**记录当前页*/
    private int page;

    /**
     * Remembers the last requested page for setAdapter to test.
     */
    @Override
    protected void requestData(int page, Map<String, String> params) {
        super.requestData(page, params);
        this.page = page;
    }

    /**第一页时替换数据并滚动到顶部**/
    @Override
    protected void setAdapter(BaseRemindAdapter adapter, List<RDataBean> data) {
        // Page 1 replaces the adapter's data and jumps to the top. For example, a city change
        // calls requestData(1, …), which sets page to 1, so the new city's rows take the list's
        // place instead of going through the base setAdapter.
        if ( 1 == page) {
            adapter.setData(data);
            list.setSelection(0);
        } else
            super.setAdapter(adapter, data);
    }
}
