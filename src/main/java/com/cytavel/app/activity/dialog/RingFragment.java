/*
 * Shows a list of ring names with one checked row and reports each row tap to an
 * OnItemClickCallback. The host builds it with the names, a tag naming which list it is, and the
 * starting row, and the arguments keep these across recreation. The adapter keeps one checked flag
 * per row. A tap first moves the check to that row and then calls the callback with this fragment,
 * so the receiver can read getFragmentTag and getName to tell which list and row were chosen.
 */
package com.cytavel.app.activity.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cytavel.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 铃声选择
 */
public class RingFragment extends Fragment {
    /**
     * Null means a tap only moves the check mark and reports nothing.
     */
    private OnItemClickCallback callback;
    private List<String> names;
    private Context context;
    private String tag;
    /**
     * Row checked when the list is first shown.
     */
    private int index;

    public void setCallback(OnItemClickCallback callback) {
        this.callback = callback;
    }

    public RingFragment() {

    }

    /**
     * Takes the list, tag and index through the constructor, and keeps them as arguments too, so
     * onCreate reads them back when the system recreates the fragment with the no-arg constructor.
     */
    @SuppressLint("ValidFragment")
    public RingFragment(List<String> names, String tag, int index) {
        this.names = names;
        this.tag = tag;
        this.index = index;
        Bundle args = new Bundle();
        args.putStringArrayList("names", new ArrayList<>(names));
        args.putString("tag", tag);
        args.putInt("index", index);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (names == null && getArguments() != null) {
            names = getArguments().getStringArrayList("names");
            tag = getArguments().getString("tag");
            index = getArguments().getInt("index");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws before assigning, so a callback given through setCallback is kept when
        // the activity does not implement OnItemClickCallback; an implementing activity replaces
        // it.
        try {
            callback = (OnItemClickCallback) activity;
        } catch (Exception e) {

        }
        // Kept for inflating rows in the adapter's getView.
        this.context = activity;
        super.onAttach(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_ring_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ListView lv = (ListView) view.findViewById(R.id.lv);
        final RingAdapter adapter = new RingAdapter(index);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The check mark moves before the callback runs, so the list shows the new row
                // even when no callback is set.
                adapter.setCbStatus(position, true);
                if (callback != null) {
                    callback.onItemClick(RingFragment.this,view, position);
                }
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    public String getName(int index) {
        return names.get(index);
    }

    public String getFragmentTag() {
        return tag;
    }

    private class RingAdapter extends BaseAdapter {
        /**
         * Maps row position to checked flag, with an entry for every row so getView always finds a
         * value; at most one entry is true.
         */
        private Map<Integer, Boolean> cbStatus = new HashMap<>();

        /**
         * Example: three names and index 1 give {0:false, 1:true, 2:false}.
         */
        private RingAdapter(int index) {
            initCbStatus();
            cbStatus.put(index, true);
        }

        private void initCbStatus() {
            for (int i = 0; i < names.size(); i++) {
                cbStatus.put(i, false);
            }
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String name = names.get(position);
            HoldView hold = null;
            // A recycled row brings its holder in its tag, which avoids repeated findViewById; a
            // new row gets its holder attached here.
            if (convertView == null) {
                hold = new HoldView();
                convertView = View.inflate(context, R.layout.select_ring_fragment_item, null);
                hold.tv = (TextView) convertView.findViewById(R.id.tv_name);
                hold.cb = (CheckBox) convertView.findViewById(R.id.cb);
                convertView.setTag(hold);
            } else {
                hold = (HoldView) convertView.getTag();
            }
            hold.tv.setText(name);
            // Each bind sets the check state from the map, so a recycled row never keeps another
            // row's mark.
            hold.cb.setChecked(cbStatus.get(position));
            return convertView;
        }

        /**
         * Clears every row before setting one, so the list acts as single choice: with row 1
         * checked, setCbStatus(2, true) leaves only row 2 checked, and notifyDataSetChanged
         * redraws the rows.
         */
        public void setCbStatus(int position, Boolean checked) {
            initCbStatus();
            cbStatus.put(position, checked);
            notifyDataSetChanged();
        }
    }

    private class HoldView {
        CheckBox cb;
        TextView tv;
    }

    public interface OnItemClickCallback {
        void onItemClick(RingFragment fragment, View view, int position);
    }
}
