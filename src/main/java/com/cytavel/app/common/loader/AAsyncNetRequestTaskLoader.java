/*
 * Runs a subclass's list load off the main thread and wraps the list, any AppException and the
 * caller's Bundle into one AsyncTaskLoaderResult. The result is cached, so a later start
 * re-delivers it instead of loading again, and setArgs must come before the first load.
 */
package com.cytavel.app.common.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.cytavel.app.app.AppException;
import com.cytavel.app.bean.android.AsyncTaskLoaderResult;

import java.util.List;

/**
 * 联网专用的Loader ,目前只支持List类型数据返回
 */
public abstract class AAsyncNetRequestTaskLoader<T> extends AsyncTaskLoader<AsyncTaskLoaderResult<T>> {

    private Bundle args;
    /**
     * Set once loadInBackground finishes; null means no load has completed yet.
     */
    private AsyncTaskLoaderResult<T> result;

    public AAsyncNetRequestTaskLoader(Context context) {
        super(context);
    }

    protected abstract List<T> loadData() throws AppException;

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        if (result == null) {
            forceLoad();
        } else {
            deliverResult(result);
        }
    }

    @Override
    public AsyncTaskLoaderResult<T> loadInBackground() {
        // An AppException from loadData is caught and returned in the result, so on failure data
        // stays null and e holds the exception.
        List<T> data = null;
        AppException exception = null;
        try {
            data = loadData();
        } catch (AppException e) {
            e.printStackTrace();
            exception = e;
        }

        result = new AsyncTaskLoaderResult<>();
        result.data = data;
        result.args = args;
        result.e = exception;

        return result;
    }

    public void setArgs(Bundle args) {
        if (result != null) {
            throw new IllegalArgumentException("loader执行后不能传args传参");
        }
        this.args = args;
    }

}
