/*
 * Holds the outcome of a loader run: a list of results, any AppException, and the Bundle of
 * arguments.
 */
package com.cytavel.app.bean.android;

import android.os.Bundle;

import com.cytavel.app.app.AppException;

import java.util.List;

public class AsyncTaskLoaderResult<T>{
    public List<T> data;
    public AppException e;
    public Bundle args;
}
