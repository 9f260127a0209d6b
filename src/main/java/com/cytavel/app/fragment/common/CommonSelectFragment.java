/*
 * Shows a single-choice list dialog built from a string array, with an optional title, and reports
 * the picked position to a Callback. onViewCreated fills the list through an inner SelectAdapter
 * that ticks the row matching defaultPos. A click notifies the callback, stores the new position
 * in both the fragment and the adapter, then dismisses, so showing this same instance again starts
 * from the last pick.
 */
package com.cytavel.app.fragment.common;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.util.ArrayUtils;
import com.cytavel.app.util.StringUtils;

public class CommonSelectFragment extends DialogFragment {

    public CommonSelectFragment() {
    }

    private String title = null;
    private String[] content = null;
    /**
     * Index of the row shown checked; stays 0 unless given, and an index outside the array checks
     * no row.
     */
    private int defaultPos = 0;

    @SuppressLint("ValidFragment")
    public CommonSelectFragment(String title, String[] content) {
        super();
        this.title = title;
        this.content = content;
    }

    @SuppressLint("ValidFragment")
    public CommonSelectFragment(String title, String[] content, int defaultPos) {
        this(title, content);
        this.defaultPos = defaultPos;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.select_frament_dialog, container, true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (!StringUtils.isEmpty(title)) {
            view.findViewById(R.id.vg_title).setVisibility(View.VISIBLE);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvTitle.setText(title);
        }

        // When ArrayUtils reports the array empty, the list stays hidden and no adapter is
        // created.
        if (!ArrayUtils.isEmpty(content)) {
            ListView lv = (ListView) view.findViewById(R.id.lv);
            // The listener is set before the adapter exists but reads the adapter field only on
            // click, by which time it has been assigned below.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The callback gets the fragment itself, so it can tell which dialog fired,
                    // plus the clicked row view and its position.
                    if (callBack != null) {
                        callBack.callback(CommonSelectFragment.this, view, position);
                    }
                    defaultPos = position;
                    adapter.setDefaultSelected(position);
                    dismiss();
                }
            });
            lv.setVisibility(View.VISIBLE);
            adapter = new SelectAdapter(content, defaultPos);
            lv.setAdapter(adapter);
        }
    }


    private SelectAdapter adapter;
    private Callback callBack;

    public void setCallBackListener(Callback callBack) {
        this.callBack = callBack;
    }

    public interface Callback {
        public void callback(DialogFragment dialog, View v, int position);
    }


    private class SelectAdapter extends BaseAdapter {

        private String[] contents;
        /**
         * Position whose CheckBox is ticked; every other row is unticked when bound.
         */
        private int defaultSelected;

        private SelectAdapter(String[] contents, int defaultSelected) {
            this.contents = contents;
            this.defaultSelected = defaultSelected;
        }

        @Override
        public int getCount() {
            return contents.length;
        }

        @Override
        public Object getItem(int position) {
            return contents[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.select_fragment_dialog_item, null);

                holder.tv = (TextView) convertView.findViewById(R.id.tv);
                holder.cb = (CheckBox) convertView.findViewById(R.id.cb);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv.setText(contents[position]);
            // Setting the checked state both ways matters because a recycled row may still carry
            // the tick from another position.
            holder.cb.setChecked(defaultSelected == position);

            return convertView;
        }

        /**
         * notifyDataSetChanged rebinds the visible rows so the tick moves to the new position.
         */
        public void setDefaultSelected(int position) {
            this.defaultSelected = position;
            notifyDataSetChanged();
        }

        private class ViewHolder {
            TextView tv;
            CheckBox cb;
        }
    }
}
