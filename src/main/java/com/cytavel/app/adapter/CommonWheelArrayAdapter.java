/*
 * String wheel adapter that draws items in gray and recolours the item at the starting index in
 * deep pink. getItem records the index it is building, and configureTextView compares that index
 * with the starting index held in value.
 */
package com.cytavel.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.ui.picker.wheelview.ArrayWheelAdapter;

/**
 * 每次滑动wheelview都会调用getItem，进而调用configureTextView，
 * 所以通过重写getItem记录当前下标，以高亮初始项。
 */
public class CommonWheelArrayAdapter extends ArrayWheelAdapter<String> {

    private Context context;

    private int initItem;

    /**
     * Keeps the starting index fixed. initItem is overwritten by every getItem call, so
     * getInitItem returns the index built last.
     */
    private int value;

    /**
     * @param context the current context
     * @param items   the items
     * @param initItem 初始选中项
     */
    public CommonWheelArrayAdapter(Context context, String[] items, int initItem) {
        super(context, items);
        this.context = context;
        this.value = initItem;
        this.initItem = initItem;
        setItemResource(R.layout.wheel_item);
        setItemTextResource(R.id.tv_wheel_item);
        setTextColor(context.getResources().getColor(R.color.text_gray_content));
    }
    
    @Override
    protected void configureTextView(TextView view) {
        super.configureTextView(view);
        // With a starting index of 2, only the text view built for index 2 turns pink; all others
        // keep the gray set in the constructor.
        if (initItem == value) {
            view.setTextColor(context.getResources().getColor(R.color.text_pink_deep));
        }
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        initItem = index;
        return super.getItem(index, convertView, parent);
    }

    @Override
    public CharSequence getItemText(int index) {
        return super.getItemText(index);
    }

    public int getInitItem() {
        return initItem;
    }

}
