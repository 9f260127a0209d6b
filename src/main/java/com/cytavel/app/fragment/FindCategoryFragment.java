/*
 * Shows a fixed vertical list of remind categories and passes the name of a tapped category to
 * RemindType. When the view is created, initCategroyList builds one CategoryBean per icon. It
 * pairs each icon, by index, with entries from two string-array resources. RecyclerAdapter then
 * binds each bean into a ViewHolder row. On a click, the name is read back from the row's own
 * TextView rather than from the bean list.
 */
package com.cytavel.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.activity.remind.RemindType;
import com.cytavel.app.bean.CategoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 查找fragment
 */
public class FindCategoryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.find_category_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerCategory = (RecyclerView) view.findViewById(R.id.recycler_find_category);

        // Row changes do not alter the RecyclerView's own size, so it can skip relayout when items
        // are bound.
        recyclerCategory.setHasFixedSize(true);
        recyclerCategory.setLayoutManager(
                new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerCategory.setAdapter(new RecyclerAdapter(initCategroyList()));

    }

    /**
     * 初始化类别数据
     */
    private List<CategoryBean> initCategroyList() {
        // Names, descriptions and icons are paired by position. Both string arrays need at least
        // as many entries as cateIds; a shorter one throws ArrayIndexOutOfBoundsException in the
        // loop below.
        String[] cateNames = getResources().getStringArray(R.array.category_name);
        String[] cateDescs = getResources().getStringArray(R.array.category_desc);
        int[] cateIds = new int[]{
                R.drawable.ic_birthday, R.drawable.ic_weather,
                R.drawable.ic_festival, R.drawable.ic_exam, R.drawable.ic_traffic,
                R.drawable.ic_job, R.drawable.ic_movie, R.drawable.ic_tv, R.drawable.ic_zhongyi,
                R.drawable.ic_dongman, R.drawable.ic_yanchanghui, R.drawable.ic_caipiao,
                R.drawable.ic_movie, R.drawable.ic_weibo, R.drawable.ic_qqzone, R.drawable.ic_car};
        List<CategoryBean> cateList = new ArrayList<>();
        CategoryBean category;
        // The icon table sets the count: its 16 icons give 16 categories, and any extra string
        // entries are ignored.
        for (int i = 0; i < cateIds.length; i++) {
            category = new CategoryBean();
            category.setIconId(cateIds[i]);
            category.setName(cateNames[i]);
            category.setDesc(cateDescs[i]);
            cateList.add(category);
        }
        return cateList;
    }

    /**
     * recyclerView的适配器
     */
    private class RecyclerAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<CategoryBean> categoryList;

        private RecyclerAdapter(List<CategoryBean> categoryList) {
            this.categoryList = categoryList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated without a parent, so the layout params of the item root from XML
            // are not applied here.
            View rootView = View.inflate(parent.getContext(), R.layout.find_category_listview_item, null);
            // The listener is set once per created row. Rows are recycled, so the name is read
            // from the view at click time to match the category currently bound.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tvName = (TextView) v.findViewById(R.id.tv_category_name);
                    String name = tvName.getText().toString().trim();
                    // The trimmed display name is the only key passed on to choose the remind
                    // type.
                    RemindType.setOnClickListener(getActivity(), name);
                }
            });
            return new ViewHolder(rootView);
        }

        @Override
        public int getItemCount() {
            return categoryList.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Each bind overwrites icon, name and description, so a recycled row shows no stale
            // data.
            CategoryBean bean = categoryList.get(position);
            holder.ivIcon.setImageResource(bean.getIconId());
            holder.tvName.setText(bean.getName());
            holder.tvDesc.setText(bean.getDesc());
        }
    }

    /**
     * recyclerView的viewHolder
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivIcon;
        public TextView tvName;
        public TextView tvDesc;

        /**
         * Child views are looked up once here and reused on every bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_category_icon);
            tvName = (TextView) itemView.findViewById(R.id.tv_category_name);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_category_desc);
        }
    }


}
