/*
 * Loads reminder rows from Db.URI_REMIND through a support CursorLoader and hands them to
 * subclasses. init runs the base setup and then starts loader 0. onCreateLoader builds the query
 * from the overridable getSelect, getSelectionArgs and getSortOrder hooks. onLoadFinished turns
 * the cursor into RemindBean objects, runs them through UIDataUtil.formatBirthdayData and passes
 * the list to remindDataChanged. Subclasses narrow the query by returning a type from setRType.
 */
package com.cytavel.app.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.cytavel.app.activity.base.BaseRemindActivity;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.constant.Db;
import com.cytavel.app.util.BeanUtils;
import com.cytavel.app.util.UIDataUtil;

import java.util.List;

/**
 * 数据加载提醒页面
 */
public class BaseRemindLoadActivity extends BaseRemindActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {

    @Override
    protected String setTitleText() {
        return null;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = new CursorLoader(mContext);
        cursorLoader.setUri(Db.URI_REMIND);
        cursorLoader.setSelection(getSelect());
        cursorLoader.setSelectionArgs(getSelectionArgs());
        cursorLoader.setSortOrder(getSortOrder());
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        List<RemindBean> reminds = null;
        try {
            reminds = BeanUtils.getRemindBean(data);
            reminds = UIDataUtil.formatBirthdayData(reminds);
            remindDataChanged(reminds);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during conversion or formatting is printed and subclasses receive null
            // instead of a list, so remindDataChanged overrides must accept null.
            remindDataChanged(null);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    protected void remindDataChanged(List<RemindBean> reminds) {
    }

    /**
     * 默认返回的是除了已删除和已停用外的全部数据；子类可重写该方法
     */
    protected String getSelect() {
        // The placeholders line up with getSelectionArgs: isDelete gets "0", billstatus gets "1",
        // and rType gets the setRType value as a third argument only when it is non-null.
        StringBuilder selection = new StringBuilder("isDelete = ? and billstatus =? ");
        if (setRType() != null) {
            selection.append(" and rType=? ");
        }
        return selection.toString();
    }

    protected String[] getSelectionArgs() {
        if (setRType() != null) {
            return new String[]{"0", "1", setRType()};
        } else {
            return new String[]{"0", "1"};
        }
    }

    protected String getSortOrder() {
        return "nextTs ASC";
    }

    /**
     * Both getSelect and getSelectionArgs call this, so an override must return the same value on
     * each call or the placeholders and the arguments will not match.
     */
    protected String setRType() {
        return null;
    }

}
