/*
 * Installs a support Toolbar as the activity's action bar with the primary_blue background, a
 * white title and a back icon that finishes the activity. Menu clicks are forwarded to an optional
 * Callback. setTitle and setTitleColor return the helper so calls can chain. The nested Builder
 * collects a title, background, navigation icon and callback, and build applies only the fields
 * that were set before installing the toolbar.
 */
package com.cytavel.app.activity.util;

import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.cytavel.app.R;

public class ToolbarHelper {
    private Toolbar mToolbar;
    private ActionBarActivity mActivity;

    public interface Callback {
        boolean onMenuClick(MenuItem item);
    }

    public static ToolbarHelper newInstance(Toolbar toolbar, ActionBarActivity activity,
                                            Callback callback) {

        return new ToolbarHelper(toolbar, activity, callback);
    }

    /**
     * Styling and listeners are applied at once. From outside the class, newInstance is the route
     * to this constructor.
     */
    private ToolbarHelper(Toolbar toolbar, final ActionBarActivity activity, final Callback callback) {
        this.mActivity = activity;
        this.mToolbar = toolbar;

        toolbar.setBackgroundColor(activity.getResources().getColor(R.color.primary_blue));
        toolbar.setTitleTextColor(activity.getResources().getColor(R.color.white));
        activity.setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(activity.getResources().getDrawable(R.drawable.ic_titlebar_back_normal));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Without a callback, the click returns false, so the menu item is reported as not
                // handled.
                if (callback!=null){
                    return callback.onMenuClick(menuItem);
                }
                return false;
            }
        });
    }

    public ToolbarHelper setTitle(String title) {
        mToolbar.setTitle(title);
        return this;
    }

    public ToolbarHelper setTitleColor(int color) {
        mToolbar.setTitleTextColor(color);
        return this;
    }

    public class Builder {
        public Toolbar mToolbar;
        public String mTitle;
        public int mBgColor;
        public int mNavigationIcon;
        public Callback mCallback;
        public ActionBarActivity mActivity;

        public Builder(Toolbar toolbar,ActionBarActivity activity){
            mToolbar = toolbar;
            mActivity = activity;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setBackground(int color) {
            mBgColor =color;
            return this;
        }

        public Builder setCallback(Callback callback) {
            mCallback = callback;
            return this;
        }

        public Builder setNavigationIcon(int resId) {
            mNavigationIcon = resId;
            return this;
        }

        public ToolbarHelper build() {
            // A null title leaves whatever title the toolbar already has.
            if (mTitle != null) {
                mToolbar.setTitle(mTitle);
            }
            // Zero means unset for both color and icon. For example, setBackground(0) leaves the
            // toolbar background unchanged, so a fully transparent color cannot be applied this
            // way.
            if (mBgColor!=0) {
                mToolbar.setBackgroundColor(mBgColor);
            }
            if (mNavigationIcon!=0) {
                mToolbar.setNavigationIcon(mNavigationIcon);
            }

            mActivity.setSupportActionBar(mToolbar);
            // This listener returns true after calling the callback, whatever boolean the callback
            // itself gives back.
            if (mCallback != null) {
                mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        mCallback.onMenuClick(menuItem);
                        return true;
                    }
                });
            }

            return null;
        }


    }
}
