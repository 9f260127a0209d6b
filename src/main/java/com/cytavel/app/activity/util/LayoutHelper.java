/*
 * Wires a title bar by looking up its left, middle and right views in an activity and handing each
 * to a Callback, in that order. CallbackImpl's left handler finishes the activity, and its middle
 * and right handlers do nothing.
 */
package com.cytavel.app.activity.util;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.cytavel.app.R;

public class LayoutHelper {

    private Activity mActivity;

    public LayoutHelper() {

    }

    public void onClick(View v) {
        switch (v.getId()) {
            default:

        }
    }

    public interface Callback {
        void leftView(Activity activity,View view);

        void middleView(Activity activity,View view);

        void rightView(Activity activity,View view);

    }

    public class CallbackImpl implements Callback {

        @Override
        public void leftView(Activity activity, View view) {
            activity.finish();
        }

        @Override
        public void middleView(Activity activity, View view) {
            Button button = (Button)view;
        }

        @Override
        public void rightView(Activity activity, View view) {

        }
    }

    /**
     * findViewById gives null for an id absent from the current layout, and that null goes to the
     * callback as is. The activity's content view must already be set.
     */
    public static void create(Activity activity, Callback cb) {
        View left = activity.findViewById(R.id.ibtn_titlebar_left);
        View middle = activity.findViewById(R.id.btn_title_left);
        View right = activity.findViewById(R.id.ibtn_titlebar_right);

        cb.leftView(activity,left);
        cb.middleView(activity,middle);
        cb.rightView(activity,right);
    }
}
