/*
 * Adapts a list of timeline Items for a PinnedSectionListView. Each distinct Item subclass gets a
 * view type number in the order it first appears, and items of type 0 (the first class seen) are
 * pinned as section headers. Each Item builds its own view through newView and fills it through
 * setViewData.
 */
package com.cytavel.app.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cytavel.app.bean.timeline.Item;
import com.cytavel.app.view.PinnedSectionListView;
import com.cytavel.app.view.timeline.ItemView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimelinePinnedAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    protected Context context;

    /**
     * count is how many items of the class have been added, including repeats from updateData.
     * type is the class's view type number.
     */
    private static class TypeInfo {
        int count;
        int type;
    }

    private String[] weathers;

    private int maxViewTypeCount;
    private Map<Class<? extends Item>, TypeInfo> types ;

    private List<Item> items;

    public TimelinePinnedAdapter(Context context, List<Item> items) {
        this(context, items, 10);
    }

    public TimelinePinnedAdapter(Context context, List<Item> items, int maxViewTypeCount){
        this.context = context;

        this.items = items;
        // The cap is lifted while the first batch is registered, so the constructor never throws.
        // Afterwards the cap is the larger of the types found and the requested count, and at
        // least 1. Example: 3 classes with the default 10 gives 10, and 12 classes gives 12.
        this.maxViewTypeCount = Integer.MAX_VALUE;
        types = new HashMap<Class<? extends Item>, TypeInfo>();
        addItems(items);
        this.maxViewTypeCount = Math.max(1, Math.max(types.size(), maxViewTypeCount));
    }

    private void addItems(List<Item> items) {
        for (Item item : items) {
            addItem(item);
        }
    }

    private void addItem(Item item) {
        Class<? extends Item> clazz = item.getClass();
        TypeInfo info = types.get(clazz);
        if(info == null){
            int type = types.size();
            // After construction, a class that is new in updateData throws once the cap is
            // reached. This keeps the type count reported to the list fixed.
            if(type >= maxViewTypeCount){
                throw new RuntimeException("适配器最多处理" + maxViewTypeCount + "总类型");
            }
            TypeInfo newInfo = new TypeInfo();
            newInfo.count = 1;
            newInfo.type = type;
            types.put(clazz, newInfo);
        }else{
            info.count += 1;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Item item = items.get(position);
        // A recycled view comes from the same view type, so it belongs to the same Item class. The
        // cast needs each Item's view to implement ItemView.
        ItemView itemView = (ItemView) convertView;
        if (itemView == null) {
            itemView = item.newView(context,viewGroup);
            itemView.initView();
        }
        itemView.setViewData(item);
        return (View)itemView;
    }

    public Item getData(int position) {
        return items.get(position);
    }

    @Override
    public boolean isEnabled(int position) {
        return ((Item)getItem(position)).enabled;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only the first-seen Item class is pinned.
        return viewType == 0;
    }

    @Override
    public int getItemViewType(int position) {
        Class<?> clazz = getItem(position).getClass();
        TypeInfo typeInfo = types.get(clazz);
        // Entries are never removed from types, so every item passed through addItems has one.
        return typeInfo.type;
    }

    @Override
    public int getViewTypeCount() {
        return maxViewTypeCount;
    }

    public void updateData(List<Item> items) {
        // Types accumulate across calls, and counts grow again even if the same items are passed a
        // second time.
        this.items = items;
        addItems(items);
        notifyDataSetChanged();
    }
}
